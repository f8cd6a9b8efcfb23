/*
 * Runs on the main thread when GraphDataController's download thread sends its completion message,
 * and picks the next step from shared static state. It first closes the progress dialog. It then
 * shows the session-expired dialog, restarts a history download if the user picked another session
 * meanwhile, chains a successful history download (mode 1) into chunk paging (mode 2), or reports
 * a failure. Every path except the session-change restart ends with refreshDisplay, so the labels
 * pick up downloadFailed.
 */
package com.garlelia.physicianph.view;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.garlelia.physicianph.R;
import com.garlelia.physicianph.model.AppState;

final class DownloadResultHandler extends Handler {
    final GraphDataController controller;

    DownloadResultHandler(GraphDataController controller) {
        super();
        this.controller = controller;
    }

    @Override
    public final void handleMessage(Message msg) {
        try {
            // Dismissing is wrapped in its own try so that a failure here still lets the result
            // handling below run.
            if (this.controller.progressDialog != null) {
                if (this.controller.progressDialog.isShowing())
                    this.controller.progressDialog.dismiss();
            }
        } catch(Exception ex) {

        }
        try {
            if (AppState.sessionExpired) {
                controller.showDialog(R.string.dialog_session_exipred);
                GraphDataController.downloadFailed = true;
                controller.refreshDisplay();
            } else {
                // startDownload in mode 1 copies selectedSessionId into selectedMonitoringId, so a
                // mismatch here means a new session was selected while the thread ran; history is
                // fetched again for it.
                if (AppState.selectedMonitoringId != AppState.selectedSessionId) {
                    controller.startDownload(controller.context, 1);
                } else {
                    if (GraphDataController.downloadMode == 1) {
                        // History succeeded, so paging starts from the currentChunk that run()
                        // left at 2.
                        if (GraphDataController.downloadState == 1)
                            controller.startDownload(controller.context, 2);
                        else {
                            // Zeroing both counters stops any paging loop, since run() case 2
                            // requires currentChunk > 0.
                            AppState.currentChunk = 0;
                            AppState.chunkCount = 0;
                            AppState.hasUnsavedChanges = true;

                            // downloadState is 1 on success, 0 on an exception, and otherwise a
                            // string resource id, which is shown directly as the dialog text.
                            if (GraphDataController.downloadState != 0) {
                                controller.showDialog(GraphDataController.downloadState);
                            }

                            GraphDataController.downloadFailed = true;

                            if (DetailViewActivity.downloadingText != null)
                                DetailViewActivity.downloadingText.setText(R.string.downloading_data_error);
                        }
                    } else if (GraphDataController.downloadMode == 2) {
                        // In paging mode, any state other than 1 counts as a failure, including 0
                        // from an exception.
                        if (GraphDataController.downloadState != 1) {
                            Toast.makeText(controller.context, R.string.dialog_error_graphdownload, Toast.LENGTH_SHORT).show();

                            GraphDataController.downloadFailed = true;

                            if (DetailViewActivity.downloadingText != null)
                                DetailViewActivity.downloadingText.setText(R.string.downloading_data_error);
                        }
                    }

                    controller.refreshDisplay();
                }
            }
        } catch(Exception ex) {
            String infoStr = ""+ex;
        }
    }
}
