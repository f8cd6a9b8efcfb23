/*
 * Runnable that sets the login progress dialog's message to the patient-details-fetching text;
 * progressDialog must be non-null when it runs.
 */
package com.garlelia.physicianph.view;

import com.garlelia.physicianph.R;

final class FetchPatientDetailsMessageRunnable implements Runnable{
    final LoginActivity loginActivity;

    FetchPatientDetailsMessageRunnable(LoginActivity loginActivity)
    {

        this.loginActivity = loginActivity;
    }

    @Override
    public final void run()
    {

        loginActivity.progressDialog.setMessage(this.loginActivity.getString(R.string.fetching_patientdetails));
    }
}
