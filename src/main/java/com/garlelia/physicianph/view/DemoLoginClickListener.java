/*
 * Handles the intro popup's demo choice by closing the popup, clearing the shared introShown flag
 * and filling both login fields with the fixed demo account's credentials.
 */
package com.garlelia.physicianph.view;

import android.view.View;

final class DemoLoginClickListener implements View.OnClickListener
{
    final LoginActivity loginActivity;

    DemoLoginClickListener(LoginActivity loginActivity)
    {

        this.loginActivity = loginActivity;
    }

    @Override
    public final void onClick(View view)
    {

        loginActivity.introPopup.dismiss();
        LoginActivity.introShown = false;
        loginActivity.physicianIdField.setText("demo");
        loginActivity.passwordField.setText("Demo@123");
    }
}
