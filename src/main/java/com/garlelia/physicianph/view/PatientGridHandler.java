/*
 * Handles the end of a background task on the patient grid screen. It dismisses the progress
 * dialog, restores the saved orientation and reacts to activity.resultCode according to
 * PatientGridActivity.currentTask. A details download refreshes the grid, menu and heading and
 * restarts the load task. A patient data download opens the detail view on success, other failures
 * show an error dialog, and a finished photo download starts any queued task. Every exception is
 * swallowed.
 */
package com.garlelia.physicianph.view;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.MenuInflater;
import android.widget.TextView;
import android.widget.Toast;

import com.garlelia.physicianph.R;
import com.garlelia.physicianph.model.AppState;

final class PatientGridHandler extends Handler {
    final PatientGridActivity activity;

    PatientGridHandler(PatientGridActivity act) {
        activity = act;
    }

    @Override
    public final void handleMessage(Message msg) {
        try {
            if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                activity.progressDialog.dismiss();
            }
            activity.setRequestedOrientation(AppState.originalOrientation);

            // The details download reloads the active or inactive list. On failure the tab falls
            // back to listMode unless listMode is -1.
            if (PatientGridActivity.currentTask == PatientGridActivity.TASK_DOWNLOAD_DETAILS) {
                if (activity.resultCode == 1 && !AppState.sessionExpired) {
                    activity.refreshPatientGrid();
                    // The menu is rebuilt only when one exists: tab 0 gets patientmenu and any
                    // other tab gets oldpatientmenu.
                    if (activity.optionsMenu != null) {
                        MenuInflater inflater = activity.getMenuInflater();
                        activity.optionsMenu.clear();
                        if (AppState.selectedTabPosition == 0) {
                            inflater.inflate(R.menu.patientmenu, activity.optionsMenu);
                        } else {
                            inflater.inflate(R.menu.oldpatientmenu, activity.optionsMenu);
                        }
                    }
                } else {
                    if (activity.listMode != -1) {
                        AppState.selectedTabPosition = activity.listMode;
                    }
                }

                // The heading follows selectedTabPosition after the fallback above, so a failed
                // switch shows the previous tab's title.
                TextView headingView = (TextView) activity
                        .findViewById(R.id.tv_patientlistheading);
                if (AppState.selectedTabPosition == 0) {
                    headingView.setText(activity.getString(R.string.patient_list_active));
                } else {
                    headingView.setText(activity.getString(R.string.patient_list_inactive));
                }
                activity.prepareGridReload();
                // A fresh PatientGridLoadTask is built because an AsyncTask instance can execute
                // only once; a running one is left to finish.
                if (activity.loadTask.getStatus() != AsyncTask.Status.RUNNING) {
                    activity.loadTask = new PatientGridLoadTask(activity);
                    activity.loadTask.execute("Task Test");
                }
            }

            // The photo download never shows the expired dialog.
            if (AppState.sessionExpired
                    && PatientGridActivity.currentTask != PatientGridActivity.TASK_DOWNLOAD_PHOTOS) {
                activity.showDialog(R.string.dialog_session_exipred);
                return;
            }

            AppState.chartRange = 0;
            int result = activity.resultCode;
            if (PatientGridActivity.currentTask == PatientGridActivity.TASK_DOWNLOAD_PATIENT_DATA) {
                // Downloading patient details
                if (result == 1) {
                    Intent intent = new Intent(activity, DetailViewActivity.class);
                    activity.startActivity(intent);
                    // Clearing loading before the detail screen runs means TimerUpdater does not
                    // show the download error label there.
                    MedicalGraphController.loading = false;
                    if (activity.progressDialog.isShowing()) {
                        activity.progressDialog.dismiss();
                    }
                    activity.finish();
                } else if (result == 0) {
                    activity.showDialog(R.string.dialog_common_exception);
                } else if (result != 1) {
                    // Any other code is a string resource id and becomes the dialog text.
                    activity.showDialog(result);
                }
            } else if (result != 1) {
                // A 0 result is a generic failure, shown for every task except the photo download;
                // other codes are dialog resource ids.
                if (result == 0) {
                    if (PatientGridActivity.currentTask != PatientGridActivity.TASK_DOWNLOAD_PHOTOS) {
                        activity.showDialog(R.string.dialog_common_exception);
                    }
                } else {
                    activity.showDialog(result);
                }
            } else if (PatientGridActivity.currentTask == PatientGridActivity.TASK_UPLOAD_FAVORITES) {
                // Favorite list download success
                Toast.makeText(activity, activity.getString(R.string.dialog_favpatients_success),
                        Toast.LENGTH_SHORT).show();
            }

            String logMsg = "STATE_DOWNLOAD_PATIENT_PHOTO" + PatientGridActivity.currentTask;
            if (PatientGridActivity.currentTask == PatientGridActivity.TASK_DOWNLOAD_PHOTOS) {
                logMsg = "STATE_DOWNLOAD_PATIENT_PHOTO" + PatientGridActivity.isResumed;
                // Queued work starts only while the activity is resumed, and queuedTask is cleared
                // after starting so it runs once.
                if (PatientGridActivity.isResumed) {
                    try {
                        logMsg = "STATE_DOWNLOAD_PATIENT_PHOTOmWaitingState" + PatientGridActivity.queuedTask;
                        if (PatientGridActivity.queuedTask != 0) {
                            activity.startDownloadTask(activity.context, PatientGridActivity.queuedTask);
                            PatientGridActivity.queuedTask = 0;
                        }
                        logMsg = "STATE_DOWNLOAD_PATIENT_PHOTOallpatientsChecked" + PatientGridActivity.allPatientsChecked
                                + "resultResp" + result;
                        // The grid is refreshed and completion is checked only when the last photo
                        // request returned 1.
                        if (activity.lastPhotoCode == 1) {
                            activity.refreshPatientGrid();
                            activity.checkDownloadCompletion();
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }
}
