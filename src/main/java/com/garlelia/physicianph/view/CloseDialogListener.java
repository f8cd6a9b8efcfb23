/*
 * On click, dismisses whatever dialog the static DetailViewActivity.mdsDialog holds at that
 * moment; the stored activity is not consulted.
 */
package com.garlelia.physicianph.view;

import android.view.View;

final class CloseDialogListener implements View.OnClickListener {
	
	final DetailViewActivity activity;
	
	CloseDialogListener(DetailViewActivity activity) {
		this.activity = activity;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public final void onClick(final View v) {
		
		DetailViewActivity.mdsDialog.dismiss();
	}
}
