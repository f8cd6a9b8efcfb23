package com.garlelia.physicianph.view;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.garlelia.physicianph.R;
import com.garlelia.physicianph.service.HttpWebserviceClient;
import com.garlelia.physicianph.util.AppUtils;
import com.garlelia.physicianph.util.TripleDesCipher;

final class LoginSaveListener implements DialogInterface.OnClickListener {

    final LoginActivity activity;
    private final View rootView;
    private final EditText passwordField;

    private final EditText userIdField;
    private final EditText portField;
    private final EditText urlField;

    LoginSaveListener(LoginActivity loginactivity, EditText urlField, EditText portField, EditText useridField, EditText passwordField, View cancelRemeberMeLayout) {
        this.activity = loginactivity;
        this.urlField = urlField;
        this.portField = portField;
        this.userIdField = useridField;
        this.passwordField = passwordField;
        this.rootView = cancelRemeberMeLayout;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            String proxyurl = this.urlField.getText().toString();
            String proxyport = this.portField.getText().toString();
            String proxyuserid = this.userIdField.getText().toString();
            String proxypwdtxt = this.passwordField.getText().toString();
            String proxypassword = TripleDesCipher.encrypt(proxypwdtxt);
            CheckBox rememberMeCheckBox = (CheckBox) this.rootView.findViewById(R.id.cb_remberpwd);
            boolean remember = rememberMeCheckBox.isChecked();
            if (remember) {
                SharedPreferences.Editor networkEditor = this.activity.networkPrefs.edit();
                networkEditor.putBoolean("remember", true);
                networkEditor.putString("networkurl", proxyurl);
                networkEditor.putString("networkport", proxyport);
                networkEditor.putString("networkuserid", proxyuserid);
                networkEditor.putString("networkpwd", proxypassword);
                networkEditor.commit();
            } else {
                SharedPreferences.Editor passwordEditor = this.activity.networkPrefs.edit();
                passwordEditor.putBoolean("remember", false);
                passwordEditor.commit();
            }
            HttpWebserviceClient.setProxySettings(proxyurl, AppUtils.parseIntSafe(proxyport), proxyuserid, proxypassword);
        } catch (Exception e) {
        }
    }
}
