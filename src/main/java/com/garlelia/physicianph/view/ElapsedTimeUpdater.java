/*
 * Posted to the graph view's UI thread by GraphDataController.refreshDisplay. It redraws the graph
 * and updates the detail screen's duration, download-status and date labels from the shared chart
 * and app state.
 */
package com.garlelia.physicianph.view;

import com.garlelia.physicianph.R;
import com.garlelia.physicianph.model.AppState;
import com.garlelia.physicianph.model.ChartState;
import com.garlelia.physicianph.util.AppUtils;

final class ElapsedTimeUpdater implements Runnable{
    final GraphDataController controller;

    ElapsedTimeUpdater(GraphDataController controller)
    {
        this.controller = controller;
    }

    @Override
    public final void run()
    {
        try
        {
            this.controller.graphView.redraw();
            int samples = ChartState.getSampleCount();
            // four samples per second
            int totalSeconds = samples / 4;
            String hourStr = "0";
            String minuteStr = "0";
            String secondStr = "0";
            // With no full second of samples, the label stays "0:0:0" without padding.
            if (totalSeconds > 0)
            {
                // Example: 9000 samples give 2250 seconds, which is hour 0, minutes 37 and seconds
                // 30, shown as "00:37:30".
                int hour = totalSeconds / 60 / 60;
                int minutes = (totalSeconds - 3600 * hour) / 60;
                int seconds = totalSeconds - 3600 * hour - minutes * 60;
                hourStr = hour+"";
                // Values below 10 get a leading zero; hours of 100 or more print all their digits.
                if (hour < 10)
                    hourStr = "0" + hour;
                minuteStr = minutes+"";
                if (minutes < 10)
                    minuteStr = "0" + minutes;
                secondStr = seconds+"";
                if (seconds < 10)
                    secondStr = "0" + seconds;
                String infoStr1 = "totalsecond" + totalSeconds + "hour" + hourStr + "minute" + minuteStr + "second" + secondStr;
            }
            try
            {
                String time = hourStr + ":" + minuteStr + ":" + secondStr;
                if (DetailViewActivity.durationText != null)
                    DetailViewActivity.durationText.setText(time);
                // The paging loop leaves currentChunk one past chunkCount after the last chunk, so
                // this means every chunk has arrived.
                if (AppState.currentChunk > AppState.chunkCount)
                {
                    if (DetailViewActivity.downloadingText != null)
                        DetailViewActivity.downloadingText.setText("");
                    AppState.hasUnsavedChanges = true;
                }
                // This is checked after the completion case, so an error message overrides the
                // cleared label.
                if (GraphDataController.downloadFailed)
                {
                    if (DetailViewActivity.downloadingText != null)
                        DetailViewActivity.downloadingText.setText(R.string.downloading_data_error);
                    AppState.hasUnsavedChanges = true;
                }
                // If formatDate returns null, the date label keeps its previous text.
                String currentDate = AppUtils.formatDate(ChartState.getStartDate());
                if (currentDate != null)
                    DetailViewActivity.dateText.setText(currentDate);
            }
            catch (Exception e)
            {
                String infoStr2 = e.getMessage();
            }
        }
        catch (Exception e)
        {
            String infoStr2  = "" + e;
        }
    }
}
