/*
 * Places a phone call straight to a stored number, then closes the dialog that offered the choice.
 */
package com.garlelia.physicianph.view;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class CallNumberClickListener implements View.OnClickListener {
	final DetailViewActivity activity;
	private final String number;
	private final Dialog dialog;

	CallNumberClickListener(DetailViewActivity activity, final String number,
		final Dialog dialog) {

		this.activity = activity;
		this.number = number;
		this.dialog = dialog;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public final void onClick(final View v) {
    	// Surrounding whitespace is trimmed before the tel: URI is built; for example, " 5551234 "
    	// becomes tel:5551234.
    	String url = "tel:" + this.number.trim() ;
    	// ACTION_CALL dials directly instead of opening the dialer, so the app needs the
    	// call-phone permission. The intent is started through the activity's context field.
    	final Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
    	this.activity.context.startActivity(intent);
    	// The dialog is dismissed after startActivity, so if starting the call throws, the dialog
    	// stays open.
    	this.dialog.dismiss();
	}
}
