/*
 * Runs on the main thread after LoginActivity's background request finishes. It closes the
 * progress dialog and restores the saved orientation, then acts on resultCode: on 1 it routes by
 * requestType, and any other code becomes a dialog or a special case. Any exception in these steps
 * is swallowed, and the screen stays as it is.
 */
package com.garlelia.physicianph.view;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.garlelia.physicianph.R;
import com.garlelia.physicianph.model.AppState;
import com.garlelia.physicianph.util.PatientDao;

final class LoginResultHandler extends Handler
{
    final LoginActivity loginActivity;

    LoginResultHandler(LoginActivity loginActivity)
    {
        super();

        this.loginActivity = loginActivity;
    }

    @Override
    public final void handleMessage(Message message)
    {
        try
        {
            if (this.loginActivity.progressDialog != null)
            {
                if (this.loginActivity.progressDialog.isShowing())
                    this.loginActivity.progressDialog.dismiss();
            }
            this.loginActivity.setRequestedOrientation(AppState.originalOrientation);

            if (  this.loginActivity.resultCode == 1)
            {
                // 1 opens the disclaimer screen, 2 opens the patient list, and 3 confirms a
                // password-reset request and clears the mobile number field.
                switch (LoginActivity.requestType)
                {
                    case 1:
                        Intent disclaimerIntent = new Intent(this.loginActivity.context, DisclaimerActivity.class);
                        this.loginActivity.onLoginSuccess(disclaimerIntent);
                        break;

                    case 2:
                        Intent intent = new Intent(this.loginActivity.context, ShowPatientListActivity.class);
                        this.loginActivity.onLoginSuccess(intent);
                        break;

                    case 3:
                        Toast.makeText(this.loginActivity, this.loginActivity.getString(R.string.dialog_forgotPassword_success), Toast.LENGTH_LONG).show();
                        this.loginActivity.mobileNumberField.setText("");

                        break;
                }

                // The stored patients are deleted only after a successful request by a different
                // user.
                if(this.loginActivity.userChanged == true)
                    PatientDao.deleteAllPatients();
            }
            else if ( this.loginActivity.resultCode == 0)
            {
                this.loginActivity.showDialog(R.string.dialog_common_exception);
            }
            else if ( this.loginActivity.resultCode == R.string.dialog_network_authentication)
            {
                this.loginActivity.showNetworkAuthDialog();
            }
            else if ( this.loginActivity.resultCode == R.string.dialog_disclaimer_download_err)
            {
                Intent disclaimerIntent = new Intent(this.loginActivity.context, DisclaimerActivity.class);
                this.loginActivity.onLoginSuccess(disclaimerIntent);
            }
            else
            {
                // Any other code is used directly as the dialog's string resource id.
                this.loginActivity.showDialog(this.loginActivity.resultCode);
            }

            return;
        }
        catch (Exception e)
        {

            return;
        }
    }
}
