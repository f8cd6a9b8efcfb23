/*
 * Fetches BP values for the current patient off the UI thread and then opens the BP graph screen.
 * doInBackground runs the request and stores its code in the activity's resultCode. onPostExecute
 * runs on the UI thread, dismisses the activity's progress dialog and lets showLoadFailure decide
 * whether the graph screen opens.
 */
package com.garlelia.physicianph.view;

import android.content.Intent;
import android.os.AsyncTask;

import com.garlelia.physicianph.model.AppState;
import com.garlelia.physicianph.service.WebserviceRequests;

/**
 * Requests the data in the background, then opens the BP graph screen.
 */
final class BPLoadTask extends AsyncTask {

    final DetailViewActivity activity;

    public BPLoadTask(DetailViewActivity detailViewActivity) {
        activity = detailViewActivity;

    }

    /**
     * Returns true when the request returns normally and false when it throws; the returned code
     * goes to activity.resultCode, not into this boolean.
     */
    private Boolean loadBpData() {
        boolean result;
        try {
            activity.resultCode = WebserviceRequests
                    .requestBpValues(AppState.currentPatientId);
            result = true;
        } catch (Exception e) {
            result = false;
            String errorMessage = "Err in Login DoInBackground: " + e;
        }
        return result;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return loadBpData();
    }

    @Override
    protected final void onProgressUpdate(Object[] values) {
    }

    @Override
    protected final void onPostExecute(Object result) {
        // A cancelled task counts as a failed load, whatever doInBackground returned.
        if (isCancelled()) {
            result = false;
        }
        if (activity.progressDialog != null
                && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        System.out.println("check--DetailViewActivity on post execute");
        // A failed load is reported, and no graph opens.
        if (activity.showLoadFailure((Boolean) result))
            return;
        // The shared reading-hour list is emptied before the graph activity starts.
        AppState.readingHours.clear();
        Intent intent = new Intent(activity,
                BPGraphDisplayAcivity.class);
        activity.startActivity(intent);
    }
}
