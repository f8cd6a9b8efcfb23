/*
 * On a dialog click, turns on NetworkFlags.networkOverride when NetworkFlags.offlineMode is set,
 * and otherwise changes nothing.
 */
package com.garlelia.physicianph.view;

import android.content.DialogInterface;

import com.garlelia.physicianph.util.NetworkFlags;

final class ProxyCancelListener implements DialogInterface.OnClickListener {
    final LoginActivity activity;

    ProxyCancelListener(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (NetworkFlags.offlineMode) {
            NetworkFlags.networkOverride = true;
        }
    }
}
