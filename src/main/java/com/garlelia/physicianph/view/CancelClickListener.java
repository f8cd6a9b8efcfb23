/*
 * A DialogInterface button listener whose click does nothing, so a button given this listener only
 * performs the dialog's own default handling.
 */
package com.garlelia.physicianph.view;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
	
	final DetailViewActivity activity;
	
	CancelClickListener(DetailViewActivity activity) {
		this.activity = activity;
	}
	
    // when the button is clicked
    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
    }
};
