/*
 * Shows the patient list screen: it builds a sortable, searchable list from PatientListHandler
 * data, sizes six header buttons from fixed column weights, and drives a pop-up menu as well as
 * the options menu. Row taps, refreshes, active/inactive switches and outside open requests all go
 * through startDownload, which shows a progress dialog and starts the activity held in the static
 * instance as a worker thread. run() picks its job from the static downloadType, stores the
 * outcome in resultCode and then sends message 0 to uiHandler. Shared state lives in AppState
 * statics. While the activity is resumed, a timer schedules PatientListRefreshTimer every two
 * minutes.
 */
package com.garlelia.physicianph.view;

import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.garlelia.physicianph.R;
import com.garlelia.physicianph.model.AppState;
import com.garlelia.physicianph.model.PatientDataRequest;
import com.garlelia.physicianph.model.PatientPhotoRequest;
import com.garlelia.physicianph.model.ChartState;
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

public class PatientListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        Runnable {

    /**
     * Fractions of the layout width for the six header columns, in buttonLayouts order. They sum
     * to 1.0, so at a 600-pixel width the columns come out as 60, 120, 120, 120, 120 and 60
     * pixels.
     */
    private final float[] columnWeights = { 0.1F, 0.2F, 0.2F, 0.2F, 0.2F, 0.1F };
    // Header button id, normal drawable, selected drawable
    static final int[][] buttonLayouts = {
            { R.id.b_criticality, R.drawable.criticallity_button, R.drawable.criticallity_button_s },
            { R.id.b_patientname, R.drawable.patientname_button, R.drawable.patientname_button_s },
            { R.id.b_hospital, R.drawable.hospital_button, R.drawable.hospital_button_s },
            { R.id.b_condition, R.drawable.condition_button, R.drawable.condition_button_s },
            { R.id.b_lastrecived, R.drawable.lastreceived_button, R.drawable.lastreceived_button_s },
            { R.id.b_favorite, R.drawable.favorite_button, R.drawable.favorite_button_s } };
    ListView patientListView;
    private Button settingsButton;
    Button refreshButton;
    Button inactivePatientButton;
    Button activePatientButton;
    private Button exitButton;
    private Context context;
    Menu optionsMenu;
    View menuLayout;
    private PatientListAdapter patientAdapter;
    /**
     * Outcome of the last worker job: 1 means success, 0 means failure or not yet run, and any
     * other value is a string resource id for an error dialog. It is volatile because both the
     * worker thread and the UI thread write it.
     */
    volatile int resultCode = 0;
    Timer itemClickTimer;
    /**
     * startDownload creates a new thread only when this one is null or has finished, so at most
     * one worker started here runs at a time.
     */
    Thread downloadThread;
    ProgressDialog progressDialog;
    private Timer refreshTimer;
    /**
     * Pixel widths per column, filled in onCreate from columnWeights and the display width.
     */
    public static int[] columnWidths;
    public static String[] patientKeys = new String[0];
    public static int[] scratchInts = new int[0];
    private volatile int lastState = 0;
    /**
     * Receives message 0 from run() when a worker job ends. It is constructed with this activity.
     */
    private final Handler uiHandler = new com.garlelia.physicianph.view.PatientListHandler(this);
    /**
     * Sort key passed to savePatientList. onCreate starts it at 9, and the header buttons'
     * listeners are created with 14, 2, 7, 8, 9 and 10.
     */
    int listSortMode = 0;
    boolean sortAscending = false;
    /**
     * Stays -1 until the user picks a list: 0 after choosing inactive patients, 1 after choosing
     * active ones.
     */
    int viewMode;
    /**
     * Whether the pop-up menu at menuLayout should be visible. Every change here is followed by
     * updateMenuVisibility so the view matches.
     */
    boolean menuOpen;
    /**
     * Set only in onCreate. startDownload hands it to the worker Thread, so run() executes on the
     * most recently created activity rather than necessarily on the caller.
     */
    public static PatientListActivity instance;
    /**
     * Job for run(): 1 opens one patient, 2 uploads favourites, 3 reloads the patient list, and
     * any other value just reports success. Because it is static, run() sees whatever the last
     * startDownload call stored.
     */
    public static int downloadType = 0;

    public PatientListActivity() {
        viewMode = -1;
        menuOpen = false;
    }

    /**
     * Maps a day-theme drawable id to the matching drawable for the current theme through
     * ThemeManager.
     */
    public static int resolveDrawable(int dayDrawableResId) {
        return ThemeManager.resolveThemeDrawable(dayDrawableResId);
    }

    /**
     * Stores the id that later downloads use in AppState.currentPatientId and the remark in
     * AppState.pendingRemark. Callers pass the first column of a patient row or an externally
     * requested id.
     */
    public static void setEmailAndRemark(String email, String remark) {
        AppState.currentPatientId = email;
        AppState.pendingRemark = remark;
    }

    /**
     * Sets one row's FAVORITE column in the local PATIENT_DETAILS table to the text TRUE or FALSE.
     * uploadFavourites later picks up rows where FAVORITE differs from FAVORITEREAL. Any exception
     * is caught and dropped, so a failed update leaves no trace for the caller.
     */
    public static void updateFavorite(String patientId, boolean isFavorite) {
        try {
            String query = "update PATIENT_DETAILS set FAVORITE";
            if (isFavorite) {
                query = query + " = \"TRUE\"";
            } else {
                query = query + " = \"FALSE\"";
            }
            // Double quotes inside the quoted value are doubled for SQLite
            String safeId = String.valueOf(patientId).replace("\"", "\"\"");
            // For id 12 with isFavorite true, the statement is update PATIENT_DETAILS set FAVORITE
            // = "TRUE" where _id ="12".
            String fullQuery = query + " where _id =\"" + safeId + "\"";
            String updateString = "updateString" + fullQuery;
            DbUtil.execute(fullQuery);
        } catch (Exception e) {
            String updateString = "Ex" + e.getMessage();
        }
    }

    /**
     * Attaches a SortOrderClickListener carrying this activity and the given sort key to one
     * header button.
     */
    private void setSortListener(int button, int sortBy) {
        ((Button) findViewById(button)).setOnClickListener(new SortOrderClickListener(this, sortBy));
    }

    /**
     * Runs on the worker thread for a type-1 job, which has already zeroed resultCode, so the
     * details request is always sent there. A request result other than 1 becomes the server-error
     * string id. On success, a parsed service code of 1 copies the chunk count, last record id and
     * chart date range from the monitor data into AppState and ChartState. Any other service code
     * becomes the patient-data error id, and an exception gives 0.
     */
    private int downloadPatientData() {
        try {
            AppState.hasUnsavedChanges = false;
            if (resultCode == 0) {
                resultCode = WebserviceRequests.requestPatientDetails(AppState.currentPatientId);
            }
            if (resultCode != 1) {
                resultCode = R.string.dialog_server_error_str;
            } else {
                PatientDataRequest request = PatientDataHandler.getPatientData();
                if (request.getServiceCode().equalsIgnoreCase("1")) {
                    resultCode = 1;
                    MonitorDataRequest sessionRequest = PatientDataHandler.getMonitorData();
                    // The record count text becomes AppState.chunkCount, and the chunk position
                    // restarts at 1 for the newly opened patient.
                    AppState.chunkCount = AppUtils.parseIntSafe(sessionRequest.getRecordCount());
                    AppState.currentChunk = 1;
                    AppState.lastRecordId = sessionRequest.getLastRecordId();
                    ChartState.setStartDate(sessionRequest.getDataRecDate());
                    ChartState.setEndDate(sessionRequest.getSessionCreatedDate());
                } else {
                    String result = "--Patient Details download Failed--1"
                            + request.getServiceCode();
                    resultCode = R.string.dialog_patientdata_error;
                }
            }
        } catch (Exception e) {
            resultCode = 0;
            String error = "Err in statePatientDataDownload :" + e;
        }
        return resultCode;
    }

    /**
     * Clears viewMode back to -1, the value the constructor sets.
     */
    static void resetViewMode(PatientListActivity activity) {
        activity.viewMode = -1;
    }

    /**
     * Starts the settings screen and finishes this activity, so the list screen does not stay on
     * the back stack.
     */
    private void openSettings() {
        Intent settingsIntent = new Intent(context, SettingsScreenActivity.class);
        context.startActivity(settingsIntent);
        finish();
    }

    /**
     * Selects the inactive list: tab position 1 and zoom level 1 are what fetchPatientDetails
     * sends in the type-3 download started here.
     */
    private void showInactivePatients() {
        viewMode = 0;
        AppState.selectedTabPosition = 1;
        AppState.zoomLevel = 1;
        startDownload(this, 3);
    }

    /**
     * Selects the active list with tab position 0, then reloads the list the same way as the
     * inactive switch.
     */
    private void showActivePatients() {
        viewMode = 1;
        AppState.selectedTabPosition = 0;
        AppState.zoomLevel = 1;
        startDownload(this, 3);
    }

    /**
     * Does nothing until onCreate has found menuLayout. The actual show/hide is posted to the UI
     * thread through ToolbarVisibilityRunnable.
     */
    private void updateMenuVisibility() {
        if(menuLayout != null) {
            runOnUiThread(new ToolbarVisibilityRunnable(this));
        }
    }

    /**
     * Rebuilds the list with the current sort mode, direction and search text. The finally block
     * hands the filtered patients to the adapter even when the rebuild throws, so the view
     * reflects whatever the handler holds at that point.
     */
    public final void refreshList() {
        try {
            PatientListHandler.getPatientListData().clearPatientList();
            PatientListHandler.getPatientListData().savePatientList(listSortMode, sortAscending, AppState.searchQuery);
        } catch (Exception e) {
            String error = "ex :" + e.getMessage();
            return;
        } finally {
            patientAdapter.setItems(PatientListHandler.getPatientListData().getFilteredPatients());
            patientAdapter.notifyDataSetInvalidated();
            patientAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Entry point for every download. For type 1 it first reads the local last-received date of
     * the current patient and shows the no-data dialog instead when there is none. Then, only when
     * online, it stores the type in downloadType, locks orientation and shows a progress dialog. A
     * call while a worker is alive starts no second thread. When offline it shows the not-in-range
     * dialog. Exceptions are swallowed.
     */
    public final void startDownload(Context context, int requestType) {
        try {
            if(requestType == 1) {
                Cursor cursor = PatientDao.getLastReceived(AppState.currentPatientId);
                String receivedDate = null;
                // The loop keeps the first column of each row in turn, so with several rows the
                // last one's date is used.
                if(cursor.moveToFirst()) {
                    do {
                        receivedDate = cursor.getString(0);
                    }
                    while(cursor.moveToNext());
                }

                String log = "recDate : " + receivedDate;
                cursor.close();
                // A null or empty date means nothing has been received for this patient, so no
                // download starts.
                if(receivedDate != null && ! receivedDate.equals("")) {
                    log = "recDate : " + receivedDate;
                } else {
                    log = "recDate : " + receivedDate;
                    showDialog(R.string.dialog_no_data_available);
                    return;
                }
            }

            if(AppUtils.isOnline(this)) {
                downloadType = requestType;
                AppUtils.lockScreenOrientation(this);
                progressDialog = ProgressDialog.show(context, "", "Please wait for few seconds...", true);
                if(downloadThread == null || ! downloadThread.isAlive()) {
                    // Cleared before a new thread starts, because the job methods treat 0 as not
                    // yet run.
                    resultCode = 0;
                    downloadThread = new Thread(instance);
                    downloadThread.start();
                }
            } else {
                showDialog(R.string.dialog_not_in_range_str);
                return;
            }
        }
        catch(Exception e) {
            String error = "Err in PatientListActivity startDetailActivity(): " + e;
        }
    }

    /**
     * Resets every header button to its normal theme-mapped drawable, taken from column 1 of
     * buttonLayouts rather than the selected drawable in column 2.
     */
    public final void applyButtonBackgrounds() {
        for(int i = 0; i < buttonLayouts.length; ++i) {
            ((Button) findViewById(buttonLayouts[i][0])).setBackgroundResource(ThemeManager
                    .resolveThemeDrawable(buttonLayouts[i][1]));
        }
    }

    /**
     * Type-3 job: it requests the list for the logged-in user, passing the tab position, the fixed
     * value 2 and the zoom level as strings. On result 1 the parsed list is written to the local
     * database. Any other result is kept, and an exception gives 0. run() ignores the return value
     * and relies on resultCode being set here.
     */
    public final int fetchPatientDetails() {
        try {
            resultCode = WebserviceRequests.requestPatientList(AppState.loginUserId,
                    Integer.toString(AppState.selectedTabPosition),
                    "2",
                    Integer.toString(AppState.zoomLevel));
            if(resultCode == 1) {
                PatientListHandler.getPatientListData().syncToDatabase();
                resultCode = 1;
            }
        } catch (Exception e) {
            resultCode = 0;
            String error = "Err in statePatientDetailsDownload :" + e;
        }
        return resultCode;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The touch is dispatched first so menu buttons still receive their clicks. Closing is
        // only checked on finger-up while the menu is open.
        boolean result = super.dispatchTouchEvent(event);
        if(! menuOpen || event.getAction() != MotionEvent.ACTION_UP || menuLayout == null) {
            return result;
        }

        // A touch outside the menu closes it
        Rect menuHitRect = new Rect();
        menuLayout.getHitRect(menuHitRect);
        // Moving the rectangle's top to 0 counts any tap above the menu's bottom edge and within
        // its horizontal span as inside. Only taps beside or below it close the menu.
        menuHitRect.top = 0;

        if(! menuHitRect.contains((int) event.getX(), (int) event.getY()) && menuOpen) {
            menuOpen = false;
            updateMenuVisibility();
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        // Pop-up menu buttons run their action and then close the menu. b_settings toggles the
        // menu instead, and b_refreshlist reloads the list just like the menu's refresh button.
        switch (v.getId()) {
            case R.id.bt_menu_pat_settings:
                openSettings();
                menuOpen = false;
                updateMenuVisibility();
                break;
            case R.id.bt_menu_pat_refresh:
                startDownload(this, 3);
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
            case R.id.b_settings:
                menuOpen = ! menuOpen;
                updateMenuVisibility();
                break;
            case R.id.b_refreshlist:
                startDownload(this, 3);
                menuOpen = false;
                updateMenuVisibility();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeManager.applyTheme(this);
        setContentView(R.layout.patientlist);

        // Columns are sized from the display width, raised to at least 600 pixels so no column is
        // narrower than it would be at 600.
        Display display = getWindowManager().getDefaultDisplay();
        int layoutWidth = display.getWidth();
        if (layoutWidth < 600) {
            layoutWidth = 600;
        }
        columnWidths = new int[columnWeights.length];

        // The height comes from the first column only, at 4/3 of its width, and is reused for all
        // six buttons. At 600 pixels the first column is 60 wide, so every header button is 80
        // tall.
        int buttonHeight = 100;
        for(int i = 0; i < columnWeights.length; ++i) {
            columnWidths[i] = (int) (layoutWidth * columnWeights[i]);
            Button button = (Button) findViewById(buttonLayouts[i][0]);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) button.getLayoutParams();
            layoutParams.width = columnWidths[i];
            if(i == 0) {
                buttonHeight = (int) (columnWidths[i] / 3.0f * 4.0f);
            }
            layoutParams.height = buttonHeight;
            button.setLayoutParams(layoutParams);
            String log = "column_width = " + columnWidths[i] + "---" + button.getMeasuredHeight() + "  " + button.getMeasuredWidth();
        }

        // Clears chunk progress and the last selected row before the list is first built.
        AppState.currentChunk = 0;
        AppState.chunkCount = 0;
        AppState.lastSelectedRow = -1;
        // Opens the local database before the first savePatientList call builds the list.
        new DbUtil(this).open();
        PatientListHandler.getPatientListData().clearPatientList();
        // Mode 9 matches the last-received header button, so the list first shows sorted by last
        // received, descending.
        listSortMode = 9;
        PatientListHandler.getPatientListData().savePatientList(listSortMode, false, AppState.searchQuery);
        patientListView = (ListView) findViewById(R.id.doctorslistview);
        // The adapter starts with the filtered patients; refreshList later replaces its items.
        patientAdapter = new PatientListAdapter(this, PatientListHandler.getPatientListData().getFilteredPatients());
        patientListView.setAdapter(patientAdapter);
        patientListView.setOnItemClickListener(this);

        setSortListener(R.id.b_criticality, 14);
        setSortListener(R.id.b_patientname, 2);
        setSortListener(R.id.b_hospital, 7);
        setSortListener(R.id.b_condition, 8);
        setSortListener(R.id.b_lastrecived, 9);
        setSortListener(R.id.b_favorite, 10);

        applyButtonBackgrounds();
        // context is assigned only here. openSettings and the outside open request further down
        // both use it.
        context = this;
        ((Button) findViewById(R.id.b_settings)).setOnClickListener(this);
        ((Button) findViewById(R.id.b_refreshlist)).setOnClickListener(this);
        menuLayout = findViewById(R.id.ll_menu_list);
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
        // Applies the initial closed state of menuOpen to the menu view.
        updateMenuVisibility();

        SearchView searchView = (SearchView) findViewById(R.id.searchpatient);
        // A query kept in AppState from earlier is put back and the search box opened, without
        // submitting it.
        if(! AppState.searchQuery.equalsIgnoreCase("") && AppState.searchQuery != null) {
            searchView.setQuery(AppState.searchQuery, false);
            searchView.setIconified(false);
            searchView.invalidate();
        }

        // The search text field is found through the platform id search_src_text so its text can
        // be coloured white.
        TextView searchEdit = (TextView) searchView.findViewById(searchView.getContext().getResources()
                .getIdentifier("android:id/search_src_text", null, null));
        searchEdit.setTextColor(Color.WHITE);
        searchView.setOnQueryTextListener(new PatientListSearchListener(this));

        TextView patTitle = (TextView) findViewById(R.id.tv_patientlistheading);
        // Tab position 0 is the active list; any other value shows the inactive heading.
        if(AppState.selectedTabPosition == 0) {
            patTitle.setText(this.getString(R.string.patient_list_active));
        } else {
            patTitle.setText(this.getString(R.string.patient_list_inactive));
        }

        TextView patMessage = (TextView) findViewById(R.id.tv_patientmessage);
        patMessage.setText("");
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // instance and the app context are published only here. startDownload needs instance to be
        // set before any worker can start.
        instance = this;
        AppState.appContext = this;
        // The critical SMS count is reset to 0 and saved under criticalsms/smsnumbers. The widget
        // updater service is then started with the ids of the placed CriticalWidgetProvider
        // widgets.
        AppState.criticalSmsCount = 0;

        SharedPreferences criticalSmsPrefs = this.getSharedPreferences("criticalsms", Context.MODE_PRIVATE);
        SharedPreferences.Editor criticalSmsEditor = criticalSmsPrefs.edit();
        criticalSmsEditor.putInt("smsnumbers", AppState.criticalSmsCount);
        criticalSmsEditor.commit();
        Intent updateWidgetIntent = new Intent(getApplicationContext(), AlertWidgetUpdater.class);
        updateWidgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.getInstance(this)
                .getAppWidgetIds(new ComponentName(this, CriticalWidgetProvider.class)));
        startService(updateWidgetIntent);

        // Reset before any download from this instance, so no job type left over from an earlier
        // instance remains.
        downloadType = 0;
        // Open the patient requested from outside, if any
        if(AppState.patientIdToOpen != null) {
            // A request from outside opens one patient. When no row's first column matches,
            // currentPatient is null and no patient is opened.
            ArrayList patientRows = PatientListHandler.getPatientRows();
            int patientCount = patientRows.size();
            setEmailAndRemark(AppState.patientIdToOpen, "");
            ArrayList currentPatient = null;
            for (int i = 0; i < patientCount; ++i) {
                currentPatient = (ArrayList) patientRows.get(i);
                String patientEmail = (String) currentPatient.get(0);
                if (patientEmail.equalsIgnoreCase(AppState.patientIdToOpen)) {
                    break;
                }
                currentPatient = null;
            }
            // Set even when no row matched, which replaces any earlier selection with null.
            AppState.selectedPatientRow = currentPatient;
            if (currentPatient != null)
                instance.startDownload(context, 1);
            // Cleared whether or not a row matched, so each outside request is handled only once.
            AppState.patientIdToOpen = null;
        }

        AppState.lastEventIndex = -1;

        // The session-expired dialog is shown when sessionExpired is true, as the code stands.
        if(AppState.sessionExpired) {
            showDialog(R.string.dialog_session_exipred);
        }
    }

    /**
     * Inflates the active-list menu when the tab position is 0 and the inactive-list menu for any
     * other value.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        if(AppState.selectedTabPosition == 0) {
            menuInflater.inflate(R.menu.patientmenu, menu);
        } else {
            menuInflater.inflate(R.menu.oldpatientmenu, menu);
        }
        optionsMenu = menu;
        return true;
    }

    /**
     * Opens the tapped patient: it reads the row's first column as the patient id, highlights the
     * row, and starts a type-1 download. Taps with a position past the adapter's item count are
     * ignored.
     */
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        PatientListAdapter itemAdapter;
        ArrayList itemList;
        ArrayList selectedItem;
        String selectedItemKey;

        if(this.patientAdapter == null) {
            return;
        }

        itemAdapter = this.patientAdapter;
        itemList = itemAdapter.getItems();

        if(position >= itemList.size()) {
            return;
        }

        selectedItem = (ArrayList) itemList.get(position);
        selectedItemKey = (String) selectedItem.get(0);

        // Highlight the row; the timer resets it after a second
        if(ThemeManager.getCurrentTheme() == 0) {
            // Temporary highlight colours as ARGB, one for theme 0 and one for the
            // other theme.
            view.setBackgroundColor(0xcc9eb7b4);
        } else {
            view.setBackgroundColor(0xccbbbbbc);
        }
        // Each tap creates a new Timer. BackgroundColorTimer receives the row view and runs after
        // 1000 ms.
        itemClickTimer = new Timer();
        itemClickTimer.schedule(new BackgroundColorTimer(this, view), 1000L);
        // The remark is a single space here, while outside open requests pass an empty string.
        setEmailAndRemark(selectedItemKey, " ");
        AppState.selectedPatientRow = selectedItem;
        instance.startDownload(this, 1);
    }

    /**
     * The hardware menu key toggles the pop-up menu instead of the options menu and reports the
     * key as handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            menuOpen = ! menuOpen;
            updateMenuVisibility();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    // Back closes an open menu first. Otherwise it only asks to exit.
    @Override
    public void onBackPressed() {
        if (menuOpen) {
            menuOpen = false;
            updateMenuVisibility();
            return;
        }
        showDialog(R.string.dialog_exit_str);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Does the same thing as the external open request in onCreate, for an activity that is
        // already running. The request is cleared after the download starts, or when no row
        // matches.
        if(AppState.patientIdToOpen != null) {
            ArrayList patientRows = PatientListHandler.getPatientRows();
            int patientCount = patientRows.size();

            setEmailAndRemark(AppState.patientIdToOpen, "");

            ArrayList currentPatient = null;

            for (int i = 0; i < patientCount; ++i) {
                currentPatient = (ArrayList) patientRows.get(i);
                String currentEmail = (String) currentPatient.get(0);

                if (currentEmail.equalsIgnoreCase(AppState.patientIdToOpen)) {
                    break;
                }
                currentPatient = null;
            }
            AppState.selectedPatientRow = currentPatient;
        } else {
            return;
        }

        // Unlike in onCreate, the check here reads AppState.selectedPatientRow, which the loop
        // above has just set.
        if (AppState.selectedPatientRow != null)
            instance.startDownload(context, 1);
        // Only reached when a request was present, because the else branch returns earlier.
        AppState.patientIdToOpen = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.menu_pat_settings:
            case R.id.menu_oldpat_settings:
                openSettings();
                finish();
                return result;
            case R.id.menu_pat_refresh:
                startDownload(this, 3);
                return result;
            case R.id.menu_pat_exit:
            case R.id.menu_oldpat_exit:
                showDialog(R.string.dialog_exit_str);
                return result;
            case R.id.menu_pat_oldpatient:
                showInactivePatients();
                return result;
            case R.id.menu_oldpat_currentpatients:
                showActivePatients();
                return result;
            default:
                result = super.onOptionsItemSelected(item);
                return result;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer.purge();
            refreshTimer = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A cancelled Timer cannot accept new tasks, which is why onPause and onStop set the field
        // to null instead of keeping it.
        if(refreshTimer == null) {
            refreshTimer = new Timer();
        }
        // The first run comes after 120 000 ms and then repeats every 120 000 ms, which is two
        // minutes.
        refreshTimer.schedule(new PatientListRefreshTimer(this), 120 * 1000, 120 * 1000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer.purge();
            refreshTimer = null;
        }
    }

    // Worker thread: performs the download chosen by downloadType, then notifies the UI handler
    @Override
    public void run() {
        try {
            String log = "--Run Start--" + downloadType;
            switch (downloadType) {
                // Type 1 loads history, details and the photo for AppState.currentPatientId.
                case 1:
                    resultCode = 0;
                    WebserviceRequests.requestHistory(AppState.currentPatientId);

                    // Patient status is fetched only after the details download returns 1.
                    resultCode = downloadPatientData();
                    if (resultCode == 1) {
                        MedicalGraphController.fetchPatientStatus();
                    }

                    PatientListHandler.getPatientListData().hasPatient(AppState.currentPatientId);

                    String patientId = "";

                    // Both branches copy any non-null id. Only a null id leaves patientId empty,
                    // and the check below then sets it back to that null value.
                    if (AppState.currentPatientId != null && ! AppState.currentPatientId.equalsIgnoreCase("")) {
                        patientId = AppState.currentPatientId;
                    } else if (AppState.currentPatientId != null) {
                        patientId = AppState.currentPatientId;
                    }

                    String getPhotoForPatient = "getPhotoForPatient" + patientId;

                    PatientPhotoRequest photoRequest = PatientPhotoHandler.getPhotoData();
                    // The photo holder is reset before use so a previous patient's photo is not
                    // read as this one's.
                    photoRequest.reset();

                    if (patientId.equalsIgnoreCase("")) {
                        patientId = AppState.currentPatientId;
                    }

                    // When a file named after the patient id plus .img exists, its Base64 text is
                    // decoded into AppState.photoCache and no photo request is sent.
                    if (AppUtils.photoExists(patientId + ".img")) {
                        String photoData = AppUtils.readFileText(patientId + ".img");
                        if (photoData != null) {
                            photoRequest.setPhoto(photoData);
                            byte[] cachedImage = Base64.decode(photoData, Base64.DEFAULT);
                            AppState.photoCache.put(patientId, BitmapFactory.decodeByteArray(cachedImage, 0, cachedImage.length));
                        }
                    } else {
                        try {
                            WebserviceRequests.requestPhoto(patientId);
                            // The photo text is read from photoRequest after requestPhoto. An
                            // empty value skips decoding.
                            String photoRequestPhoto = photoRequest.getPhoto();

                            if (photoRequestPhoto.length() > 0) {
                                byte[] decodedImage = Base64.decode(photoRequestPhoto, Base64.DEFAULT);
                                Bitmap photoBitmap = null;

                                if (decodedImage.length > 0) {
                                    photoBitmap = BitmapFactory.decodeByteArray(decodedImage, 0, decodedImage.length);

                                    // Bitmaps 5 pixels wide or narrower are neither cached nor
                                    // saved. Wider ones go to the memory cache and are written
                                    // with AppUtils.saveImage.
                                    if (photoBitmap.getWidth() > 5) {
                                        AppState.photoCache.put(patientId, photoBitmap);
                                        AppUtils.saveImage(patientId, photoRequestPhoto);
                                    }
                                }
                            }

                            // Leaves the switch once the request succeeds. The catches below
                            // handle decode failures and OutOfMemoryError, an Error that the outer
                            // Exception catch would not stop.
                            break;
                        } catch (Exception e) {
                            String error = "Err in getPhotoForPatient -2-" + e;
                        } catch (OutOfMemoryError e) {
                            String error = "Err OutofMemory -1-" + e;
                        }
                    }
                    break;
                case 2:
                    // Type 2 stores uploadFavourites' result, which can be a string id rather than
                    // 1 or 0.
                    resultCode = uploadFavourites();
                    break;
                case 3:
                    // The return value is not needed here because fetchPatientDetails writes
                    // resultCode itself.
                    fetchPatientDetails();
                    break;
                default:
                    // Unknown job types count as success.
                    resultCode = 1;
            }
        } catch (Exception e) {
            String error = "Err in PatientListActivity run(): " + e;
        } finally {
            // Sent from finally, so the UI handler is notified after every job, including one that
            // threw.
            uiHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Type-2 job: it collects rows whose FAVORITE differs from FAVORITEREAL as [id, favourite]
     * pairs and returns the no-change string id when there are none. Otherwise it uploads them.
     * Only when both the request result and the parsed service code are 1 are the pairs written
     * back with PatientDao.setFavorite. A failed request result is returned as is, a different
     * service code becomes the favourite-error id, and exceptions give 0.
     */
    private int uploadFavourites() {
        try {
            Cursor favoritesCursor = DbUtil.query("select _id,FAVORITE from PATIENT_DETAILS where FAVORITE <> FAVORITEREAL");
            ArrayList favorites = new ArrayList();
            favoritesCursor.moveToFirst();
            // An empty cursor skips the loop and leaves the list empty.
            if (favoritesCursor.moveToFirst()) {
                do {
                    int idCol = favoritesCursor.getColumnIndex("_id");
                    String id = favoritesCursor.getString(idCol);
                    int favIdx = favoritesCursor.getColumnIndex("FAVORITE");
                    String fav = favoritesCursor.getString(favIdx);
                    ArrayList<String> favInfo = new ArrayList<>();
                    favInfo.add(id);
                    favInfo.add(fav);
                    favorites.add(favInfo);
                    String cursorLog = "cursor " + id + "  " + fav;
                } while (favoritesCursor.moveToNext());
            }
            favoritesCursor.close();

            if (favorites.isEmpty()) {
                // Returned directly without touching resultCode; run() then stores this id as the
                // result.
                return R.string.dialog_favpatients_nochange;
            } else {
                resultCode = WebserviceRequests.requestFavourites(favorites);
                if (resultCode == 1) {
                    if (FavouriteListHandler.getFavouriteList().getServiceCode().equalsIgnoreCase("1")) {
                        resultCode = 1;
                        for (int i = 0; i < favorites.size(); ++i) {
                            List patientData = (List) favorites.get(i);
                            PatientDao.setFavorite((String) patientData.get(0), (String) patientData.get(1));
                        }
                    } else {
                        resultCode = R.string.dialog_favpatients_error;
                    }
                }
            }
        } catch (Exception e) {
            resultCode = 0;
            String error = "Err in stateFavoritePatientUpload :" + e;
        }
        return resultCode;
    }
}
