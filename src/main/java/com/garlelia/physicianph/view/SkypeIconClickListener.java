package com.garlelia.physicianph.view;

import android.view.View;

/**
 * Same action as SkypeIdClickListener; both start a Skype call.
 */
final class SkypeIconClickListener implements View.OnClickListener {
	
	final DetailViewActivity activity;
	
	SkypeIconClickListener(DetailViewActivity activity) {
		this.activity = activity;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public final void onClick(final View v) {
		
		// The clicked view is ignored; the activity decides whom to call.
		this.activity.startSkypeCall();
	}
}
