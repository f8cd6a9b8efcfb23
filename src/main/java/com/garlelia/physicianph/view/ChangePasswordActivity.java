/*
 * Lets the signed-in physician change their password. onCreate loads the stored user and the
 * current plain password into the static credentials array. onClick checks the three fields
 * against it and, when online, starts a worker thread that runs uploadPasswordChange. The worker
 * encrypts both passwords with TripleDesCipher, sends them through WebserviceRequests, and turns
 * the returned service code into a status in the volatile result field; on success it also updates
 * AppState and the local user store. When the worker ends it sends an empty message to the
 * activity's handler, and both back paths go to the patient list except on first launch.
 */
package com.garlelia.physicianph.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import com.garlelia.physicianph.R;
import com.garlelia.physicianph.model.AppState;
import com.garlelia.physicianph.model.PasswordChangeRequest;
import com.garlelia.physicianph.util.AppUtils;
import com.garlelia.physicianph.util.DbUtil;
import com.garlelia.physicianph.util.ThemeManager;
import com.garlelia.physicianph.util.TripleDesCipher;
import com.garlelia.physicianph.util.UserDao;
import com.garlelia.physicianph.service.ChangePasswordHandler;
import com.garlelia.physicianph.service.WebserviceRequests;

/**
 * This class provides UI for password change functionality.
 * 
 * It performs actions like view changes and data communication with the server. Whenever user
 * inputs required values on the UI and submit them for password change, this class communicates
 * with the server. On every user interaction there is change in UI.
 */
public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener, Runnable {

    /**
     * Background thread for the request; onClick starts a new one only when none is alive, so
     * repeated taps while a request runs do not start a second upload.
     */
    private Thread worker;
    ProgressDialog progressDialog;

    /**
     * Static, so shared by every instance: index 0 holds the user name read from the first column
     * of the stored users, index 1 the current password in plain text that the old-password field
     * must equal.
     */
    static String[] credentials = new String[2];
    EditText oldPasswordField, newPasswordField, confirmPasswordField;

    Context context;
    /**
     * Outcome of the last submit, written by the worker thread; volatile makes that write visible
     * to other threads. It is 1 for success and 0 after an exception or a reset before a new
     * request. Otherwise it is a string resource id, or the raw value returned by
     * requestPasswordChange.
     */
    volatile int result = 0;

    private DbUtil dbHelper;
    /**
     * Preferences file "physicianapppwd", opened at the end of onCreate; a successful first-launch
     * change uses it to clear PWD_REMEMBER_VAL.
     */
    private SharedPreferences prefs;

    private final Handler handler = new ChangePasswordActivityHandler(this);

    /**
     * Runs on the worker thread, and the old password is taken from the field rather than from
     * credentials. The value is built in two steps: first the request status, then, only when that
     * is 1, the reply's service code decides it. Example: "CPF401" returns the policy-failure
     * string id, "CHP200" returns 1, and any exception returns 0.
     */
    private int uploadPasswordChange() {
        try {

            String encryptedOldPassword = TripleDesCipher.encrypt(oldPasswordField.getText().toString());

            String encryptedNewPassword = TripleDesCipher.encrypt(newPasswordField.getText().toString());

            // send the password change request to the server
            result = WebserviceRequests.requestPasswordChange(AppState.loginUserId, encryptedOldPassword,
                    encryptedNewPassword);

            // Only a request status of 1 leads to reading the parsed reply from
            // ChangePasswordHandler; any other status is returned unchanged.
            if (result == 1) {
                PasswordChangeRequest passwordChange = ChangePasswordHandler
                        .getPasswordChangeData();

                String serviceCode = passwordChange.getServiceCode();

                // if success
                if (serviceCode.equals("CHP200")) {

                    result = 1;
                    // The encrypted password kept in AppState is replaced, so later decryptions in
                    // this session yield the new password.
                    AppState.physicianPassword = encryptedNewPassword;

                    // On first launch every stored user row is removed and PWD_REMEMBER_VAL is set
                    // to false; otherwise only the row for AppState.loginUserId gets the new
                    // encrypted password.
                    if (AppState.isFirstLaunch) {

                        UserDao.deleteAllUsers();
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("PWD_REMEMBER_VAL", false);
                        // commit writes synchronously and returns once the change is stored; this
                        // runs on the worker thread, not the UI thread.
                        editor.commit();

                    } else {
                        UserDao.updatePassword(AppState.loginUserId, encryptedNewPassword);
                    }

                }
                else if (serviceCode.equals("CPF400")) {
                    result = R.string.dialog_passwordchange_unsuccess;
                }
                else if (serviceCode.equals("CPF401")) {
                    result = R.string.dialog_passwordchange_unsuccess_policy;
                } else {
                    // Any service code other than the three handled ones is reported as a server
                    // error.
                    result = R.string.dialog_server_error_str;
                }

            }

        } catch (Exception e) {
            result = 0;
        }
        return result;
    }

    /**
     * Closes the database helper opened in onCreate; setting the field to null makes further calls
     * do nothing.
     */
    public final void release() {
        if (dbHelper != null) {
            dbHelper.close();
            dbHelper = null;
        }
    }

    @Override
    public void onClick(View view) {

        try {
            switch (view.getId()) {

                case R.id.bt_resetpwdsubmit:

                    // Checks run in a fixed order and only the first failing one shows its dialog:
                    // an empty field, a wrong old password, new and confirm differing, a new
                    // password rejected by AppUtils.isValidPassword, then no connection. Example:
                    // all fields filled, old password correct, new "abc1" and confirm "abc2" stops
                    // at the confirm error.
                    if (oldPasswordField.getText().toString().equals("")
                            || newPasswordField.getText().toString().equals("")
                            || confirmPasswordField.getText().toString().equals("")) {

                        showDialog(R.string.dialog_enterallfields);

                    }

                    else if (!oldPasswordField.getText().toString().equals(credentials[1])) {

                        showDialog(R.string.dialog_chgpwd_incorrectold);
                    }

                    else if (!newPasswordField.getText().toString()
                            .equals(confirmPasswordField.getText().toString())) {
                        showDialog(R.string.dialog_chgpwd_confirmpwd_error);
                    }

                    else if (!AppUtils.isValidPassword(newPasswordField.getText().toString())) {
                        showDialog(R.string.dialog_pwd_notmatch_str);
                    }

                    else {

                        if (AppUtils.isOnline(this)) {
                            
                            AppUtils.lockScreenOrientation(this);
                            
                            // Cleared before the worker starts, so the previous attempt's value
                            // does not carry over into this one.
                            result = 0;
                            progressDialog = ProgressDialog.show(this, "",
                                    getString(R.string.please_wait_few_second), true);

                            if (worker == null || !worker.isAlive()) {
                                worker = new Thread(this);
                                worker.start();
                            }
                        } else {
                            showDialog(R.string.dialog_not_in_range_str);
                        }

                    }
                    break;

                case R.id.bt_resetpwdcancel:
                    // Cancel only clears the three fields and returns focus to the first; nothing
                    // is sent or stored.
                    oldPasswordField.setText("");
                    newPasswordField.setText("");
                    confirmPasswordField.setText("");
                    oldPasswordField.requestFocus();
                    break;

                case R.id.bt_settings_back:
                    

                    // On first launch the exit prompt is shown instead of moving to
                    // ShowPatientListActivity; onBackPressed makes the same choice.
                    if (AppState.isFirstLaunch) {
                        showDialog(R.string.dialog_exit_str);
                    } else {
                        Intent intent = new Intent(context,
                                ShowPatientListActivity.class);
                        context.startActivity(intent);
                        finish();

                    }
                    break;

            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeManager.applyTheme(this);
        setContentView(R.layout.changepasswordactivity);

        Button submitPassword = (Button) findViewById(R.id.bt_resetpwdsubmit);
        // activity is listener for events
        submitPassword.setOnClickListener(this);

        // listener for Cancel button
        Button cancelPassword = (Button) findViewById(R.id.bt_resetpwdcancel);
        cancelPassword.setOnClickListener(this);

        // get handler to edit text for old password
        oldPasswordField = (EditText) findViewById(R.id.etOldPwd);

        // get handler to edit text for new password
        newPasswordField = (EditText) findViewById(R.id.etNewPwd);

        // get handler to edit text for confirm password
        confirmPasswordField = (EditText) findViewById(R.id.etConfirmPwd);

        // listener for settings button
        Button settingsBackButton = (Button) findViewById(R.id.bt_settings_back);
        settingsBackButton.setOnClickListener(this);

        try {

            // A DbUtil is created and opened before UserDao reads the stored users; release closes
            // it.
            dbHelper = new DbUtil(this);
            dbHelper.open();
            Cursor cursor = UserDao.getAllUsers();
            // Every row is visited, so after the loop credentials[0] holds the last row's user
            // name, while credentials[1] gets the same decrypted AppState.physicianPassword on
            // each pass. With no rows, both entries keep their earlier values.
            if (cursor.moveToFirst()) {
                do {
                    // Passing values
                    credentials[0] = cursor.getString(0);                    
                    credentials[1] = TripleDesCipher.decrypt(AppState.physicianPassword);

                } while (cursor.moveToNext());

            }
            cursor.close();

            // On first launch the plain password from AppState replaces the decrypted one, so the
            // old-password check compares against it.
            if (AppState.isFirstLaunch) {
                credentials[1] = AppState.plainPassword;
            }

            prefs = getSharedPreferences("physicianapppwd", Context.MODE_PRIVATE);

        } catch (Exception ex) {

        }

        // context is set only here and is used later to start ShowPatientListActivity.
        context = this;
    }

    @Override
    public void onBackPressed() {
        if (AppState.isFirstLaunch) {
            showDialog(R.string.dialog_exit_str);

        } else {
            startActivity(new Intent(context,
                    ShowPatientListActivity.class));
            finish();
        }
    }

    @Override
    public void run() {
        try {
            // The upload already stores its outcome in result. The handler message is sent after
            // it even when an exception escapes, so each worker run produces exactly one message.
            int status = uploadPasswordChange();
            if (status == 1)
                result = 1;
        } catch (Exception ex) {
        }
        handler.sendEmptyMessage(0);

    }

}
