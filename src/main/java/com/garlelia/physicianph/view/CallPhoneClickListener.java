/*
 * Starts a direct phone call to the number it was built with and then closes the dialog that holds
 * the button, following the same steps as CallNumberClickListener.
 */
package com.garlelia.physicianph.view;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class CallPhoneClickListener implements View.OnClickListener {
	final DetailViewActivity activity;
	
	private final String number;
	private final Dialog dialog;
	
	CallPhoneClickListener(DetailViewActivity activity, final String number, final Dialog dialog) {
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
	public final void onClick(final View view) {
				
		// Trimming keeps stray spaces or line breaks around the number out of the tel: URI that
		// ACTION_CALL dials.
		String url = "tel:" + this.number.trim() ;
    	final Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
    	// Launched from the activity's context field; placing a call this way needs the call-phone
    	// permission at runtime.
    	this.activity.context.startActivity(intent);
    	
    	// Comes after the launch, so a failure in startActivity leaves the dialog on screen.
    	this.dialog.dismiss();
	}
}
