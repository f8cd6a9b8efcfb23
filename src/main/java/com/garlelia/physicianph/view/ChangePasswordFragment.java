/*
 * Runs the same password-change flow as the activity version, hosted as a fragment. onCreateView
 * binds the buttons and fields and loads the current credentials, onClick validates the fields and
 * starts a worker thread, and run calls uploadPasswordChange and then messages
 * ChangePasswordFragmentHandler. Dialogs go through the host activity's showDialog. A successful
 * first-launch change replaces the stored user rows with a single row for the logged-in user, and
 * preferences are not touched.
 */
package com.garlelia.physicianph.view;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import com.garlelia.physicianph.R;
import com.garlelia.physicianph.model.AppState;
import com.garlelia.physicianph.model.PasswordChangeRequest;
import com.garlelia.physicianph.util.AppUtils;
import com.garlelia.physicianph.util.DbUtil;
import com.garlelia.physicianph.util.TripleDesCipher;
import com.garlelia.physicianph.util.UserDao;
import com.garlelia.physicianph.service.ChangePasswordHandler;
import com.garlelia.physicianph.service.WebserviceRequests;

public class ChangePasswordFragment extends Fragment implements View.OnClickListener, Runnable {

    private Thread worker;
    ProgressDialog progressDialog;

    /**
     * A static array separate from the activity's: index 0 is the stored user name, index 1 the
     * plain current password that the old-password field is compared with.
     */
    static String[] credentials = new String[2];
    EditText oldPasswordField, newPasswordField, confirmPasswordField;

    /**
     * Written by the worker and volatile so other threads see it. It is 1 for success and 0 for an
     * exception or before a new request; otherwise it is a string resource id or the unchanged
     * request status.
     */
    volatile int result = 0;

    private DbUtil dbHelper;

    private final Handler handler = new ChangePasswordFragmentHandler(this);

    /**
     * Runs on the worker thread. A request status of 1 leads to reading the reply's service code,
     * which sets the final value. Example: "CPF400" returns the unsuccessful-change string id, an
     * unknown code returns the server-error id, and an exception returns 0.
     */
    private int uploadPasswordChange() {

        try {

            String encryptedOldPassword = TripleDesCipher.encrypt(oldPasswordField.getText().toString());

            String encryptedNewPassword = TripleDesCipher.encrypt(newPasswordField.getText().toString());

            // send the password change request to the server
            result = WebserviceRequests.requestPasswordChange(AppState.loginUserId, encryptedOldPassword,
                    encryptedNewPassword);

            if (result == 1) {

                PasswordChangeRequest passwordChange = ChangePasswordHandler
                        .getPasswordChangeData();

                
                String serviceCode = passwordChange.getServiceCode();

                // if success
                if (serviceCode.equals("CHP200")) {

                    result = 1;
                    AppState.physicianPassword = encryptedNewPassword;

                    // On first launch all stored users are deleted and a row is inserted for
                    // AppState.loginUserId with the new encrypted password and an empty third
                    // value; otherwise only that user's row is updated.
                    if (AppState.isFirstLaunch) {

                        // clean up LOGIN details from SQLite DB
                        UserDao.deleteAllUsers();

                        // insert user name and password Values into database
                        UserDao.insertUser(AppState.loginUserId, encryptedNewPassword, "");

                    } else {
                        UserDao.updatePassword(AppState.loginUserId, encryptedNewPassword);
                    }

                }
                else if (serviceCode.equals("CPF400")) {

                    result = R.string.dialog_passwordchange_unsuccess;
                }

                else if (serviceCode.equals("CPF401")) {

                    result = R.string.dialog_passwordchange_unsuccess_policy;
                }

                else {
                    result = R.string.dialog_server_error_str;

                }

            }

        } catch (Exception e) {
            result = 0;
        }
        return result;
    }

    /**
     * Closes the helper opened in onCreateView; setting it to null makes repeat calls do nothing.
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

                    // Only the first failing check shows a dialog, in this order: an empty field,
                    // an old password not equal to credentials[1], new and confirm differing, a
                    // new password failing AppUtils.isValidPassword, then no connection.
                    if (oldPasswordField.getText().toString().equals("")
                            || newPasswordField.getText().toString().equals("")
                            || confirmPasswordField.getText().toString().equals("")) {

                        getActivity().showDialog(R.string.dialog_enterallfields);

                    } else if (!oldPasswordField.getText().toString().equals(credentials[1])) {

                        getActivity().showDialog(R.string.dialog_chgpwd_incorrectold);
                    }

                    else if (!newPasswordField.getText().toString()
                            .equals(confirmPasswordField.getText().toString())) {
                        getActivity().showDialog(R.string.dialog_chgpwd_confirmpwd_error);
                    }

                    else if (!AppUtils.isValidPassword(newPasswordField.getText().toString())) {

                        getActivity().showDialog(R.string.dialog_pwd_notmatch_str);
                    }

                    else {

                        if (AppUtils.isOnline(getActivity())) {

                            // Cleared so the previous submit's outcome does not carry over.
                            result = 0;

                            progressDialog = ProgressDialog.show(getActivity(), "",
                                    getString(R.string.please_wait_few_second), true);

                            // A new worker starts only when none is alive, so at most one upload
                            // runs at a time.
                            if (worker == null || !worker.isAlive()) {
                                worker = new Thread(this);
                                worker.start();
                            }
                        }

                        else {
                            getActivity().showDialog(R.string.dialog_not_in_range_str);
                        }

                    }
                    break;

                case R.id.bt_resetpwdcancel:

                    oldPasswordField.setText("");
                    newPasswordField.setText("");
                    confirmPasswordField.setText("");
                    oldPasswordField.requestFocus();
                    break;

            }
        }

        catch (Exception err) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The fields are bound each time the view is created, because onClick and the worker read
        // them later.
        View rootView = inflater.inflate(R.layout.changepassword, container, false);

        Button submitPassword = (Button) rootView.findViewById(R.id.bt_resetpwdsubmit);
        submitPassword.setOnClickListener(this);

        Button cancelPassword = (Button) rootView.findViewById(R.id.bt_resetpwdcancel);
        cancelPassword.setOnClickListener(this);

        oldPasswordField = (EditText) rootView.findViewById(R.id.etOldPwd);

        newPasswordField = (EditText) rootView.findViewById(R.id.etNewPwd);

        confirmPasswordField = (EditText) rootView.findViewById(R.id.etConfirmPwd);

        try {

            // The helper is opened here and closed by release.
            dbHelper = new DbUtil(getActivity());
            dbHelper.open();
            Cursor cursor = UserDao.getAllUsers();
            // After the loop credentials[0] holds the last row's user name; with no rows both
            // entries keep their earlier values.
            if (cursor.moveToFirst()) {
                do {
                    // Passing values
                    credentials[0] = cursor.getString(0);
                    credentials[1] = TripleDesCipher.decrypt(AppState.physicianPassword);

                } while (cursor.moveToNext());

            }
            cursor.close();

            // On first launch the old-password field must match the plain password kept in
            // AppState.
            if (AppState.isFirstLaunch) {
                credentials[1] = AppState.plainPassword;
            }
        } catch (Exception ex) {

        }


        return rootView;
    }

    @Override
    public void run() {
        try {
            int status = uploadPasswordChange();
            if (status == 1)

                result = 1;
        } catch (Exception e) {
        }
        // Sent even if the upload threw, so each worker run sends one message; result carries the
        // outcome.
        handler.sendEmptyMessage(0);

    }

}
