/*
 * Drives the patient graph's data loading. A background thread (run) downloads session history and
 * events (mode 1) or pages through monitoring chunks (mode 2). It decodes each hex payload into
 * chart samples and annotations in the static ChartState, then messages DownloadResultHandler on
 * the main thread to chain or report the result. Progress flows through static fields shared with
 * the handler, ElapsedTimeUpdater and AppState, so only one download thread is started at a time.
 * UI work is always posted back through refreshDisplay.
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

public final class GraphDataController implements PatientSelectionListener, DialogResultListener, Runnable {

	public static boolean downloadFailed = false;
	/**
	 * 1 means history plus events, and 2 means chunk paging; run() reads it to pick its branch.
	 */
	static int 	downloadMode	= 0;
	/**
	 * 0 means not started or an exception, 1 means success, and any other value is a string
	 * resource id for an error dialog. It is volatile because the download thread writes it and
	 * the main thread reads it.
	 */
	static volatile int 	downloadState	= 0;
	static  String 		downloadTag		= "";
	ProgressDialog progressDialog;
	final GlucoseGraphView graphView;
	final Context context;
	private Thread downloadThread;

	/**
	 * Static, and set true by the constructor; the paging loop checks it before keeping each
	 * chunk.
	 */
	private static boolean controllerActive =false;
	private float zoomScale = 0.0F;
	private static String fileExtension = ".GPH";
	private boolean refreshEnabled = true;
	/**
	 * Handler() binds to the constructing thread's looper, so the controller must be built on a
	 * looper thread such as the main thread.
	 */
	private final Handler uiHandler = new DownloadResultHandler(this);


	public GraphDataController(GlucoseGraphView graphView) {
		this.graphView = graphView;
		context = this.graphView.getContext();
		controllerActive = true;

		// Only when lastEventIndex is 1: the already downloaded data is charted at once, and the
		// counter is bumped so later controllers skip this. Paging then continues in mode 2.
		if(AppState.lastEventIndex==1) {
			resetGraphState();
			this.graphView.resetScroll();
			appendGraphData();
			applyAnnotations();
			AppState.lastEventIndex++;
			startDownload(context, 2);
		}

		refreshDisplay();
	}

	// Returns the element at index, or 0 when the index is past the end
	private static int elementAt(final int[] elements, final int index) {
		return index < elements.length ? elements[index] : 0;
	}

	/**
	 * A session-expired dialog reports its button back to onResult; other ids get a plain dialog.
	 */
	void showDialog(int stringId) {
		AlertDialogBuilder builder = new AlertDialogBuilder(context, stringId);
		Dialog dialog;

		switch(stringId) {
		case R.string.dialog_session_exipred:
			dialog = builder.createWithCallback(this);
			break;

		default:
			dialog = builder.create();
			break;
		}

		dialog.show();
	}

	private void appendGraphData() {
		try {
			MonitorDataRequest monitorData = PatientDataHandler.getMonitorData();
			int[] fhrHexDecoded = parseHexShorts(monitorData.getFhr());
			int[] mhrHexDecoded = parseHexShorts(monitorData.getMhr());
			int[] mmrHexDecoded = parseHexShorts(monitorData.getMmr());
			int[] tocoHexDecoded = parseHexShorts(monitorData.getToco());

			// The FHR length sets the sample count. Shorter channels are padded with 0 by
			// elementAt, and extra entries in longer channels are dropped.
			final int count = fhrHexDecoded.length;

			final int mhrCount = mhrHexDecoded.length;
			final int mmrCount = mmrHexDecoded.length;
			final int tocoCount = tocoHexDecoded.length;

			String skipstr = " count "+count+" "+mhrCount+" "+mmrCount+" "+tocoCount;

			for (int i = 0; i < count; i++) {
				final int fhrValue = elementAt(fhrHexDecoded, i); //fhrvalue
				final int mhrValue = elementAt(mhrHexDecoded, i); //mhrvalue
				// The MMR value keeps only its low 8 bits, so 300 becomes 44.
				final byte mmrValue = (byte) elementAt(mmrHexDecoded, i); //mmr value
				final int tocoValue = elementAt(tocoHexDecoded, i);//toco value

				ChartState.addSample(fhrValue, mhrValue, mmrValue, tocoValue);

			}
			refreshDisplay();
		} catch(Exception ex) {
			String infoStr = "exin append "+ex.getMessage();
		}
	}

	//Create event annotations
	private static void applyAnnotations() {
		// Quality ranges are cleared first, so each call rebuilds them; other markers are only
		// added here.
		ArrayList 	groups 	= EventListHandler.getEventListData().getEvents();//events array
		ChartState.clearQualityRanges();

		if(groups!=null) //if there is no events,groups will be null
		{
			int groupCount =groups.size();
			String 	infoStr = "numberofannotaitons"+groupCount;
			for(int i=0;i<groupCount; i++){//for number of events
				// These fields are reset per event, so an event missing a status id gets an empty
				// string, not the previous event's value.
				String alarmHigh="";String alarmLow="";String xPosStr="";String yPosStr="";String paramText="";String lower="";String upper="";
				int alarmIndex = 0;

				MonitoringEvent group =(MonitoringEvent) groups.get(i); //get event groups
				if(group!=null)
				{
					ArrayList items = group.getStatusInfos();
					if(items!=null)
					{
						int  itemCount= items.size();
						for (int j = 0; j < itemCount; j++) {
							StatusInfo item =(StatusInfo) items.get(j);
							if(item!=null)
							{
								String typeId=item.getId();
								infoStr = "statusid"+typeId;
								int typeIdInt=  AppUtils.parseIntSafe(typeId);
								switch(typeIdInt){
								case 15002:
									lower=item.getData();
									break;
								case 15003:
									upper=item.getData();
									break;
								case 15017: //Message
									paramText=item.getData();
									break;
								case 15018:
									alarmHigh= item.getData();
									break;
								case 15019:
									alarmLow= item.getData();
									break;
								case 15023: //X axis
									xPosStr=item.getData();
									break;
								case 15039: //Y axis
									yPosStr=item.getData();
									break;
								// 15015 falls through to the alarm cases, so its alarmIndex comes
								// from the same formula: 15015 - 15040 + 1 = -24.
								case 15015:
									item.getData();
									// falls through to the alarm handling
								case 15040:
								case 15041:
								case 15042:
								case 15043:
								case 15044:
								case 15045:
									// alarm index relative to the first alarm id
									alarmIndex = typeIdInt-15040+1;
									xPosStr=item.getData();
									break;
								}
							}
						}
					}
					String infoStr1 = "param_msg"+paramText+"param_Xpos"+xPosStr+"param_Ypos"+yPosStr+" eventdata.getEventType"+group.getEventType()+"  ";

					// Event types not matched here add nothing to the chart.
					if(group.getEventType().equalsIgnoreCase("30000")) {
						int xPosition = AppUtils.parseIntSafe(xPosStr);
						int yPosition = AppUtils.parseIntSafe(yPosStr);
						String infoStr2 = "adding Annotation"+paramText+"position"+xPosition;
						ChartState.addLabelMarker(xPosition,yPosition,paramText);
					}
					else if(group.getEventType().equalsIgnoreCase("30005")){//for marker
						int xPos = AppUtils.parseIntSafe(xPosStr);
						ChartState.addWarningMarker(xPos);
					}
					else if(group.getEventType().equalsIgnoreCase("30012")){//for marker
						int xPos = AppUtils.parseIntSafe(xPosStr);
						ChartState.addAlarmMarker(xPos, alarmIndex);
					}
					else if(group.getEventType().equalsIgnoreCase("30007")){//for alarm limits

						ChartState.setAlarmLimits(alarmHigh,alarmLow);
					}
					else if(group.getEventType().equalsIgnoreCase("30001")){//for quality indicators
						ChartState.addQualityRange(xPosStr, lower, upper);
					}
				}
			}
		}
	}

	/**
	 * Turns each pair of hex digits into a byte, then each two bytes into a signed big-endian
	 * short (ByteBuffer's default order). For example, "00FF" gives 255 and "FFFE" gives -2. An
	 * odd string length makes charAt(i + 1) throw, and a trailing lone byte is ignored.
	 */
	private static int[] parseHexShorts( final String hex ) {
		final int len = hex.length();
		final byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			data[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4) + Character.digit(hex.charAt(i + 1), 16));
		}
		final ByteBuffer bb = ByteBuffer.wrap(data);
		final int count = data.length / 2;
		final int[] records = new int[count];
		for( int i = 0; i < count; i++) {
			records[i] = bb.getShort();
		}
		return records;
	}

	/**
	 * Empties every piece of chart state a previous session left behind, so a new history download
	 * starts from a blank graph.
	 */
	private static void resetGraphState()
	{
		ChartState.resetAll();
		ChartState.resetSampleCount();
		downloadTag = "";
		AppState.isSyncing = false;
		MedicalGraphView.baseline = null;
		MedicalGraphView.baselineCount = 0;
		ChartState.logEntries.clear();
	}

	/**
	 * Requests only when downloadState is still 0. The result becomes 1 if the service code is
	 * "1", the patient-data error string id otherwise, and 0 on any exception.
	 */
	private static int downloadPatientHistory() {
		try {
			if (downloadState == 0)
				downloadState =  WebserviceRequests.requestPatientSession(AppState.currentPatientId, AppState.selectedMonitoringId, AppState.currentChunk + "",AppState.lastRecordId);
			if (downloadState == 1)
			{
				PatientDataRequest  patientDataRequest =  PatientDataHandler.getPatientData();
				String 		statusCode	= 	patientDataRequest.getServiceCode();

				if(statusCode.equalsIgnoreCase("1")){
					downloadState = 1;

				}else{
					String infoStr = "--Patient Details download Failed--1"+patientDataRequest.getServiceCode();
					downloadState = R.string.dialog_patientdata_error;

				}
			}
		} catch (Exception ex) {

			downloadState = 0;
			String infoStr = "Err in statePatientHistoryDataDownload :"+ex;
		}

		return downloadState;
	}

	/**
	 * Returns 1 only when both the request and the service code report success; any failure,
	 * including an exception, returns the event-list error string id.
	 */
	private static int downloadPatientStatus(){//get annotations data for selected session
		int result = 1;
		try {
			result = WebserviceRequests.requestEvents(AppState.currentPatientId, AppState.selectedMonitoringId);
			if (result == 1)
			{
				SessionEventRequest  eventList =  EventListHandler.getEventListData();
				String 		statusCode	= 	eventList.getServiceCode();

				if(statusCode.equalsIgnoreCase("1")){
					result = 1;

				} else {
					String infoStr = "-- PatientStatusInfos download Failed--1"+eventList.getServiceCode();
					result = R.string.dialog_eventlist_dl_error;
				}
			} else {
				result = R.string.dialog_eventlist_dl_error;
			}

		} catch (Exception ex) {

			String infoStr = "Err in PatientStatusInfos Download :"+ex;
			return R.string.dialog_eventlist_dl_error;
		}

		return result;
	}

	/**
	 * Safe to call from the download thread, because the label and graph updates are posted to the
	 * view's UI thread.
	 */
	public  final void refreshDisplay() {
		graphView.post(new ElapsedTimeUpdater(this));
	}

	@Override
	public final void onResult(int result, int callerId) {
		switch(callerId) {
		case R.string.dialog_exit_str:
			if(result==R.id.bt_ok) { DetailViewActivity.instance.finish(); }
			break;

		case R.string.dialog_session_exipred:
			if(result==R.id.bt_ok) {
				Intent intent = new Intent(DetailViewActivity.instance, LoginActivity.class);
				DetailViewActivity.instance.startActivity(intent);
				DetailViewActivity.instance.finish();
			}

			break;
		}
	}

	/**
	 * Does nothing but show the out-of-range dialog when the device is offline.
	 */
	public final void startDownload(final Context context, int mode)
	{
		String TAG    = "---MedicalGraphController start thread()--";
		TAG = TAG+ mode;

		try
		{
			if(AppUtils.isOnline(context) == true) {
			// Mode and state are written before the alive check, so a thread that is still running
			// sees these new values.
			downloadMode = mode;
			downloadState = 0;
			if(downloadMode == 1) {
				progressDialog = ProgressDialog.show(context, "", context.getText(R.string.please_wait_few_second), true);
			}

			// A new thread starts only when none is running; otherwise the running thread carries
			// on with the updated mode.
			if(downloadThread == null || downloadThread.isAlive() == false) {
				if(downloadMode == 1)
				{
					// This commit of the selected session is what DownloadResultHandler later
					// compares against to detect a newer selection.
					AppState.selectedMonitoringId = AppState.selectedSessionId;
					AppState.chunkCount = AppState.selectedSessionChunks;
				}
				else if(downloadMode == 2) {
					//Handle situation when previous thread is still running
					//and user has selected new patient
					if(AppState.selectedMonitoringId != AppState.selectedSessionId) {
						downloadMode = 1;
						progressDialog = ProgressDialog.show(context, "", context.getText(R.string.please_wait_few_second), true);
						AppState.selectedMonitoringId = AppState.selectedSessionId;
						AppState.chunkCount = AppState.selectedSessionChunks;
					}
				}
				downloadThread = new Thread(this);
				downloadThread.start();
			}

		} else {

			showDialog(R.string.dialog_not_in_range_str);

		}


		}
		catch (Exception ex)
		{
			String infoStr = "Err in PatientListActivity startDetailActivity(): "+ex;
		}

	}

	@Override
	public final void selectPatient(String sessionId, String visitIndex, String sessionDate) {

		// selectedSessionChunks becomes the paging limit once startDownload copies it into
		// chunkCount.
		AppState.selectedSessionId = sessionId;
		AppState.selectedSessionChunks  = AppUtils.parseIntSafe(visitIndex);
		ChartState.setEndDate(sessionDate);
		DetailViewActivity.downloadingText.setText(R.string.downloading_data);
		startDownload(context, 1);

		// Clearing the flag lets ElapsedTimeUpdater stop showing the error text for the new
		// session.
		downloadFailed = false;
	}

	@Override
	public final void run() {
		String infoStr;
		try{
			switch (downloadMode) {
				case 1://Download history data and event data
					AppState.hasUnsavedChanges = false;
					// Chunk 1 is fetched with the history, and the increment at the end leaves
					// currentChunk at 2 for paging.
					AppState.currentChunk = 1;
					downloadState = downloadPatientHistory();
					resetGraphState();
					graphView.resetScroll();
					graphView.resetHourScale();
					appendGraphData();
					refreshDisplay();
					if(downloadState == 1) {
						// The start date, events and annotations are loaded only after the history
						// succeeds; downloadState then holds the event download's result.
						ChartState.setStartDate(PatientDataHandler.getMonitorData().getDataRecDate());
						downloadState = downloadPatientStatus();
						applyAnnotations(); 	//Create event annotations
					}
					AppState.currentChunk++;
					break;

				case 2://Download monitoring data
					// Pages from currentChunk up to chunkCount, one request per page.
					// Paging stops on the first failure, a logout, an inactive controller or a
					// session change.
					while((AppState.currentChunk <= AppState.chunkCount)&&(AppState.currentChunk> 0)){
						infoStr = "fetching monitoring_count"+AppState.currentChunk;

						downloadState = 0;
						downloadState = WebserviceRequests.requestMonitoring(AppState.currentPatientId, AppState.selectedMonitoringId, AppState.currentChunk + "",AppState.lastRecordId);
						if((downloadState == 1) && (controllerActive== true) && (AppState.sessionExpired == false)) {
							AppState.currentChunk++;
							appendGraphData();
							refreshDisplay();

							if(AppState.selectedMonitoringId != AppState.selectedSessionId) { break; }
						} else {
							break;
						}

					}
					refreshDisplay();
					AppState.hasUnsavedChanges = true;
					break;
			}

			refreshDisplay();
			// Wakes DownloadResultHandler on the main thread, where downloadMode and downloadState
			// decide what follows.
			uiHandler.sendEmptyMessage(0);

		} catch (Exception ex) {
			infoStr = ""+ex;
			// A state of 0 makes the handler treat mode 1 as a failure without a dialog, and mode
			// 2 as a failure with a toast.
			downloadState = 0;
			uiHandler.sendEmptyMessage(0);
		}
	}

}
