/*
 * Downloads a patient's monitoring session from the web service and feeds it into the shared
 * ChartState that BPGraphView draws. startLoading checks connectivity, records the mode and starts
 * a single worker thread running run(). Mode 1 fetches the first chunk and the event list, resets
 * the chart and loads samples and annotations. Mode 2 fetches the remaining chunks one by one up
 * to AppState.chunkCount. Samples arrive as hex text that hexToInts turns into 16-bit values, and
 * event groups become markers through applyAnnotations. After each pass the worker posts a redraw
 * to the view's thread and messages uiHandler; dialog buttons come back through onResult.
 */
package com.garlelia.physicianph.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.garlelia.physicianph.R;
import com.garlelia.physicianph.model.AppState;
import com.garlelia.physicianph.model.ChartState;
import com.garlelia.physicianph.model.MonitoringEvent;
import com.garlelia.physicianph.model.PatientDataRequest;
import com.garlelia.physicianph.model.SessionEventRequest;
import com.garlelia.physicianph.model.MonitorDataRequest;
import com.garlelia.physicianph.model.StatusInfo;
import com.garlelia.physicianph.service.EventListHandler;
import com.garlelia.physicianph.service.PatientDataHandler;
import com.garlelia.physicianph.service.WebserviceRequests;
import com.garlelia.physicianph.util.AppUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public final class GraphDataLoader implements PatientSelectionListener, DialogResultListener, Runnable {
    /**
     * Mode the worker runs next: 1 downloads the first chunk and event list, and 2 fetches the
     * remaining chunks. startLoading may raise a 2 to 1.
     */
    static int downloadMode = 0;
    /**
     * Set in the constructor; the chunk loop in run stops when it is false.
     */
    private static boolean isReady = false;
    public static boolean errorFlag = false;
    /**
     * Result of the latest request: 1 for success, 0 for none yet or an exception, otherwise a
     * string resource id for an error dialog. It is volatile because the worker thread writes it.
     */
    static volatile int downloadResult = 0;
    static String pendingKey = "";
    private static String fileSuffix = ".GPH";
    /**
     * Shown by startLoading for mode 1 downloads.
     */
    ProgressDialog progressDialog;
    /**
     * startLoading leaves a live worker alone, so only one download thread runs at a time.
     */
    private Thread worker;
    private float progressValue = 0.0f;
    private boolean active = true;
    /**
     * Receives the empty message that run sends when a download pass ends or fails.
     */
    private final Handler uiHandler = new DataSyncHandler(this);
    final BPGraphView graphView;
    final Context context;

    /**
     * When AppState.lastEventIndex is 1, the view is rebuilt from the data already held by
     * PatientDataHandler and EventListHandler, and then a mode 2 load fetches the rest.
     * Incrementing lastEventIndex keeps this branch from running again while the value stays above
     * 1.
     */
    public GraphDataLoader(BPGraphView view) {
        graphView = view;
        context = graphView.getContext();
        isReady = true;
        if (AppState.lastEventIndex == 1) {
            resetState();
            graphView.resetScroll();
            loadMonitoringData();
            applyAnnotations();
            AppState.lastEventIndex++;
            startLoading(context, 2);
        }
        refreshView();
    }

    /**
     * Returns 0 past the end, so channels shorter than FHR are padded with zeros; for example,
     * data of length 3 read at idx 5 gives 0.
     */
    private static int valueAt(int[] data, int idx) {
        return idx < data.length ? data[idx] : 0;
    }

    /**
     * Only the session expired dialog gets this loader as its button callback, so onResult sees
     * its buttons; other dialogs are built without a callback.
     */
    void showDialog(int resId) {
        AlertDialogBuilder builder = new AlertDialogBuilder(context, resId);
        Dialog dialog;
        switch (resId) {
            case R.string.dialog_session_exipred:
                dialog = builder.createWithCallback(this);
                break;
            default:
                dialog = builder.create();
        }
        dialog.show();
    }

    /**
     * Decodes two hex characters per byte, then reads consecutive byte pairs as big-endian signed
     * 16-bit values, which is ByteBuffer's default order. For example, "00FF0100" gives bytes 00
     * FF 01 00 and the values 255 and 256, while "FFFF" gives -1. With six characters the third
     * byte is left out of the count, and an odd number of characters makes charAt throw.
     */
    private static int[] hexToInts(String hex) {
        int len = hex.length();
        byte[] bytes = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            bytes[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4)
                    + Character.digit(hex.charAt(i + 1), 16));
        }
        ByteBuffer buf = ByteBuffer.wrap(bytes);
        int count = bytes.length / 2;
        int[] result = new int[count];
        for (int i = 0; i < count; i++) {
            result[i] = buf.getShort();
        }
        return result;
    }

    /**
     * Appends the last monitor data response to ChartState, one sample per FHR value. An exception
     * stops the appending where it happened and skips the refresh.
     */
    private void loadMonitoringData() {
        try {
            MonitorDataRequest history = PatientDataHandler.getMonitorData();
            int[] fhrData = hexToInts(history.getFhr());
            int[] mhrData = hexToInts(history.getMhr());
            int[] mmrData = hexToInts(history.getMmr());
            int[] tocoData = hexToInts(history.getToco());
            int fhrCount = fhrData.length;
            int mhrCount = mhrData.length;
            int mmrCount = mmrData.length;
            int tocoCount = tocoData.length;
            String logMsg = " count " + fhrCount + " " + mhrCount + " " + mmrCount + " "
                    + tocoCount;
            for (int i = 0; i < fhrCount; i++) {
                int fhr = valueAt(fhrData, i);
                int mhr = valueAt(mhrData, i);
                // MMR is narrowed to its low 8 bits, so 300 becomes 44.
                byte mmr = (byte) valueAt(mmrData, i);
                int toco = valueAt(tocoData, i);
                ChartState.addSample(fhr, mhr, mmr, toco);
            }
            refreshView();
        } catch (Exception e) {
            String msg = "exin append " + e.getMessage();
        }
    }

    /**
     * Rebuilds markers from the last event list response. Quality ranges are cleared before the
     * null check, so an empty response still removes the previous ones.
     */
    private static void applyAnnotations() {
        ArrayList groups = EventListHandler.getEventListData().getEvents();
        ChartState.clearQualityRanges();
        if (groups == null)
            return;
        int groupCount = groups.size();
        String countMsg = "numberofannotaitons" + groupCount;
        for (int i = 0; i < groupCount; i++) {
            MonitoringEvent group = (MonitoringEvent) groups.get(i);
            if (group == null)
                continue;
            String paramText = "";
            String xPosStr = "";
            String yPosStr = "";
            String alarmHigh = "";
            String alarmLow = "";
            String rangeFrom = "";
            String rangeTo = "";
            int alarmIndex = 0;
            // Each status info fills one field by its numeric id. When an id repeats the last
            // value wins, and ids not listed are ignored.
            ArrayList items = group.getStatusInfos();
            if (items != null) {
                int itemCount = items.size();
                for (int j = 0; j < itemCount; j++) {
                    StatusInfo item = (StatusInfo) items.get(j);
                    if (item == null)
                        continue;
                    String typeId = item.getId();
                    String idMsg = "statusid" + typeId;
                    int typeIdInt = AppUtils.parseIntSafe(typeId);
                    switch (typeIdInt) {
                        case 15017:
                            paramText = item.getData();
                            break;
                        case 15023:
                            xPosStr = item.getData();
                            break;
                        case 15039:
                            yPosStr = item.getData();
                            break;
                        case 15019:
                            alarmLow = item.getData();
                            break;
                        case 15018:
                            alarmHigh = item.getData();
                            break;
                        case 15002:
                            rangeFrom = item.getData();
                            break;
                        case 15003:
                            rangeTo = item.getData();
                            break;
                        case 15015:
                            item.getData();
                            // falls through and is handled like the alarm entries below
                        case 15040:
                        case 15041:
                        case 15042:
                        case 15043:
                        case 15044:
                        case 15045:
                            xPosStr = item.getData();
                            // Ids 15040 to 15045 map to alarm indexes 1 to 6, so 15042 gives 3.
                            // These ids also overwrite any x position taken from 15023.
                            alarmIndex = typeIdInt - 15040 + 1;
                            break;
                    }
                }
            }
            String logMsg = "param_msg" + paramText + "param_Xpos" + xPosStr + "param_Ypos" + yPosStr
                    + " eventdata.getEventType" + group.getEventType() + "  ";
            // The event type picks the marker: 30000 a text label at x,y, 30005 a warning, 30012
            // an alarm with alarmIndex, 30007 the alarm limits and 30001 a quality range. Other
            // types add nothing.
            if (group.getEventType().equalsIgnoreCase("30000")) {
                int xPos = AppUtils.parseIntSafe(xPosStr);
                int yPos = AppUtils.parseIntSafe(yPosStr);
                String annotMsg = "adding Annotation" + paramText + "position" + xPos;
                ChartState.addLabelMarker(xPos, yPos, paramText);
            } else if (group.getEventType().equalsIgnoreCase("30005")) {
                int xPos = AppUtils.parseIntSafe(xPosStr);
                ChartState.addWarningMarker(xPos);
            } else if (group.getEventType().equalsIgnoreCase("30012")) {
                int xPos = AppUtils.parseIntSafe(xPosStr);
                ChartState.addAlarmMarker(xPos, alarmIndex);
            } else if (group.getEventType().equalsIgnoreCase("30007")) {
                ChartState.setAlarmLimits(alarmHigh, alarmLow);
            } else if (group.getEventType().equalsIgnoreCase("30001")) {
                ChartState.addQualityRange(xPosStr, rangeFrom, rangeTo);
            }
        }
    }

    /**
     * Empties ChartState, the log and the view's baseline so a newly loaded session starts from no
     * samples.
     */
    private static void resetState() {
        ChartState.resetAll();
        ChartState.resetSampleCount();
        pendingKey = "";
        AppState.isSyncing = false;
        MedicalGraphView.baseline = null;
        MedicalGraphView.baselineCount = 0;
        ChartState.logEntries.clear();
    }

    /**
     * Sends the session request only when no result is stored yet; startLoading sets
     * downloadResult to 0 first. A request result of 1 is then checked against the parsed service
     * code, and a code other than "1" turns it into the patient data error id. Any exception
     * resets the result to 0.
     */
    private static int downloadPatientHistory() {
        try {
            if (downloadResult == 0) {
                downloadResult = WebserviceRequests.requestPatientSession(AppState.currentPatientId,
                        AppState.selectedMonitoringId, String.valueOf(AppState.currentChunk),
                        AppState.lastRecordId);
            }
            if (downloadResult == 1) {
                PatientDataRequest patientData = PatientDataHandler.getPatientData();
                if (patientData.getServiceCode().equalsIgnoreCase("1")) {
                    downloadResult = 1;
                } else {
                    String msg = "--Patient Details download Failed--1" + patientData.getServiceCode();
                    downloadResult = R.string.dialog_patientdata_error;
                }
            }
        } catch (Exception e) {
            downloadResult = 0;
            String msg = "Err in statePatientHistoryDataDownload :" + e;
        }
        return downloadResult;
    }

    /**
     * Returns 1 only when both the request and the parsed service code report 1. Every failure,
     * including an exception, yields the event list error id.
     */
    private static int downloadPatientStatus() {
        int result = 1;
        try {
            int code = WebserviceRequests.requestEvents(AppState.currentPatientId,
                    AppState.selectedMonitoringId);
            if (code == 1) {
                SessionEventRequest eventData = EventListHandler.getEventListData();
                if (!eventData.getServiceCode().equalsIgnoreCase("1")) {
                    String msg = "-- PatientStatusInfos download Failed--1"
                            + eventData.getServiceCode();
                    result = R.string.dialog_eventlist_dl_error;
                }
            } else {
                result = R.string.dialog_eventlist_dl_error;
            }
        } catch (Exception e) {
            String msg = "Err in PatientStatusInfos Download :" + e;
            result = R.string.dialog_eventlist_dl_error;
        }
        return result;
    }

    /**
     * Posts to the view's message queue, so the worker thread can call it; the drawing work
     * happens in SessionTimerTask.
     */
    public final void refreshView() {
        graphView.post(new SessionTimerTask(this));
    }

    @Override
    public final void onResult(int buttonId, int contextId) {
        switch (contextId) {
            case R.string.dialog_session_exipred:
                if (buttonId == R.id.bt_ok) {
                    Intent intent = new Intent(DetailViewActivity.instance, LoginActivity.class);
                    DetailViewActivity.instance.startActivity(intent);
                    DetailViewActivity.instance.finish();
                }
                break;
            case R.string.dialog_exit_str:
                if (buttonId == R.id.bt_ok) {
                    DetailViewActivity.instance.finish();
                }
                break;
        }
    }

    /**
     * When offline it shows the out-of-range dialog and starts nothing. Otherwise it records the
     * mode, clears downloadResult so downloadPatientHistory sends a new request, and starts a
     * worker only if none is alive.
     */
    public final void startLoading(Context ctx, int mode) {

        String msg = "---MedicalGraphController start thread()--" + mode;
        try {

            if (AppUtils.isOnline(ctx)) {

                downloadMode = mode;
                downloadResult = 0;

                if (downloadMode == 1) {
                    progressDialog = ProgressDialog
                            .show(ctx, "", ctx.getText(R.string.please_wait_few_second), true);
                }

                if (worker == null || !worker.isAlive()) {
                    // Mode 1 adopts the newly selected session and its chunk count before the
                    // worker reads them.
                    if (downloadMode == 1) {
                        AppState.selectedMonitoringId = AppState.selectedSessionId;
                        AppState.chunkCount = AppState.selectedSessionChunks;
                    } else if (downloadMode == 2) {
                        // A mode 2 request for a session other than the loaded one becomes a full
                        // mode 1 download with its own progress dialog.
                        if (AppState.selectedMonitoringId != AppState.selectedSessionId) {
                            downloadMode = 1;
                            progressDialog = ProgressDialog
                                    .show(ctx, "", ctx.getText(R.string.please_wait_few_second),
                                            true);
                            AppState.selectedMonitoringId = AppState.selectedSessionId;
                            AppState.chunkCount = AppState.selectedSessionChunks;
                        }
                    }

                    worker = new Thread(this);
                    worker.start();
                }
            } else {
                showDialog(R.string.dialog_not_in_range_str);
            }
        } catch (Exception e) {
            msg = "Err in PatientListActivity startDetailActivity(): " + e;

        }
    }

    @Override
    public final void selectPatient(String sessionId, String visitNo, String endDate) {
        AppState.selectedSessionId = sessionId;
        AppState.selectedSessionChunks = AppUtils.parseIntSafe(visitNo);
        ChartState.setEndDate(endDate);
        DetailViewActivity.downloadingText.setText(R.string.downloading_data);
        startLoading(context, 1);
        errorFlag = false;
    }

    @Override
    public final void run() {
        try {
            switch (downloadMode) {

                // Mode 1 requests chunk 1, resets the chart, scroll and zoom, and draws whatever
                // PatientDataHandler holds. Only on success are the start date, event list and
                // annotations fetched. currentChunk ends at 2, ready for a mode 2 pass.
                case 1:
                    AppState.hasUnsavedChanges = false;
                    AppState.currentChunk = 1;
                    downloadResult = downloadPatientHistory();
                    resetState();
                    graphView.resetScroll();
                    graphView.resetZoom();
                    loadMonitoringData();
                    refreshView();
                    if (downloadResult == 1) {
                        MonitorDataRequest historyData = PatientDataHandler.getMonitorData();
                        ChartState.setStartDate(historyData.getDataRecDate());
                        // From here downloadResult holds the event list result, so the handler
                        // sees an event download failure even though the history succeeded.
                        downloadResult = downloadPatientStatus();
                        applyAnnotations();
                    }
                    AppState.currentChunk++;
                    break;

                case 2:
                    // Fetches chunks up to chunkCount. It stops on a failed request, when not
                    // ready, when the session expired flag is set, or when the user picks another
                    // session mid-loop.
                    while (AppState.currentChunk <= AppState.chunkCount
                            && AppState.currentChunk > 0) {
                        String countMsg = "fetching monitoring_count" + AppState.currentChunk;
                        downloadResult = 0;
                        int result = WebserviceRequests
                                .requestMonitoring(AppState.currentPatientId, AppState.selectedMonitoringId,
                                        String.valueOf(AppState.currentChunk),
                                        AppState.lastRecordId);
                        downloadResult = result;
                        if (result != 1)
                            break;
                        if (!isReady || AppState.sessionExpired)
                            break;
                        // currentChunk advances before the samples are appended, so a later mode 2
                        // pass resumes at the next chunk.
                        AppState.currentChunk++;
                        loadMonitoringData();
                        refreshView();
                        if (AppState.selectedMonitoringId != AppState.selectedSessionId)
                            break;
                    }
                    refreshView();
                    AppState.hasUnsavedChanges = true;
                    break;
            }
            refreshView();
            // uiHandler is messaged on both paths; in the catch path downloadResult is 0.
            uiHandler.sendEmptyMessage(0);
        } catch (Exception e) {
            String err = "" + e;
            downloadResult = 0;
            uiHandler.sendEmptyMessage(0);
        }
    }
}
