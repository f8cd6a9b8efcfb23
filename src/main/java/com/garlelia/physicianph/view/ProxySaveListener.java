/*
 * Saves and applies the proxy settings typed into the login screen's proxy dialog when its button
 * is clicked. The password is encrypted with TripleDesCipher first, and that encrypted text is
 * what gets stored in networkPrefs and passed to HttpWebserviceClient.setProxySettings. Any
 * exception silently ends the method at that point.
 */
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

final class ProxySaveListener implements DialogInterface.OnClickListener {

    final LoginActivity activity;
    private final View rootView;
    private final EditText passwordField;

    private final EditText userIdField;
    private final EditText portField;
    private final EditText urlField;

    ProxySaveListener(LoginActivity loginActivity, EditText urlField, EditText portField, EditText userIdField, EditText passwordField, View rootView) {
        this.activity = loginActivity;
        this.urlField = urlField;
        this.portField = portField;
        this.userIdField = userIdField;
        this.passwordField = passwordField;
        this.rootView = rootView;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            String proxyUrl = this.urlField.getText().toString();
            String proxyPort = this.portField.getText().toString();
            String proxyUserId = this.userIdField.getText().toString();
            String proxyPasswordText = this.passwordField.getText().toString();
            String proxyPassword = TripleDesCipher.encrypt(proxyPasswordText);
            // The remember checkbox is looked up in the dialog's root view; if it is missing, the
            // call on it throws, and nothing is saved or applied.
            CheckBox rememberMeCheckBox = (CheckBox) this.rootView.findViewById(R.id.cb_remberpwd);
            boolean remember = rememberMeCheckBox.isChecked();
            if (remember) {
                SharedPreferences.Editor networkEditor = this.activity.networkPrefs.edit();
                networkEditor.putBoolean("remember", true);
                networkEditor.putString("networkurl", proxyUrl);
                networkEditor.putString("networkport", proxyPort);
                networkEditor.putString("networkuserid", proxyUserId);
                networkEditor.putString("networkpwd", proxyPassword);
                networkEditor.commit();
            } else {
                SharedPreferences.Editor networkEditor = this.activity.networkPrefs.edit();
                networkEditor.putBoolean("remember", false);
                networkEditor.commit();
            }
            // Applied whether or not the values were remembered; the port text is converted with
            // AppUtils.parseIntSafe.
            HttpWebserviceClient.setProxySettings(proxyUrl, AppUtils.parseIntSafe(proxyPort), proxyUserId, proxyPassword);
        } catch (Exception e) {
        }
    }
}
