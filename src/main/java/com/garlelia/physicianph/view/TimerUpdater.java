/*
 * Redraws the graph, then updates the detail screen's duration, downloading label and start date
 * from ChartState and AppState. Exceptions from the label updates are caught apart from the
 * redraw, and any other exception ends the run quietly.
 */
package com.garlelia.physicianph.view;

import com.garlelia.physicianph.R;
import com.garlelia.physicianph.model.AppState;
import com.garlelia.physicianph.model.ChartState;
import com.garlelia.physicianph.util.AppUtils;

final class TimerUpdater implements Runnable {
    final MedicalGraphController controller;

    TimerUpdater(MedicalGraphController ctrl) {
        controller = ctrl;
    }

    @Override
    public final void run() {

        try {
            controller.graphView.redraw();
            // Duration in seconds (4 samples per second)
            int totalSeconds = ChartState.getSampleCount() / 4;
            String hours = "0";
            String minutes = "0";
            String seconds = "0";
            // With no samples the fields stay unpadded and read "0:0:0". For example, 15000
            // samples give 3750 seconds, so h = 1, m = 2, s = 30, and the text is "01:02:30".
            if (totalSeconds > 0) {
                int h = totalSeconds / 3600;
                int m = (totalSeconds - h * 3600) / 60;
                int s = totalSeconds - h * 3600 - m * 60;
                hours = String.valueOf(h);
                minutes = String.valueOf(m);
                seconds = String.valueOf(s);
                // Only values below 10 get a leading zero; hours of 100 or more print in full.
                if (h < 10) {
                    hours = "0" + h;
                }
                if (m < 10) {
                    minutes = "0" + m;
                }
                if (s < 10) {
                    seconds = "0" + s;
                }
            }
            try {
                String duration = hours + ":" + minutes + ":" + seconds;
                if (DetailViewActivity.durationText != null) {
                    DetailViewActivity.durationText.setText(duration);
                }
                // All chunks up to chunkCount have been fetched, so the downloading label is
                // cleared.
                if (AppState.currentChunk > AppState.chunkCount) {
                    if (DetailViewActivity.downloadingText != null) {
                        DetailViewActivity.downloadingText.setText("");
                    }
                    AppState.hasUnsavedChanges = true;
                }
                // This check runs after the label is cleared, so a failed download shows the error
                // text even when all chunks are in.
                if (controller.loading) {
                    if (DetailViewActivity.downloadingText != null) {
                        DetailViewActivity.downloadingText
                                .setText(R.string.downloading_data_error);
                    }
                    AppState.hasUnsavedChanges = true;
                }
                // The start date label changes only when formatDate returns non-null text;
                // otherwise the previous text stays.
                String startDate = AppUtils.formatDate(ChartState.getStartDate());
                if (startDate != null) {
                    DetailViewActivity.dateText.setText(startDate);
                }

            } catch (Exception e) {
                e.getMessage();
            }
        } catch (Exception e) {
            return;

        }

    }
}
