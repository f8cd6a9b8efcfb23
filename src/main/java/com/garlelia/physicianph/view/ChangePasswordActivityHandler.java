/*
 * Handles the completion message of a password-change request and updates ChangePasswordActivity
 * from its result field. It closes the progress dialog and restores the orientation saved in
 * AppState. It then shows the session-expired dialog, the success dialog, a generic error, or a
 * dialog whose id is the result value itself. On success it stores the new password and clears the
 * fields, and on first launch it moves on to LoginActivity.
 */
package com.garlelia.physicianph.view;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import com.garlelia.physicianph.R;
import com.garlelia.physicianph.model.AppState;

final class ChangePasswordActivityHandler extends Handler {
    final ChangePasswordActivity activity;

    ChangePasswordActivityHandler(final ChangePasswordActivity activity) {
	this.activity = activity;
    }

    @Override
    public final void handleMessage(final Message msg) {
		// Any exception in these steps is caught and dropped, so a failing step quietly skips
		// everything after it.
		try {

		    if (this.activity.progressDialog.isShowing())
		    	this.activity.progressDialog.dismiss();

		    // Puts the screen orientation back to the value kept in AppState.originalOrientation.
		    this.activity.setRequestedOrientation(AppState.originalOrientation);
		    
		    // Session expiry is checked before the result, so it takes precedence over any result.
		    // After that, result 1 means success, 0 shows the generic error, and any other value
		    // is shown as a string id.
		    if (AppState.sessionExpired)
		    	this.activity.showDialog(R.string.dialog_session_exipred);
	
		    else if (this.activity.result == 1) {
	
		    	// Slot 1 of credentials receives the new password. It must be read before the
		    	// field is cleared on the next lines.
		    	ChangePasswordActivity.credentials[1] = this.activity.newPasswordField.getText().toString();
		    	this.activity.oldPasswordField.setText("");
		    	this.activity.newPasswordField.setText("");
		    	this.activity.confirmPasswordField.setText("");
		    	this.activity.oldPasswordField.requestFocus();
			
				this.activity.showDialog(R.string.dialog_passwordchange_success);
					
				if( AppState.isFirstLaunch) {
					
					AppState.isFirstLaunch = false;
					
					final Intent intent = new Intent(activity.context,LoginActivity.class);
					this.activity.startActivity(intent);
					
					// The activity is released before finish, after LoginActivity has been
					// started. isFirstLaunch was already cleared, so this hand-off happens only
					// once.
					this.activity.release();
					this.activity.finish();
				}
		    }
		    else if (this.activity.result == 0)
		    	this.activity.showDialog(R.string.dialog_common_exception);
	
		    else
		    	this.activity.showDialog(this.activity.result);
	
		} catch (Exception e) {
		}
    }
}
