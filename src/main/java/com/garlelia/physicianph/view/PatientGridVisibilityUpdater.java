/*
 * Brings menuList's visibility in line with activity.menuOpen. When the menu opens, tab 0 shows
 * the refresh and inactive patient buttons and hides the active one, and any other tab does the
 * reverse.
 */
package com.garlelia.physicianph.view;

import android.view.View;

import com.garlelia.physicianph.model.AppState;

final class PatientGridVisibilityUpdater implements Runnable {
    final PatientGridActivity activity;

    PatientGridVisibilityUpdater(PatientGridActivity act) {
        activity = act;
    }

    @Override
    public final void run() {
        // Closing only hides the list; the buttons keep whatever visibility they had.
        if (activity.menuList.getVisibility() == View.VISIBLE && !activity.menuOpen) {
            activity.menuList.setVisibility(View.INVISIBLE);
        }

        if (activity.menuList.getVisibility() != View.VISIBLE && activity.menuOpen) {
            activity.menuList.setVisibility(View.VISIBLE);

            // Buttons are set only on the opening transition, and each missing button is skipped.
            if (AppState.selectedTabPosition == 0) {
                if (activity.refreshButton != null) {
                    activity.refreshButton.setVisibility(View.VISIBLE);
                }
                if (activity.inactivePatientButton != null) {
                    activity.inactivePatientButton.setVisibility(View.VISIBLE);
                }
                if (activity.activePatientButton != null) {
                    activity.activePatientButton.setVisibility(View.GONE);
                }
            } else {
                if (activity.refreshButton != null) {
                    activity.refreshButton.setVisibility(View.GONE);
                }
                if (activity.inactivePatientButton != null) {
                    activity.inactivePatientButton.setVisibility(View.GONE);
                }
                if (activity.activePatientButton != null) {
                    activity.activePatientButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
