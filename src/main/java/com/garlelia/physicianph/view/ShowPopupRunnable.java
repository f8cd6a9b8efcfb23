package com.garlelia.physicianph.view;

import android.view.Gravity;
import android.view.View;

final class ShowPopupRunnable implements Runnable{
    private final View anchorView;
    final LoginActivity loginActivity;

    ShowPopupRunnable(LoginActivity loginActivity, View anchorView)
    {
        this.loginActivity = loginActivity;
        this.anchorView = anchorView;
    }

    @Override
    public final void run()
    {

        // CENTER places the popup in the middle of the anchor's window.
        loginActivity.introPopup.showAtLocation(this.anchorView, Gravity.CENTER, 0, 0);
    }
}
