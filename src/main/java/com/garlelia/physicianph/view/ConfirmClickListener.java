/*
 * On a dialog button press, calls the static DetailViewActivity.openSkypeInstall with the stored
 * activity's context; the dialog and button arguments are ignored.
 */
package com.garlelia.physicianph.view;

import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
	
	final DetailViewActivity activity;
	
	ConfirmClickListener(DetailViewActivity activity) {
		this.activity = activity;
	}
	
    // when the button is clicked
    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
    	DetailViewActivity.openSkypeInstall(this.activity.context);
    }
};
