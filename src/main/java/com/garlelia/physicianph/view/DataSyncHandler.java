package com.garlelia.physicianph.view;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;
import com.garlelia.physicianph.R;
import com.garlelia.physicianph.model.AppState;

/**
 * Handler that reacts when a graph download step finishes, dismissing the progress dialog and
 * deciding whether to run the next step, restart, or show an error.
 */
final class DataSyncHandler extends Handler {
    final GraphDataLoader activity;

    DataSyncHandler(final GraphDataLoader ctx) {
        this.activity = ctx;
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
	    	// Dismissing can throw if the window is already gone; that failure is swallowed so the
	    	// result handling below still runs.
	    	if (null != this.activity.progressDialog
			&& this.activity.progressDialog.isShowing())
		    this.activity.progressDialog.dismiss();
	    } catch (Exception e) {
	    	/*do nothing*/
	    }

	    // This branch shows the session dialog and stops here, so no download step is chained.
	    if (AppState.sessionExpired) {
		this.activity.showDialog(R.string.dialog_session_exipred);
		GraphDataLoader.errorFlag = true;
		activity.refreshView();
	    } else if (AppState.selectedMonitoringId != AppState.selectedSessionId) {
		activity.startLoading(this.activity.context, 1);
	    } else {
		// downloadResult 1 means success; any other value is treated as failure, and a nonzero
		// failure value is used as a dialog id.
		if (GraphDataLoader.downloadMode == 1
			&& GraphDataLoader.downloadResult == 1) {

		    /*
		     * First download step finished - start the second one.
		     */
		    activity.startLoading(this.activity.context, 2);
		} else if (GraphDataLoader.downloadMode == 1
			&& GraphDataLoader.downloadResult != 1) {

		    // A failed first step resets the patient and tab indexes to 0 and marks state as
		    // changed.
		    AppState.currentChunk = 0;
		    AppState.chunkCount = 0;
		    AppState.hasUnsavedChanges = true;
		    if (GraphDataLoader.downloadResult != 0)
			activity.showDialog(GraphDataLoader.downloadResult);
		    GraphDataLoader.errorFlag = true;
		    if (null != DetailViewActivity.downloadingText)
			DetailViewActivity.downloadingText
				.setText(R.string.downloading_data_error);
		} else if (GraphDataLoader.downloadMode == 2
			&& GraphDataLoader.downloadResult != 1) {
		    // A failed second step only shows a toast, without a dialog or index reset.
		    Toast.makeText(this.activity.context,
			    R.string.dialog_error_graphdownload,
			    Toast.LENGTH_SHORT).show();
		    GraphDataLoader.errorFlag = true;
		    if (null != DetailViewActivity.downloadingText)
			DetailViewActivity.downloadingText
				.setText(R.string.downloading_data_error);

		}
		// Runs for every step outcome, so the view redraws even after starting step 2.
		activity.refreshView();
	    }
	} catch (Exception e) {
	    final String info = "" + e;
	}
    }
}
