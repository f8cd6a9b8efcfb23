/*
 * Refreshes the graph and then updates static labels on DetailViewActivity. It writes the
 * recording duration derived from the sample count, sets the download status text from the chunk
 * progress and the error flag, and shows the chart's start date. All exceptions are caught, so a
 * failing step simply leaves the later labels unchanged.
 */
package com.garlelia.physicianph.view;

import com.garlelia.physicianph.R;
import com.garlelia.physicianph.model.AppState;
import com.garlelia.physicianph.model.ChartState;
import com.garlelia.physicianph.util.AppUtils;

final class SessionTimerTask implements Runnable {
    final GraphDataLoader loader;

    SessionTimerTask(final GraphDataLoader loader) {
	this.loader = loader;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run() {
	try {
	    this.loader.graphView.refresh();

	    String totaltime = "0";
	    String hours = "0";
	    String minutes = "0";
	    String seconds = "0";

	    // Four samples count as one second, and integer division drops any leftover samples. For
	    // example, 18250 samples give 4562 seconds, which is 1 hour, 16 minutes and 2 seconds,
	    // shown as "01:16:02".
	    final int totalSeconds = ChartState.getSampleCount() / 4;
	    // With zero or fewer seconds, each part stays "0", so the label reads 0:0:0 without
	    // padding.
	    if (totalSeconds > 0) {
		int h = totalSeconds / 3600;
		final int m = (totalSeconds - (h * 3600)) / 60;
		final int s = (totalSeconds - (h * 3600) - (m * 60));

		hours = h + "";
		// Padding applies only below 10; a duration of 100 hours or more shows as many digits as
		// the value needs.
		if (h < 10)
		    hours = "0" + h;
		minutes = m + "";
		if (m < 10)
		    minutes = "0" + m;
		seconds = s + "";
		if (s < 10)
		    seconds = "0" + s;
		final String t = "totalsecond" + totalSeconds + "hour" + hours
			+ "minute" + minutes + "second" + seconds;
	    }

	    try {
		totaltime = new StringBuilder(String.valueOf(hours)).append(
			":").append(minutes).append(":").append(seconds)
			.toString();

		if (null != DetailViewActivity.durationText)
		    DetailViewActivity.durationText.setText(totaltime);
		// Once currentChunk passes chunkCount, the download counts as finished, so the status text
		// is cleared.
		if (AppState.currentChunk > AppState.chunkCount) {
		    if (null != DetailViewActivity.downloadingText)
			DetailViewActivity.downloadingText.setText("");
		    AppState.hasUnsavedChanges = true;
		}
		// This check runs after the completion check, so an error message replaces text that was
		// cleared just above.
		if (GraphDataLoader.errorFlag) {
		    if (null != DetailViewActivity.downloadingText)
			DetailViewActivity.downloadingText
				.setText(R.string.downloading_data_error);
		    AppState.hasUnsavedChanges = true;
		}

		final String date = AppUtils.formatDate(ChartState
			.getStartDate());

		// dateText is written without a null check; if it is null, the inner catch absorbs the
		// exception.
		if (null != date)
		    DetailViewActivity.dateText.setText(date);

	    } catch (Exception e) {
		e.getMessage();
	    }
	} catch (Exception e) {
	    final String info = "" + e;
	}
    }
}
