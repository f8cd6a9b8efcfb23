/*
 * Dismisses the dialog it was built with when the attached view is clicked, which closes the call
 * dialog without placing a call.
 */
package com.garlelia.physicianph.view;

import android.app.Dialog;
import android.view.View;

final class CallDialogCancelListener implements View.OnClickListener {
	final DetailViewActivity activity;
	
	/**
	 * The dialog passed in at construction; dismissing it is the only action this listener takes
	 * on a click.
	 */
	private final Dialog dialog;
	
	CallDialogCancelListener(DetailViewActivity activity, final Dialog dialog) {
		this.activity = activity;
					
		this.dialog = dialog;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public final void onClick(final View view) {
		this.dialog.dismiss();
	}
}
