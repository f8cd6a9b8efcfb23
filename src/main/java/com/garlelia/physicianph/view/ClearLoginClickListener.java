/*
 * Handles the intro popup's clear choice by closing the popup, clearing the shared introShown flag
 * and emptying both login fields, so the user types their own credentials.
 */
package com.garlelia.physicianph.view;

import android.view.View;

final class ClearLoginClickListener implements View.OnClickListener
{
    final LoginActivity loginActivity;

    ClearLoginClickListener(LoginActivity loginActivity)
    {

        this.loginActivity = loginActivity;
    }

    @Override
    public final void onClick(View view)
    {
        loginActivity.introPopup.dismiss();
        LoginActivity.introShown = false;
        loginActivity.physicianIdField.setText("");
        loginActivity.passwordField.setText("");
    }
}
