/*
 * Reacts to the end of each graph download step run by GraphDataLoader, deciding what happens next
 * from shared static state. After closing the progress dialog, it first checks for session expiry,
 * which flags an error. Next, a changed monitoring selection restarts loading at step 1. Otherwise
 * downloadMode and downloadResult decide the outcome: a step 1 success starts step 2, a step 1
 * failure resets the chunk counters, and a step 2 failure shows a toast. refreshView runs in every
 * branch except the restart.
 */
package com.garlelia.physicianph.view;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;
import com.garlelia.physicianph.R;
import com.garlelia.physicianph.model.AppState;

final class DataSyncHandler extends Handler {
    final GraphDataLoader loader;

    DataSyncHandler(final GraphDataLoader loader) {
        this.loader = loader;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.Handler#handleMessage(android.os.Message)
     */
    @Override
    public final void handleMessage(final Message msg) {
	try {
	    try {
	    	// The dismissal has its own try, so a failure while closing the dialog does not stop
	    	// the result from being handled.
	    	if (null != this.loader.progressDialog
			&& this.loader.progressDialog.isShowing())
		    this.loader.progressDialog.dismiss();
	    } catch (Exception e) {
	    	/*do nothing*/
	    }

	    // Expiry is tested first, before the selection check, so even a mismatched selection shows
	    // the expired dialog instead of reloading.
	    if (AppState.sessionExpired) {
		this.loader.showDialog(R.string.dialog_session_exipred);
		GraphDataLoader.errorFlag = true;
		loader.refreshView();
	    } else if (AppState.selectedMonitoringId != AppState.selectedSessionId) {
		// The result belongs to an earlier selection, so it is discarded and step 1 runs again
		// without a refresh.
		loader.startLoading(this.loader.context, 1);
	    } else {
		// downloadResult 1 means success. In step 1, a result of 0 fails without a dialog, while
		// any other failing value is shown as a dialog id. A step 2 success only reaches
		// refreshView.
		if (GraphDataLoader.downloadMode == 1
			&& GraphDataLoader.downloadResult == 1) {

		    /*
		     * First download step finished - start the second one.
		     */
		    loader.startLoading(this.loader.context, 2);
		} else if (GraphDataLoader.downloadMode == 1
			&& GraphDataLoader.downloadResult != 1) {

		    // Zeroing both chunk counters and raising hasUnsavedChanges marks the session for a
		    // fresh download.
		    AppState.currentChunk = 0;
		    AppState.chunkCount = 0;
		    AppState.hasUnsavedChanges = true;
		    if (GraphDataLoader.downloadResult != 0)
			loader.showDialog(GraphDataLoader.downloadResult);
		    GraphDataLoader.errorFlag = true;
		    // downloadingText is static and can be null when no detail view has set it, so each
		    // write is guarded.
		    if (null != DetailViewActivity.downloadingText)
			DetailViewActivity.downloadingText
				.setText(R.string.downloading_data_error);
		} else if (GraphDataLoader.downloadMode == 2
			&& GraphDataLoader.downloadResult != 1) {
		    Toast.makeText(this.loader.context,
			    R.string.dialog_error_graphdownload,
			    Toast.LENGTH_SHORT).show();
		    GraphDataLoader.errorFlag = true;
		    if (null != DetailViewActivity.downloadingText)
			DetailViewActivity.downloadingText
				.setText(R.string.downloading_data_error);

		}
		// Runs after every branch inside this else, including the one that just started step 2.
		loader.refreshView();
	    }
	} catch (Exception e) {
	    // Any exception ends the handling quietly; the text built from it goes nowhere.
	    final String info = "" + e;
	}
    }
}
