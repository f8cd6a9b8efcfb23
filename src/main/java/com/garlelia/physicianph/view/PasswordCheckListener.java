/*
 * Checks the password typed into the prompt dialog before remarks are uploaded. The text is
 * encrypted with TripleDesCipher and compared, ignoring case, with AppState.physicianPassword. A
 * match resets the wrong-password counter and starts the upload task; a mismatch increments it.
 * The counter is static on DetailViewActivity, so failures add up across separate prompts until a
 * match or the lockout. The prompt is dismissed after the check.
 */
package com.garlelia.physicianph.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.garlelia.physicianph.R;
import com.garlelia.physicianph.model.AppState;
import com.garlelia.physicianph.util.TripleDesCipher;
import com.garlelia.physicianph.util.UserDao;

final class PasswordCheckListener
    implements
      OnClickListener
 {

  private final EditText passwordText;

  final DetailViewActivity activity;

  private final Dialog dialog;

  PasswordCheckListener(DetailViewActivity detailViewActivity,
      EditText passwordInput, Dialog promptForPasswordDialog)
   {
    activity = detailViewActivity;
    passwordText = passwordInput;
    dialog = promptForPasswordDialog;
  }

  @Override
  public void onClick(View v)
   {
    String password = passwordText.getText().toString();
    String encryptedPassword = "";
    if (password != null)
     {
      if (!password.equalsIgnoreCase(""))
       {
        try
         {
          encryptedPassword = TripleDesCipher.encrypt(password);
          // The comparison is made on the encrypted form, so the stored password has to be held
          // encrypted with the same cipher.
          if (AppState.physicianPassword.equalsIgnoreCase(encryptedPassword))
           {
            DetailViewActivity.wrongPasswordCount = 0;
            activity.startDataTask(activity.context, DetailViewActivity.UPLOAD_REMARK_TO_SERVER);
          }
          else
           {
            DetailViewActivity.wrongPasswordCount += 1;// One more wrong password
            // Example: the first and second wrong entries bring the count to 1 and 2 and show the
            // error dialog; the third makes it 3 and takes the lockout branch.
            if (DetailViewActivity.wrongPasswordCount < 3)
             { // Under the limit of failed attempts: show the error dialog
              activity
                  .showDialog(R.string.dialog_wrong_password_str);
            }
            else
             {// Three failed attempts
              // Lockout turns off the remember-password flag, calls UserDao.deleteAllUsers,
              // finishes this screen and opens the login screen.
              SharedPreferences sharedPreferences = activity
                  .getSharedPreferences("physicianapppwd",
                      Context.MODE_PRIVATE);
              Editor preferenceEditor = sharedPreferences.edit();
              // Set flag as false, Clear and close
              // preferences
              preferenceEditor.putBoolean(
                  "PWD_REMEMBER_VAL", false);
              // commit writes the flag synchronously, so it is stored before the activity
              // finishes.
              preferenceEditor.commit();
              UserDao.deleteAllUsers();// Delete all stored users/passwords of the physician
              activity.finish(); // Force finish the current activity
              // Start LoginActivity screen
              Intent intent = new Intent(activity,
                  LoginActivity.class);
              activity.startActivity(intent);
            }
          }
        } catch (Exception e)
         {
          // If encryption or any later step throws, a generic error dialog is shown and the
          // attempt is not counted.
          activity
              .showDialog(R.string.dialog_common_exception);
        }
      }
      else
       {
        // Empty input shows its own dialog and does not count as a wrong attempt.
        activity.showDialog(R.string.dialog_password_notentered);// No text given
      }
    }
    dialog.dismiss();
  }
}
