package com.garlelia.physicianph.view;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.garlelia.physicianph.R;
import com.garlelia.physicianph.model.AppState;
import com.garlelia.physicianph.util.DbUtil;

/**
 * Handles disclaimer response from server, reads result from DisclaimerActivity
 * 
 */
final class DisclaimerActivityHandler extends Handler
 {

  /** The parent DisclaimerActivity activity. */
  final DisclaimerActivity disclaimerActivity;

  /**
   * Default constructor.
   * 
   * @param disclaimerActivity
   *          The DisclaimerActivity activity.
   */
  DisclaimerActivityHandler(final DisclaimerActivity disclaimerActivity)
   {
    super();
    this.disclaimerActivity = disclaimerActivity;
  }

  /** {@inheritDoc} */
  @Override
  public final void handleMessage(final Message message)
   {
    // Any exception thrown here is swallowed.
    try
     {
      if (disclaimerActivity.progressDialog.isShowing())
       {
        disclaimerActivity.progressDialog.dismiss(); // Dismiss progress indicator dialog
      }
      disclaimerActivity.setRequestedOrientation(AppState.originalOrientation); // Restore screen orientation
      // An expired session takes priority over whatever the result holds.
      if (AppState.sessionExpired)
       { // Check if user is logged in
        disclaimerActivity
            .showDialog(R.string.dialog_session_exipred);
      }
      else
       {
        // Only 1 and the two error ids are handled; any other result shows nothing and leaves the
        // screen open.
        if (disclaimerActivity.result == 1)
         {
          // Goto patientlist page via intent
          Intent intent = new Intent(disclaimerActivity.context,
              ShowPatientListActivity.class);
          // The list screen is started from the context, before the database is closed and this
          // activity finishes.
          disclaimerActivity.context.startActivity(intent);
          DbUtil.close();
          // Runs before finish(), while the activity is still alive.
          disclaimerActivity.onPatientListStarted();
          disclaimerActivity.finish();
        }
        else if (disclaimerActivity.result == R.string.dialog_network_error_str)
         { // Show proper error to user
          disclaimerActivity
              .showDialog(R.string.dialog_network_error_str); // error loading data, try again later
        }
        else if (disclaimerActivity.result == R.string.dialog_server_error_str)
         { // Show proper error to user
          disclaimerActivity
              .showDialog(R.string.dialog_server_error_str); // error loading data, try again later
        }
      }
    } catch (Exception e)
     {
    }
  }
}
