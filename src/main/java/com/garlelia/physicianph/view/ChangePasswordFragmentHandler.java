/*
 * Fragment counterpart of ChangePasswordActivityHandler: it reacts to the end of a password change
 * using ChangePasswordFragment's result field. Dialogs are shown and finished through the hosting
 * activity, and no orientation is restored here. On success it stores the new password, clears the
 * inputs, and on first launch starts LoginActivity and closes the host activity.
 */
package com.garlelia.physicianph.view;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import com.garlelia.physicianph.R;
import com.garlelia.physicianph.model.AppState;

final class ChangePasswordFragmentHandler extends Handler {
    final ChangePasswordFragment fragment;

    ChangePasswordFragmentHandler(final ChangePasswordFragment fragment) {
	this.fragment = fragment;
    }

    @Override
    public final void handleMessage(final Message msg) {
		// Exceptions are swallowed, which includes a null from getActivity() when the fragment is
		// detached; in that case the remaining steps are skipped.
		try {
		    if (this.fragment.progressDialog.isShowing())
		    	this.fragment.progressDialog.dismiss();

		    // Expiry takes precedence. After it, result 1 means success, 0 means a generic error,
		    // and other values are used directly as dialog string ids.
		    if (AppState.sessionExpired)
		    	this.fragment.getActivity().showDialog(R.string.dialog_session_exipred);
	
		    else if (this.fragment.result == 1) {
	
		    	// Slot 1 of the shared credentials array is updated from the new-password field
		    	// before the clearing below empties it.
		    	ChangePasswordFragment.credentials[1] = this.fragment.newPasswordField.getText().toString();
		    	this.fragment.oldPasswordField.setText("");
		    	this.fragment.newPasswordField.setText("");
		    	this.fragment.confirmPasswordField.setText("");
		    	this.fragment.oldPasswordField.requestFocus();
			
		    	this.fragment.getActivity().showDialog(R.string.dialog_passwordchange_success);
					
				if( AppState.isFirstLaunch) {
					
					AppState.isFirstLaunch = false;
					
					final Intent intent = new Intent(this.fragment.getActivity(),LoginActivity.class);
					this.fragment.getActivity().startActivity(intent);
					
					// The fragment is released before the host activity finishes; LoginActivity
					// has already been started at this point.
					this.fragment.release();
					this.fragment.getActivity().finish();
				}
		    }
		    else if (this.fragment.result == 0)
		    	this.fragment.getActivity().showDialog(R.string.dialog_common_exception);
	
		    else
		    	this.fragment.getActivity().showDialog(this.fragment.result);
	
		} catch (Exception e) {
		}
    }
}
