package com.garlelia.physicianph.view;

import android.view.View;

/**
 * Resets the remarks, the history controls and the open dialog of the detail
 * view.
 */
final class DetailViewResetRunnable implements Runnable {

    /**
     * Creates a new instance of this class.
     */
    DetailViewResetRunnable() {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void run() {
        DetailViewActivity.clearRemarks();
        // Each static control is null-checked, so this can run before the detail view has created
        // them. The dialog is dismissed only while it is showing.
        if (DetailViewActivity.historyScroll != null) {
            DetailViewActivity.historyScroll.setVisibility(View.INVISIBLE);
        }
        if (DetailViewActivity.showHistoryToggle != null) {
            DetailViewActivity.showHistoryToggle.setChecked(false);

        }
        if(DetailViewActivity.mdsDialog != null &&
        		DetailViewActivity.mdsDialog.isShowing()){
        	DetailViewActivity.mdsDialog.dismiss();
        }
    }
}
