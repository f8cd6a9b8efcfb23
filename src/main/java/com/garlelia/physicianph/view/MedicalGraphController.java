/*
 * Drives the download and drawing of a patient's monitoring chart. selectPatient or the
 * constructor calls startThread, which sets the static mode and starts a worker thread running
 * run(). Mode 1 reloads the first chunk of a session and rebuilds the chart and its annotations,
 * and mode 2 fetches the remaining chunks one by one and appends their samples. Hex sample strings
 * are decoded by parseHexInts into ChartState, event lists become chart markers in
 * appendAnnotations, and each change is followed by requestRedraw. Progress is shared through
 * static fields here and in AppState and ChartState, and the handler receives message 0 when the
 * worker ends.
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

public final class MedicalGraphController implements PatientSelectionListener, DialogResultListener, Runnable {
    /**
     * 1 reloads the first chunk behind a progress dialog and 2 continues with later chunks; run()
     * reads it on the worker thread.
     */
    static int mode = 0;
    /**
     * 0 means no session request made yet and 1 a successful one; other values are request results
     * or string resource ids. It is volatile so that writes from the worker thread are visible to
     * other threads.
     */
    static volatile int historyState = 0;
    /**
     * Set by the constructor and cleared by stopThread; the mode-2 loop checks it before appending
     * each chunk.
     */
    private static boolean running = false;
    public static boolean loading = false;
    private float zoomLevel = 0.0f;
    static String statusText = "";
    private static String graphFileExtension = ".GPH";
    private Thread worker;
    private boolean active = true;
    private final Handler handler = new DownloadHandler(this);
    ProgressDialog progressDialog;
    final Context context;
    final MedicalGraphView graphView;


    public MedicalGraphController(MedicalGraphView graphView) {
        this.graphView = graphView;
        this.context = graphView.getContext();
        running = true;
        // Only when currentChunk is 1 does construction rebuild the chart from the data currently
        // held by PatientDataHandler and EventListHandler, move currentChunk to 2 and start mode 2
        // for the remaining chunks; any other value just redraws.
        switch (AppState.currentChunk) {
            case 1:
                resetState();
                graphView.resetScroll();
                appendResults();
                appendAnnotations();
                AppState.currentChunk++;
                startThread(this.context, 2);
        }
        requestRedraw();
    }

    private static int valueAt(int[] array, int index) {
        // Shorter arrays are padded with 0: with four fhr values and two toco values, indices 2
        // and 3 get a toco of 0.
        if (index < array.length) {
            return array[index];
        }
        return 0;
    }

    void showDialog(int code) {
        Dialog dialog;
        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(context, code);

        // Only the session-expired dialog is built with this controller as its callback, so only
        // its button reaches onResult.
        switch (code) {
            case R.string.dialog_session_exipred:
                dialog = dialogBuilder.createWithCallback(this);
                break;

            default:
                dialog = dialogBuilder.create();
        }
        dialog.show();
    }

    // Decodes a hex string into big-endian signed 16-bit values.
    private static int[] parseHexInts(String hexString) {
        // Two hex digits make one byte and two bytes make one short, so "00FF" gives 255 and
        // "FFFF" gives -1. An odd-length string throws at its last digit pair, and a trailing odd
        // byte is dropped: six digits give three bytes, which give one value.
        int i;
        int length = hexString.length();
        byte[] dataBytes = new byte[(length / 2)];
        for (int charIndex = 0; charIndex < length; charIndex += 2) {
            dataBytes[charIndex / 2] = (byte) ((Character.digit(hexString.charAt(charIndex), 16) << 4) + Character.digit(hexString.charAt(charIndex + 1), 16));
        }
        ByteBuffer buffer = ByteBuffer.wrap(dataBytes);
        int[] result = new int[(dataBytes.length / 2)];
        for (i = 0; i < result.length; i++) {
            result[i] = buffer.getShort();
        }
        return result;
    }

    public static int fetchPatientStatus() {
        try {
            // Returns 1 only when the request reports 1 and the event list's service code is "1"
            // (case ignored); every other outcome, exceptions included, returns the
            // dialog_eventlist_dl_error id.
            int requestResult = WebserviceRequests.requestEvents(AppState.currentPatientId, AppState.selectedMonitoringId);
            if (requestResult == 1) {
                SessionEventRequest eventData = EventListHandler.getEventListData();
                String serviceCode = eventData.getServiceCode();
                if (serviceCode.equalsIgnoreCase("1")) {
                    return 1;
                }
                return R.string.dialog_eventlist_dl_error;
            }
            return R.string.dialog_eventlist_dl_error;
        } catch (Exception e) {
            return R.string.dialog_eventlist_dl_error;
        }
    }

    private void appendResults() {
        try {
            MonitorDataRequest monitorData = PatientDataHandler.getMonitorData();
            int[] fhrAlt = parseHexInts(monitorData.getFhr());
            int[] mhr = parseHexInts(monitorData.getMhr());
            int[] mmr = parseHexInts(monitorData.getMmr());
            int[] toco = parseHexInts(monitorData.getToco());
            // The fhr channel sets the sample count, shorter channels are padded by valueAt, and
            // mmr is narrowed to a byte, so 300 becomes 44. An exception, for example from a
            // missing channel string, ends the method silently and keeps the samples already
            // added.
            int count = fhrAlt.length;
            int i = 0;
            while (i < count) {
                ChartState.addSample(valueAt(fhrAlt, i), valueAt(mhr, i), (byte) valueAt(mmr, i), valueAt(toco, i));
                i++;
            }
            requestRedraw();
        } catch (Exception e) {
        }
    }

    private static void appendAnnotations() {
        // Clears quality ranges first, so repeated calls do not keep old ranges; events of a type
        // not matched below add nothing.
        SessionEventRequest eventdata = EventListHandler.getEventListData();
        ArrayList groups = eventdata.getEvents();
        ChartState.clearQualityRanges();
        if (groups != null) {
            String param_Xpos;
            String param_Ypos;
            String param_msg;
            String param_CAlow;
            String param_CAhigh;
            int alarmNumber;
            String param_qualStart;
            String param_qualEnd;
            int groupCount = groups.size();
            for (int groupIndex = 0; groupIndex < groupCount; groupIndex++) {
                MonitoringEvent annotation = (MonitoringEvent) groups.get(groupIndex);
                if (annotation != null) {
                    // Parameters are reset for each event so that values never carry over from one
                    // event to the next; within an event, a later status info with the same id
                    // overwrites an earlier one.
                    param_msg = "";
                    param_Xpos = "";
                    param_Ypos = "";
                    param_CAlow = "";
                    param_CAhigh = "";
                    param_qualStart = "";
                    param_qualEnd = "";
                    alarmNumber = 0;
                    ArrayList entries = annotation.getStatusInfos();
                    if (entries != null) {
                        int itemCount = entries.size();
                        for (int i = 0; i < itemCount; i++) {
                            StatusInfo userSession = (StatusInfo) entries.get(i);
                            if (userSession != null) {
                                String statusId = userSession.getId();
                                int statusCode = AppUtils.parseIntSafe(statusId);
                                switch (statusCode) {
                                    case 15002:
                                        param_qualStart = userSession.getData();
                                        break;
                                    case 15003:
                                        param_qualEnd = userSession.getData();
                                        break;
                                    case 15015:
                                        userSession.getData();
                                        alarmNumber = (statusCode - 15040) + 1;
                                        param_Xpos = userSession.getData();
                                        break;
                                    case 15017:
                                        param_msg = userSession.getData();
                                        break;
                                    case 15018:
                                        param_CAhigh = userSession.getData();
                                        break;
                                    case 15019:
                                        param_CAlow = userSession.getData();
                                        break;
                                    case 15023:
                                        param_Xpos = userSession.getData();
                                        break;
                                    case 15039:
                                        param_Ypos = userSession.getData();
                                        break;
                                    case 15040:
                                    case 15041:
                                    case 15042:
                                    case 15043:
                                    case 15044:
                                    case 15045:
                                        // Ids 15040 to 15045 give alarm numbers 1 to 6 (15042
                                        // gives 3), and their data becomes the marker's x
                                        // position.
                                        alarmNumber = (statusCode - 15040) + 1;
                                        param_Xpos = userSession.getData();
                                        break;
                                    case 15054:
                                        // Integer division turns data "40" into 10. Unlike
                                        // parseIntSafe, Integer.parseInt throws on non-numeric
                                        // data, and that exception leaves this method.
                                        ChartState.samplingFactor = Integer.parseInt(userSession.getData()) / 4;
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                    //Read the type of Annotation and do action
                    if (annotation.getEventType().equalsIgnoreCase("30000")) {
                        // Text request
                        int marker_X = AppUtils.parseIntSafe(param_Xpos);
                        int marker_Y = AppUtils.parseIntSafe(param_Ypos);
                        ChartState.addLabelMarker(marker_X, marker_Y, param_msg);
                    } else if (annotation.getEventType().equalsIgnoreCase("30005")) {
                        // Alert Request
                        int showalarm_X = AppUtils.parseIntSafe(param_Xpos);
                        ChartState.addWarningMarker(showalarm_X);
                    } else if (annotation.getEventType().equalsIgnoreCase("30012")) {
                        // Alarm Request
                        int showalarm_alarmNo = alarmNumber;
                        int showalarm_maker = AppUtils.parseIntSafe(param_Xpos);
                        ChartState.addAlarmMarker(showalarm_maker, showalarm_alarmNo);
                    } else if (annotation.getEventType().equalsIgnoreCase("30007")) {
                        // Change Alarm Limit Request
                        ChartState.setAlarmLimits(param_CAlow, param_CAhigh);
                    } else if (annotation.getEventType().equalsIgnoreCase("30001")) {
                        // Quality Request
                        ChartState.addQualityRange(param_Xpos, param_qualStart, param_qualEnd);
                    }
                }
            }
        }
    }

    private static void resetState() {
        // Clears everything the chart draws from, so a new session's samples and annotations don't
        // mix with the previous session's.
        ChartState.resetAll();
        ChartState.resetSampleCount();
        statusText = "";
        AppState.isSyncing = false;
        MedicalGraphView.baseline = null;
        MedicalGraphView.baselineCount = 0;
        ChartState.logEntries.clear();
    }

    private static int downloadPatientHistory() {
        try {
            String count = String.valueOf(AppState.currentChunk);
            // The session request is sent only while historyState is 0, which startThread sets; a
            // non-zero state goes straight to checking the stored result.
            if (historyState == 0) {
                historyState = WebserviceRequests.requestPatientSession(AppState.currentPatientId, AppState.selectedMonitoringId, count, AppState.lastRecordId);
            }
            // Returns 1 for service code "1" and the dialog_patientdata_error id for any other
            // code. It returns the raw request result when that is neither 0 nor 1, and 0 after an
            // exception.
            if (historyState == 1) {
                PatientDataRequest patientData = PatientDataHandler.getPatientData();
                String serviceCode = patientData.getServiceCode();

                if (serviceCode.equalsIgnoreCase("1")) {
                    return 1;
                }
                return R.string.dialog_patientdata_error;
            }
        } catch (Exception e) {
            historyState = 0;
        }
        return historyState;
    }

    public final void requestRedraw() {
        // View.post runs the TimerUpdater on the view's UI thread, so the worker thread can call
        // this after changing ChartState.
        graphView.post(new TimerUpdater(this));
    }

    @Override
    public final void onResult(int result, int code) {
        Intent intent;
        // Only OK acts. On the session-expired dialog it opens LoginActivity and finishes
        // DetailViewActivity.instance; on the exit dialog it just finishes that activity.
        switch (code) {
            case R.string.dialog_session_exipred:
                switch (result) {
                    case R.id.bt_ok:
                        intent = new Intent(DetailViewActivity.instance, LoginActivity.class);
                        DetailViewActivity.instance.startActivity(intent);
                        DetailViewActivity.instance.finish();
                        break;
                }
                break;
            case R.string.dialog_exit_str:
                switch (result) {
                    case R.id.bt_ok:
                        DetailViewActivity.instance.finish();
                        break;
                }
                break;

            default:
                break;
        }
    }

    public final void startThread(Context appContext, int requestState) {
        try {
            if (AppUtils.isOnline(appContext)) {
                // mode and historyState are overwritten even while a worker is still alive, in
                // which case no new thread is started.
                mode = requestState;
                historyState = 0;
                if (mode == 1) {
                    progressDialog = ProgressDialog.show(appContext, "", appContext.getText(R.string.please_wait_few_second), true);
                }
                if (worker == null || !worker.isAlive()) {
                    if (mode == 1) {
                        // Mode 1 makes the selected session the monitored one and takes its chunk
                        // count as the limit for mode 2.
                        AppState.selectedMonitoringId = AppState.selectedSessionId;
                        AppState.chunkCount = AppState.selectedSessionChunks;
                    }else if(mode ==2 && AppState.selectedMonitoringId != AppState.selectedSessionId)
                    {
                        // A mode-2 start after a different session was selected becomes a full
                        // mode-1 reload of that session, with the same dialog and id copying.
                        mode = 1;
                        progressDialog = ProgressDialog.show(appContext, "", appContext.getText(R.string.please_wait_few_second), true);
                        AppState.selectedMonitoringId = AppState.selectedSessionId;
                        AppState.chunkCount = AppState.selectedSessionChunks;
                    }
                    worker = new Thread(this);
                    worker.start();
                }
            } else {
                showDialog(R.string.dialog_not_in_range_str);
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public final void selectPatient(String sessionId, String visitNo, String endDate) {
        AppState.selectedSessionId = sessionId;
        // visitNo is parsed as the number of chunks that mode 2 will download.
        AppState.selectedSessionChunks = AppUtils.parseIntSafe(visitNo);
        ChartState.setEndDate(endDate);
        DetailViewActivity.downloadingText.setText(R.string.downloading_data);
        startThread(this.context, 1);
        loading = false;
    }

    public final void stopThread() {
        // Stops the mode-2 loop after its current chunk. The thread is not interrupted, and
        // clearing the reference lets the next startThread create a new worker.
        running = false;
        if (worker != null) {
            worker.isAlive();
            worker = null;
        }
    }

    @Override
    public final void run() {
        try {
            switch (mode) {
                case 1:
                    // Mode 1 downloads chunk 1 and rebuilds the chart from scratch; start date and
                    // annotations are added only on success, and currentChunk ends at 2 either
                    // way.
                    AppState.hasUnsavedChanges = false;
                    AppState.currentChunk = 1;
                    historyState = downloadPatientHistory();
                    resetState();
                    graphView.resetScroll();
                    graphView.resetZoom();
                    appendResults();
                    requestRedraw();
                    if (historyState == 1) {
                        MonitorDataRequest monitorData = PatientDataHandler.getMonitorData();
                        ChartState.setStartDate(monitorData.getDataRecDate());
                        fetchPatientStatus();
                        appendAnnotations();
                    }
                    AppState.currentChunk++;
                    break;
                case 2:
                    // Mode 2 fetches chunks from currentChunk up to chunkCount: with currentChunk
                    // 2 and chunkCount 3 it requests chunks 2 and 3 and exits at 4. It stops early
                    // on a failed request, a cleared running flag, an expired session or a newly
                    // selected session.
                    while (AppState.currentChunk <= AppState.chunkCount && AppState.currentChunk > 0) {
                        historyState = 0;
                        historyState = WebserviceRequests.requestMonitoring(AppState.currentPatientId, AppState.selectedMonitoringId, String.valueOf(AppState.currentChunk), AppState.lastRecordId);
                        if (historyState != 1) {
                            break;
                        } else if (running && !AppState.sessionExpired) {
                            // Advanced before appending, so a later mode-2 run resumes at the
                            // following chunk.
                            AppState.currentChunk++;
                            appendResults();
                            requestRedraw();
                            if (AppState.selectedMonitoringId != AppState.selectedSessionId) {
                                break;
                            }
                        } else {
                            break;
                        }
                    }

                        requestRedraw();
                        // Set true after every mode-2 pass, while mode 1 clears it at its start.
                        AppState.hasUnsavedChanges = true;
                        break;
                }
            requestRedraw();
            handler.sendEmptyMessage(0);
        } catch (Exception e) {
            // The handler gets message 0 on the exception path as well, after historyState is
            // reset to 0.
            historyState = 0;
            handler.sendEmptyMessage(0);
        }
    }
}
