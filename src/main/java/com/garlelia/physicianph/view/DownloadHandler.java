/*
 * Runs after a graph download step ends. It dismisses the controller's progress dialog and decides
 * the next step from the session and history state. An expired session shows its dialog. A session
 * picked since the download began restarts mode 1. In mode 1, a historyState of 1 chains into the
 * mode 2 chunk fetch, and any other value resets the chunk counters and marks the download as
 * failed.
 */
package com.garlelia.physicianph.view;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.garlelia.physicianph.R;
import com.garlelia.physicianph.model.AppState;

final class DownloadHandler extends Handler {
    final MedicalGraphController controller;

    DownloadHandler(MedicalGraphController ctrl) {
        controller = ctrl;
    }

    @Override
    public final void handleMessage(Message msg) {
        try {
            // Dismissal failures are swallowed so they cannot stop the result handling below.
            try {
                if (controller.progressDialog != null
                        && controller.progressDialog.isShowing()) {
                    controller.progressDialog.dismiss();
                }
            } catch (Exception ignored) {
            }

            if (AppState.sessionExpired) {
                controller.showDialog(R.string.dialog_session_exipred);
                // Setting loading makes TimerUpdater show the download error label on its next
                // run.
                controller.loading = true;
                controller.requestRedraw();
                return;
            }

            // The ids are compared by reference. They match once a start has copied
            // selectedSessionId into selectedMonitoringId, so a different session picked since
            // then starts a fresh history download.
            if (AppState.selectedMonitoringId != AppState.selectedSessionId) {
                controller.startThread(controller.context, 1);
                return;
            }

            if (MedicalGraphController.mode == 1) {
                if (controller.historyState == 1) {
                    controller.startThread(controller.context, 2);
                } else {
                    AppState.currentChunk = 0;
                    AppState.chunkCount = 0;
                    AppState.hasUnsavedChanges = true;
                    // A non-zero historyState is used as a string resource id for the dialog.
                    if (controller.historyState != 0) {
                        controller.showDialog(controller.historyState);
                    }
                    controller.loading = true;
                    if (DetailViewActivity.downloadingText != null) {
                        DetailViewActivity.downloadingText
                                .setText(R.string.downloading_data_error);
                    }
                }
            } else if (MedicalGraphController.mode == 2) {
                // In mode 2 only a historyState other than 1 counts as an error; success goes
                // straight to the redraw.
                if (controller.historyState != 1) {
                    Toast.makeText(controller.context,
                            R.string.dialog_error_graphdownload, Toast.LENGTH_SHORT).show();
                    controller.loading = true;
                    if (DetailViewActivity.downloadingText != null) {
                        DetailViewActivity.downloadingText
                                .setText(R.string.downloading_data_error);
                    }
                }
            }
            controller.requestRedraw();
        } catch (Exception e) {
            return;
        }
    }
}
