package com.garlelia.physicianph.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SearchView;
import android.widget.TextView;

import com.garlelia.physicianph.R;
import com.garlelia.physicianph.model.AppState;
import com.garlelia.physicianph.model.ChartState;
import com.garlelia.physicianph.model.PatientDataRequest;
import com.garlelia.physicianph.model.PatientPhotoRequest;
import com.garlelia.physicianph.model.MonitorDataRequest;
import com.garlelia.physicianph.service.FavouriteListHandler;
import com.garlelia.physicianph.service.PatientDataHandler;
import com.garlelia.physicianph.service.PatientListHandler;
import com.garlelia.physicianph.service.PatientPhotoHandler;
import com.garlelia.physicianph.service.WebserviceRequests;
import com.garlelia.physicianph.util.AppUtils;
import com.garlelia.physicianph.util.DbUtil;
import com.garlelia.physicianph.util.PatientDao;
import com.garlelia.physicianph.util.ThemeManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Patients are shown in a grid. The number of grid columns depends on the
 * screen width.
 */
public class PatientGridActivity extends BaseActivity implements View.OnClickListener,
		Runnable {
	public static PatientGridActivity instance;
	public static int currentTask = 0;
	public static int queuedTask = 0;
	public static int childLayoutWidth = 380;
	public static boolean isResumed = false;
	public static boolean allPatientsChecked = false;
	ProgressDialog progressDialog;
	Context context;
	private GridView patientGrid;
	private PatientGridAdapter patientAdapter;
	Button refreshButton;
	Button inactivePatientButton;
	Button activePatientButton;
	Thread dataThread;

	volatile int resultCode = 0;
	volatile int lastPhotoCode = 0;

	private final Handler uiHandler;

	private static final int[][] buttonResources = {
			{ R.id.b_criticality, R.drawable.criticallity_button,
					R.drawable.criticallity_button_s },
			{ R.id.b_patientname, R.drawable.patientname_button,
					R.drawable.patientname_button_s },
			{ R.id.b_hospital, R.drawable.hospital_button,
					R.drawable.hospital_button_s },
			{ R.id.b_condition, R.drawable.condition_button,
					R.drawable.condition_button_s },
			{ R.id.b_lastrecived, R.drawable.lastreceived_button,
					R.drawable.lastreceived_button_s },
			{ R.id.b_favorite, R.drawable.favorite_button,
					R.drawable.favorite_button_s } };

	private final float[] columnWeights = { 0.1f, 0.2f, 0.2f, 0.2f, 0.2f, 0.1f };
	private int sortColumn = 0;
	private boolean sortAscending = false;

	private int minLayoutWidth = 380;
	private final float columnSpacing = 20;

	private boolean initialized = false;

	private Timer refreshTimer;
	public static boolean skipInitialDelay = false;

	/** item of action bar options menu */
	Menu optionsMenu;

	/** current list mode, -1 until a mode is chosen */
	int listMode = -1;

	/** listMode value that specify if current patients are seen in the list */
	private static final int MODE_CURRENT_PATIENT = 1;

	/** listMode value that specify if old patient are the ones seen in the list */
	private static final int MODE_OLD_PATIENT = 0;

	static final int TASK_DOWNLOAD_PATIENT_DATA = 1;

	static final int TASK_UPLOAD_FAVORITES = 2;

	static final int TASK_DOWNLOAD_DETAILS = 3;

	static final int TASK_DOWNLOAD_PHOTOS = 4;

	public static void setPatientSelection(String patientId, String remark) {
		AppState.currentPatientId = patientId;
		AppState.pendingRemark = remark;
	}

	/**
	 * handles different button on patient list page
	 */
	private Button settingsButton;

	private Button exitButton;

	boolean menuOpen = false;
	View menuList;

	public static void updateFavorite(final String id, final boolean isFavorite) {
		try {
			String updateString = "update PATIENT_DETAILS set FAVORITE";
			if (isFavorite) {
				updateString = updateString + " = \"TRUE\"";
			} else {
				updateString = updateString + " = \"FALSE\"";
			}
			// Double quotes in the id are doubled so the value stays inside its SQL string
			// literal.
			updateString = updateString + " where _id =\""
					+ String.valueOf(id).replace("\"", "\"\"") + "\"";
			String txt = "updateString" + updateString;
			DbUtil.execute(updateString);

		} catch (Exception ex) {
			String err = "Ex" + ex.getMessage();
		}

	}

	private int downloadPatientData() {
		try {
			AppState.hasUnsavedChanges = false;
			// A resultCode of 0 means no summary has been requested yet in this run. A nonzero
			// value skips the request and its result is reused.
			if (resultCode == 0) {
				resultCode = WebserviceRequests.requestPatientDetails(AppState.currentPatientId);
			}

			if (resultCode == 1) {
				PatientDataRequest request = PatientDataHandler
						.getPatientData();

				if (request.getServiceCode().equalsIgnoreCase("1")) {
					resultCode = 1;
					MonitorDataRequest sessionRequest = PatientDataHandler
							.getMonitorData();

					AppState.chunkCount = AppUtils.parseIntSafe(sessionRequest.getRecordCount());

					AppState.currentChunk = 1;
					AppState.lastRecordId = sessionRequest.getLastRecordId();
					ChartState.setStartDate(sessionRequest.getDataRecDate());
					ChartState.setEndDate(sessionRequest.getSessionCreatedDate());
				} else {
					String err = "--Patient Details download Failed--1" + request.getServiceCode();
					// On failure resultCode holds a string resource id instead of 1, so callers
					// can show the matching message.
					resultCode = R.string.dialog_patientdata_error;
				}
			} else {
				resultCode = R.string.dialog_server_error_str;
			}

		} catch (Exception ex) {
			// Any exception resets resultCode to 0, which is neither success nor a message id.
			resultCode = 0;
			String err = "Err in statePatientDataDownload :" + ex;
		}
		return resultCode;
	}

	private int uploadFavorites() {
		try {
			Cursor cursor = DbUtil
					.query("select _id,FAVORITE from PATIENT_DETAILS where FAVORITE <> FAVORITEREAL");
			ArrayList<ArrayList<String>> favList = new ArrayList<ArrayList<String>>();
			cursor.moveToFirst();
			if (cursor.moveToFirst()) {
				do {
					String id = cursor.getString(cursor.getColumnIndex("_id"));
					String fav = cursor.getString(cursor.getColumnIndex("FAVORITE"));
					ArrayList<String> favInfo = new ArrayList<String>();
					favInfo.add(id);
					favInfo.add(fav);
					favList.add(favInfo);
					String txt = "cursor " + id + "  " + fav;
				} while (cursor.moveToNext());
			}
			cursor.close();

			// With nothing changed, no request is made and a "no change" message id is returned;
			// resultCode is left unchanged in this case.
			if (favList.isEmpty()) {
				return R.string.dialog_favpatients_nochange;
			} else {
				resultCode = WebserviceRequests.requestFavourites(favList);

				if (resultCode == 1) {
					if (FavouriteListHandler.getFavouriteList().getServiceCode()
							.equalsIgnoreCase("1")) {
						resultCode = 1;
						// Local rows are updated only after the server reports status "1", so a
						// failed upload leaves the rows still marked as changed and they are sent
						// again next time.
						for (int i = 0; i < favList.size(); i++) {
							List<String> current = favList.get(i);

							PatientDao.setFavorite(current.get(0), current.get(1));

						}

					} else {
						resultCode = R.string.dialog_favpatients_error;
					}

				}
			}

		} catch (Exception ex) {
			resultCode = 0;
			String err = "Err in stateFavoritePatientUpload :" + ex;
		}
		return resultCode;
	}

	private void openSettings() {
		if (AppState.loginUserId.equalsIgnoreCase("demo")) {

			showDialog(R.string.dialog_demo_feature);
		} else {
			Intent i = new Intent(context, ChangePasswordActivity.class);
			context.startActivity(i);
			finish();
		}
	}

	// READS ONLY THE LIST OF OLD PATIENTS(INACTIVE)
	private void showInactivePatients() {
		listMode = MODE_OLD_PATIENT;
		AppState.selectedTabPosition = 1;
		AppState.zoomLevel = 1;
		startDownloadTask(this, TASK_DOWNLOAD_DETAILS);
	}

	// READS THE LIST OF CURRENT PATIENTS(ACTIVE)

	private void showActivePatients() {
		listMode = MODE_CURRENT_PATIENT;
		AppState.selectedTabPosition = 0;
		AppState.zoomLevel = 1;
		startDownloadTask(this, TASK_DOWNLOAD_DETAILS);
	}

	/**
	 * Updates the visibility of the side menu on the UI thread.
	 */
	private void updateMenuVisibility() {
		if (menuList != null) {
			runOnUiThread(new PatientGridVisibilityUpdater(this));
		}
	}

	/**
	 * Reloads the patient list and refreshes the grid adapter with it.
	 */
	public final void refreshPatientGrid() {
		try {

			PatientListHandler.getPatientListData().clearPatientList();
			PatientListHandler.getPatientListData().savePatientList(
					sortColumn, sortAscending,AppState.searchQuery);

		} catch (Exception ex) {
			String msg = "ex :" + ex.getMessage();
		} finally {
			// Runs in finally, so the adapter is refreshed with whatever list is present even when
			// reloading it failed.
			patientAdapter.setItems(PatientListHandler.getPatientListData()
					.getFilteredPatients());
			patientAdapter.notifyDataSetInvalidated();
			patientAdapter.notifyDataSetChanged();

		}
	}

	/**
	 * starts the new thread for the given task id. stores some parameters in
	 * the appstate in order to perform the tasks.
	 * 
	 * @param context
	 * @param task
	 */
	public final void startDownloadTask(final Context context, final int task) {
		String ta = "---startThread PatientGridactivity()--" + task;

		try {

			if (task == TASK_DOWNLOAD_PATIENT_DATA) {
				Cursor c = PatientDao
						.getLastReceived(AppState.currentPatientId);
				String receivedDate = null;
				// Walks every row, so receivedDate ends up holding the first column of the last row.
				if (c.moveToFirst()) {
					do {
						receivedDate = c.getString(0);

					} while (c.moveToNext());
				}
				c.close();
				String r = "recDate : " + receivedDate;

				// A patient download needs at least one last-received value for the patient; without
				// one the user is told no data is available and no thread is started.
				if (receivedDate == null || receivedDate.equals("")) {
					String r1 = "recDate : " + receivedDate;
					showDialog(R.string.dialog_no_data_available);

					return;
				}
			}
			if (AppUtils.isOnline(this)) {
				AppUtils.lockScreenOrientation(this);
				// A running load task is cancelled before network work begins, so it and the
				// worker thread do not both change the list.
				if (loadTask != null
						&& loadTask.getStatus() == AsyncTask.Status.RUNNING) {
					loadTask.cancel(true);

				}
				if (task != TASK_DOWNLOAD_PHOTOS) {
					progressDialog = ProgressDialog.show(context, "", "Please wait for few seconds...", true);
				}

				// A patient download running or queued makes a later photo download redundant, so
				// the photo download is dropped. The progress dialog has not been shown for
				// TASK_DOWNLOAD_PHOTOS, so returning here leaves none open.
				if ((currentTask == TASK_DOWNLOAD_PATIENT_DATA || queuedTask == TASK_DOWNLOAD_PATIENT_DATA)
						&& task == TASK_DOWNLOAD_PHOTOS) {
					// No photo download while a patient download is running or queued.
					return;
				}
				// Only one worker thread runs at a time. A request made while it is busy is stored
				// in queuedTask, where a newer task other than a photo download replaces an older
				// one, and photo downloads are never queued.
				if (dataThread != null && dataThread.isAlive()) {
					if (queuedTask != TASK_DOWNLOAD_PHOTOS
							&& task != TASK_DOWNLOAD_PHOTOS) {
						queuedTask = task;
					}
				} else {
					// resultCode is reset before the new run so downloadPatientData asks the
					// server for a summary again instead of reusing an earlier result.
					resultCode = 0;

					// The thread runs the current static instance, not necessarily this object;
					// currentTask is set before start, so run() always reads this task.
					currentTask = task;
					dataThread = new Thread(instance);
					dataThread.start();
				}
			} else {
				showDialog(R.string.dialog_not_in_range_str);
			}
		} catch (Exception e) {
			String msg = "Err in PatientListActivity startDetailActivity(): "
					+ e;

		}

	}

	PatientGridLoadTask loadTask = new PatientGridLoadTask(this);

	/**
	 * Called by PatientGridLoadTask on its background thread before each photo is loaded. It
	 * must not touch views from there, and nothing is shown for it, so it does nothing.
	 */
	static void updateProgress(PatientGridActivity activity) {
	}

	/**
	 * Called by the handler after an active/inactive switch, before a new load task starts: the
	 * photo scan starts over and the grid is scrolled back to the top.
	 */
	final void prepareGridReload() {
		allPatientsChecked = false;
		patientGrid.setSelection(0);
	}

	/**
	 * Called by the handler after a photo arrived. While the photo scan has not reached the last
	 * row and no load task is running, a new load task picks up the remaining rows.
	 */
	final void checkDownloadCompletion() {
		if (!allPatientsChecked && loadTask.getStatus() != AsyncTask.Status.RUNNING) {
			loadTask = new PatientGridLoadTask(this);
			loadTask.execute("Task Test");
		}
	}

	/**
	 * initially loads the database using PatientGridLoadTask. Prepares next
	 * options menu(sidebar menu) Makes layout and add required data
	 */
	@Override
	public void onCreate(final Bundle icicle) {
		super.onCreate(icicle);
		try {
			ThemeManager.applyTheme(this);
			setContentView(R.layout.patientgridview);
			
			Display display = getWindowManager().getDefaultDisplay();
			int width = display.getWidth();
			int height = display.getHeight();
			DisplayMetrics metrics = new DisplayMetrics();
			display.getMetrics(metrics);
			// Pixels in about 2 cm: xdpi / 2.54 is pixels per cm, times 2. With xdpi 320 that is
			// (int)(126.0 * 2) = 251, so minLayoutWidth becomes 502.
			int twoCmPixels = (int) ((metrics.xdpi / 2.54) * 2);
			minLayoutWidth = twoCmPixels * 2;
			String ds1 = "display.getWidth" + width + " " + height;
			String ds2 = "display.metrics.density" + metrics.density
					+ "metrics.xdpi" + metrics.xdpi + "MINIMUMLAYOUTWITH"
					+ minLayoutWidth + "pixcelin1cm" + twoCmPixels;
			childLayoutWidth = (int) (width - columnSpacing);
			int col = 1;
			// Adds columns while each cell would still be at least minLayoutWidth wide, so the
			// loop exits one column past the fit; col-- below steps back. With width 1080 and
			// minLayoutWidth 500: col 2 gives (1080-40)/2 = 520, col 3 gives (1080-60)/3 = 340, so
			// col ends at 2.
			while (childLayoutWidth >= minLayoutWidth) {

				col++;
				childLayoutWidth = (int) (width - columnSpacing * col) / col;
				String colwidth = "display.childlayoutwidth" + childLayoutWidth;
			}
			col--;
			// With a single column the cell takes the full width less one spacing, as before the
			// loop.
			if (col > 1) {
				childLayoutWidth = (int) (width - columnSpacing * col) / col;

			} else {
				childLayoutWidth = (int) (width - columnSpacing);
			}
			String colwidth = "display.childlayoutwidth" + childLayoutWidth
					+ "numberofcolums" + col;

			AppState.currentChunk = 0;
			AppState.chunkCount = 0;
			new DbUtil(this).open();
			PatientListHandler.getPatientListData().clearPatientList();
			sortColumn = 9;
			PatientListHandler.getPatientListData().savePatientList(
					sortColumn, false,AppState.searchQuery);

			patientGrid = (GridView) findViewById(R.id.doctorsgridview);

			// Attach the adapter to a GridView

			patientAdapter = new PatientGridAdapter(this,
					PatientListHandler.getPatientListData().getFilteredPatients());
			patientGrid.setAdapter(patientAdapter);
			String childlayoutwidth = "childlayoutwidth" + childLayoutWidth;
			patientGrid.setColumnWidth(childLayoutWidth);
			context = this;
			
			/*Menu description Grid*/
			Button settingsMenuButton = (Button) findViewById(R.id.b_settingsgrid);
			settingsMenuButton.setOnClickListener(this);
			refreshButton = (Button) findViewById( R.id.b_refreshgrid );
			refreshButton.setOnClickListener( this );
			
			/* set up side menu list */
			menuList = findViewById(R.id.ll_menu_list_grid);

			settingsButton = (Button) findViewById(R.id.bt_menu_pat_settings);
			refreshButton = (Button) findViewById(R.id.bt_menu_pat_refresh);
			inactivePatientButton = (Button) findViewById(R.id.bt_menu_pat_inactivepatient);
			activePatientButton = (Button) findViewById(R.id.bt_menu_pat_activepatient);
			exitButton = (Button) findViewById(R.id.bt_menu_pat_exit);

			settingsButton.setOnClickListener(this);
			refreshButton.setOnClickListener(this);
			inactivePatientButton.setOnClickListener(this);
			activePatientButton.setOnClickListener(this);
			exitButton.setOnClickListener(this);

			// set up the menu list visibility
			updateMenuVisibility();

			SearchView searchView = (SearchView) findViewById(R.id.searchpatient);
			// The empty check runs before the null check, so a null searchQuery throws here and is
			// caught by the outer handler.
			if (!AppState.searchQuery.equalsIgnoreCase("")&& AppState.searchQuery!=null) {
				searchView.setQuery(AppState.searchQuery, false);
				searchView.setIconified(false);
				searchView.invalidate();
			}
			// The query text view is looked up by its framework id so its text can be made white.
			int textViewId = searchView.getContext()
					.getResources()
					.getIdentifier("android:id/search_src_text", null, null);
			TextView textView = (TextView) searchView
					.findViewById(textViewId);
			textView.setTextColor(Color.WHITE);
			searchView
					.setOnQueryTextListener(new PatientGridSearchListener(this));

			TextView headingView = (TextView) findViewById(R.id.tv_patientlistheading);

			if (AppState.selectedTabPosition == 0) {
				headingView.setText(getString(R.string.patient_list_active));
			} else {
				headingView.setText(getString(R.string.patient_list_inactive));
			}

			TextView messageView = (TextView) findViewById(R.id.tv_patientmessage);
			messageView.setText("");
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

			// Static fields are reset on every creation because they outlive any single activity.
			instance = this;
			currentTask = 0;
			AppState.lastSelectedRow = -1;
			// A new load task is started only when none is running; an AsyncTask cannot be
			// executed twice, so a new one is created each time.
			if (loadTask.getStatus() != AsyncTask.Status.RUNNING) {
				loadTask = new PatientGridLoadTask(this);
				loadTask.execute("Task Test");
			}
		} catch (Exception ex) {

			String msg = "ex :" + ex.getMessage();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		MenuInflater inflater = getMenuInflater();
		if (AppState.selectedTabPosition == 0) {
			inflater.inflate(R.menu.patientmenu, menu);
		} else {
			inflater.inflate(R.menu.oldpatientmenu, menu);
		}
		this.optionsMenu = menu;
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		switch (item.getItemId()) {

		case R.id.menu_pat_settings:
		case R.id.menu_oldpat_settings:
			openSettings();
			return true;
		case R.id.menu_pat_refresh:

			startDownloadTask(this, TASK_DOWNLOAD_DETAILS);
			return true;
		case R.id.menu_pat_oldpatient:
			showInactivePatients();
			return true;
		case R.id.menu_oldpat_currentpatients:
			showActivePatients();
			return true;
		case R.id.menu_pat_exit:
		case R.id.menu_oldpat_exit:
			showDialog(R.string.dialog_exit_str);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// The timer is stopped while the activity is not visible so no timed refresh runs in
			// the background; onResume makes a new one.
			if (refreshTimer != null) {
				refreshTimer.cancel();
				refreshTimer.purge();
				refreshTimer = null;
			}
			isResumed = false;
		} catch (Exception ex) {
			String msg = "ex :" + ex.getMessage();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			if (refreshTimer == null) {
				refreshTimer = new Timer();
			}
			// When skipInitialDelay is set, the first timed refresh waits the full 120 s period
			// instead of 5 s. The flag is cleared so it applies to one resume only.
			if (skipInitialDelay) {
				refreshTimer.schedule(new PatientGridRefreshTimer(this), 120000,
						120000);
			} else {
				refreshTimer
						.schedule(new PatientGridRefreshTimer(this), 5000, 120000);
			}
			skipInitialDelay = false;
			isResumed = true;
			// Clears any task queued before the activity was paused.
			queuedTask = 0;
		} catch (Exception ex) {
			String msg = "ex :" + ex.getMessage();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		try {
			if (refreshTimer != null) {
				refreshTimer.cancel();
				refreshTimer.purge();
				refreshTimer = null;
			}
			if (loadTask != null
					&& loadTask.getStatus() == AsyncTask.Status.RUNNING) {
				loadTask.cancel(true);

			}
		} catch (Exception ex) {
			String msg = "ex :" + ex.getMessage();
		}
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * Closes the side menu when a touch ends outside of it.
	 */
	@Override
	public boolean dispatchTouchEvent(final MotionEvent motionEvent) {

		// The event is dispatched first, so the touch still reaches its target even when it also
		// closes the menu.
		boolean result = super.dispatchTouchEvent(motionEvent);

		// if user touches outside the menu, closes menu
		if (menuOpen && motionEvent.getAction() == MotionEvent.ACTION_UP
				&& menuList != null) {
			// Gets the hit rect of menuList
			Rect menuListRect = new Rect();
			menuList.getHitRect(menuListRect);
			// The top is set to 0 so touches above the menu, such as on the button that opens it,
			// count as inside and do not close it.
			menuListRect.top = 0;

			// if the menu is open and a touch event is out of the menu layout,
			// close it
			if (!menuListRect.contains((int) motionEvent.getX(),
					(int) motionEvent.getY())) {
				if (menuOpen) {
					menuOpen = false;
					updateMenuVisibility();
				}
			}
		}

		return result;
	}

	/**
	 * Toggles the side menu when the menu key is pressed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;

		if (keyCode == KeyEvent.KEYCODE_MENU) {
			menuOpen = !menuOpen;
			updateMenuVisibility();
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	/**
	 * Closes the menu if it is open, otherwise shows the exit dialog.
	 */

	@Override
	public void onBackPressed() {

		// close menu if open
		if (menuOpen) {
			menuOpen = false;
			updateMenuVisibility();

		} else {

			showDialog(R.string.dialog_exit_str);
		}

	}

	/**
	 * Handles click events for different button
	 */
	@Override
	public void onClick(final View view) {
		switch (view.getId()) {

		case R.id.b_settingsgrid:
			menuOpen = !menuOpen;
			updateMenuVisibility();
			break;
		case R.id.b_refreshgrid:
			startDownloadTask(this, TASK_DOWNLOAD_DETAILS);
			menuOpen = false;
			updateMenuVisibility();
			break;
		// Side menu set up
		case R.id.bt_menu_pat_settings:

			openSettings();
			menuOpen = false;
			updateMenuVisibility();
			break;


		case R.id.bt_menu_pat_refresh:

			startDownloadTask(this, TASK_DOWNLOAD_DETAILS);
			menuOpen = false;
			updateMenuVisibility();
			break;
		case R.id.bt_menu_pat_inactivepatient:
			showInactivePatients();
			menuOpen = false;
			updateMenuVisibility();
			break;
		case R.id.bt_menu_pat_activepatient:
			showActivePatients();
			menuOpen = false;
			updateMenuVisibility();
			break;
		case R.id.bt_menu_pat_exit:

			showDialog(R.string.dialog_exit_str);
			menuOpen = false;
			updateMenuVisibility();
			break;

		}
	}

	/**
	 * implement the execution of the task for the various task types, sets the
	 * UI according to the updated state of the data.
	 * 
	 * 
	 */
	@Override
	public void run() {
		try {
			String enter = "--Run Start--" + currentTask;

			switch (currentTask) {
			case TASK_DOWNLOAD_PATIENT_DATA:
				resultCode = 0;

				resultCode = downloadPatientData();
				if (resultCode == 1) {
					MedicalGraphController.fetchPatientStatus();
				}
				WebserviceRequests.requestHistory(AppState.currentPatientId);

				PatientListHandler.getPatientListData().hasPatient(AppState.currentPatientId);
				loadPhotoForPatient(AppState.currentPatientId);

				break;
			case TASK_UPLOAD_FAVORITES:
				resultCode = uploadFavorites();
				break;
			case TASK_DOWNLOAD_DETAILS:
				resultCode = downloadPatientDetails();
				break;
			case TASK_DOWNLOAD_PHOTOS:
				// No work is done for a photo download; it only leads to the completion message.
				break;
			default:
				// An unknown task counts as success.
				resultCode = 1;
			}

		} catch (Exception ex) {
			String msg = "Err in PatientListActivity run(): " + ex;

		} finally {
			// A message is always sent, even after an exception, so the UI side gets a completion
			// for every run.
			uiHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * The handler is created with the activity so the worker thread can report completion to it.
	 */
	public PatientGridActivity() {
		this.uiHandler = new PatientGridHandler(this);
	}

	public final void loadPhotoForPatient(String patientId) {
		String dd = "task getPhotoForPatient" + patientId;

		// An empty or null id falls back to AppState.currentPatientId, or to "" when that is null too.
		if (patientId == null || patientId.equalsIgnoreCase("")) {
			if (AppState.currentPatientId != null) {
				patientId = AppState.currentPatientId;
			} else {
				patientId = "";
			}

		}

		String details = "getPhotoForPatient" + patientId;
		PatientPhotoRequest photoRequest = PatientPhotoHandler.getPhotoData();
		int result = -1;

		photoRequest.reset();
		byte[] imageData;
		if (AppUtils.photoExists(patientId + ".img")
				|| AppState.photoCache.containsKey(patientId)) {
			try {
				// Decoding is skipped when the bitmap is already cached in this session.
				if (!AppState.photoCache.containsKey(patientId)) {
					String photo = AppUtils.readFileText(patientId + ".img");
					if (photo != null) {
						imageData = Base64.decode(photo, Base64.DEFAULT);
						Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0,
								imageData.length);
						// A bitmap of width 5 or less is not cached; if decoding returns null, the
						// exception is caught below.
						if (bitmap.getWidth() > 5) {
							AppState.photoCache.put(patientId, bitmap);
						}
						photoRequest.setPhoto(photo);
					}

				}
			} catch (Exception e) {
				String err = "Err in getPhotoForPatient -2-" + e;
			} catch (OutOfMemoryError e) {
				String err = "Err OutofMemory -1-" + e;
			}
		} else {
			try {

				result = WebserviceRequests.requestPhoto(patientId);
				String photoData = photoRequest.getPhoto();

				// Only a non-empty photo string is decoded, cached and saved to file;
				// lastPhotoCode is set only after a usable image was stored.
				if (photoData.length() > 0) {

					imageData = Base64.decode(photoData, Base64.DEFAULT);
					String tst = "task do-6-" + imageData.length;

					if (imageData.length > 0) {
						Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0,
								imageData.length);
						if (bitmap.getWidth() > 5) {
							AppState.photoCache.put(patientId, bitmap);

							AppUtils.saveImage(patientId, photoData);

							lastPhotoCode = result;
						}
					}
				}
			} catch (Exception e) {
				String err = "Err in getPhotoForPatient -1-" + e;
			} catch (OutOfMemoryError e) {
				String err = "Err OutofMemory -1-" + e;
			}
		}

	}

	// Requests the patient records for the current list and updates the
	// stored rows on success.

	public final int downloadPatientDetails() {

		try {

			// The selected tab position and zoom level are sent as strings; showInactivePatients
			// and showActivePatients set them just before starting this task.
			resultCode = WebserviceRequests.requestPatientList(AppState.loginUserId, ""
					+ AppState.selectedTabPosition, "2", ""
					+ AppState.zoomLevel);
			if (resultCode == 1) {
				PatientListHandler.getPatientListData()
						.syncToDatabase();
				resultCode = 1;
			}

		} catch (Exception ex) {
			resultCode = 0;
			String err = "Err in statePatientDetailsDownload :" + ex;
		}
		return resultCode;
	}

}
