/*
 * Starts a call through the activity's startSkypeCall whenever the attached view is clicked; the
 * view argument is ignored.
 */
package com.garlelia.physicianph.view;

import android.view.View;

final class SkypeIdClickListener implements View.OnClickListener {
	
	final DetailViewActivity activity;
	
	SkypeIdClickListener(DetailViewActivity activity) {
		this.activity = activity;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public final void onClick(final View v) {
		
		this.activity.startSkypeCall();
	}
}
