/*
 * Tests the patient list of a phone-sized screen, reached through AppDriver.loginToPatients with
 * the default configuration. Rows are read and found by name like the grid's tiles, so row()
 * depends on names() and rows() keeping the same order. setUp clears the static AppState fields,
 * including any patient requested from outside, and restoreLocale puts back the default Locale
 * that one test changes. reopenRequesting goes to settings and returns, setting
 * AppState.patientIdToOpen in between, so the recreated list finds a pending request.
 */
package com.garlelia.physicianph.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SearchView;

import com.garlelia.physicianph.AppDriver;
import com.garlelia.physicianph.R;
import com.garlelia.physicianph.TestService;
import com.garlelia.physicianph.model.AppState;
import com.garlelia.physicianph.util.NetworkFlags;

import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import webservice.WebServiceStub;

/** The patient list, the patient screen of a phone-sized screen. */
@RunWith(RobolectricTestRunner.class)
public class PatientListActivityTest {

    /**
     * Captured when the test instance is built, before a test can change it, and restored after
     * each test.
     */
    private final Locale locale = Locale.getDefault();
    private WebServiceStub stub;
    private PatientListActivity list;

    @Before
    public void setUp() throws Exception {
        stub = TestService.start();
        AppState.searchQuery = "";
        AppState.selectedTabPosition = 0;
        AppState.sessionExpired = false;
        AppState.patientIdToOpen = null;
        AppState.photoCache.clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    private PatientListActivity login(String id, String password) {
        list = (PatientListActivity) AppDriver.loginToPatients(id, password);
        return list;
    }

    private List<View> rows() {
        return AppDriver.items(list.findViewById(R.id.doctorslistview));
    }

    private List<String> names() {
        return AppDriver.texts(list.findViewById(R.id.doctorslistview), R.id.t_patientname);
    }

    private View row(String name) {
        return rows().get(names().indexOf(name));
    }

    private void waitForDownload() {
        AppDriver.idleUntil(() -> !list.progressDialog.isShowing());
    }

    @Test
    public void rowsShowThePatientsAndTheHeadersSortThemBothWays() {
        Locale.setDefault(Locale.FRANCE); // the service's English dates read on a French phone too
        login("demo", "Demo@123");
        // first by last received, latest first
        assertEquals(List.of("Carla Mendes", "Alina Rao", "Bela Fernandes"), names());
        View alina = rows().get(1);
        // Unlike the grid's tile, the row puts "Weeks" before the week count.
        assertTrue(AppDriver.text(alina, R.id.t_agedetails).matches("29 Yrs \\| EDD:\\d\\d [A-Z][a-z]{2} \\d{4} \\| Weeks 34"));
        assertEquals("City Centre", AppDriver.text(alina, R.id.t_hospitalname));
        assertEquals("Gestational diabetes", AppDriver.text(alina, R.id.t_condition));
        assertTrue(AppDriver.text(alina, R.id.t_lastrecived).matches("\\d\\d [A-Z][a-z]{2} \\d{4} \\d\\d:\\d\\d:\\d\\d"));
        // This patient is a favourite, so her box is already ticked.
        assertTrue(((CheckBox) alina.findViewById(R.id.cb_favorite)).isChecked());
        assertEquals(View.VISIBLE, alina.findViewById(R.id.iv_newmess).getVisibility());
        // The condition view's height must equal the mainbutton_h dimension.
        assertEquals(list.getResources().getDimensionPixelSize(R.dimen.mainbutton_h),
                alina.findViewById(R.id.t_condition).getLayoutParams().height);

        // The first tap on the name header sorts ascending, and the second tap reverses it.
        list.findViewById(R.id.b_patientname).performClick();
        assertEquals(List.of("Alina Rao", "Bela Fernandes", "Carla Mendes"), names());
        list.findViewById(R.id.b_patientname).performClick();
        assertEquals(List.of("Carla Mendes", "Bela Fernandes", "Alina Rao"), names());
        list.findViewById(R.id.b_lastrecived).performClick();
        // The last-received header now gives the reverse of the initial latest-first order.
        assertEquals(List.of("Bela Fernandes", "Alina Rao", "Carla Mendes"), names());
        list.findViewById(R.id.b_hospital).performClick();
        // After the hospital sort, the Lake Road row comes last of the three.
        assertEquals("Lake Road", AppDriver.text(rows().get(2), R.id.t_hospitalname));
    }

    @Test
    public void aTickedFavouriteReachesTheServiceAndOneTickedOfflineGoesWithTheNextUpload() {
        // Static flags that another test may leave set; cleared so they do not alter how
        // favourites are sent.
        NetworkFlags.offlineMode = false;
        NetworkFlags.networkOverride = false;
        login("drfav", "Fav@1234");
        row("Leela Menon").findViewById(R.id.cb_favorite).performClick();
        waitForDownload();
        assertEquals(list.getString(R.string.dialog_favpatients_success), ShadowToast.getTextOfLatestToast());
        // The service has recorded P5001 as a favourite of this physician.
        assertEquals(Boolean.TRUE, stub.favourites("drfav").get("P5001"));
        assertTrue(((CheckBox) row("Leela Menon").findViewById(R.id.cb_favorite)).isChecked());

        ShadowConnectivityManager network = shadowOf(list.getSystemService(ConnectivityManager.class));
        NetworkInfo online = list.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        // The online network info is kept, then removed, so the app sees no active connection.
        network.setActiveNetworkInfo(null);
        row("Mira Joshi").findViewById(R.id.cb_favorite).performClick();
        assertEquals(list.getString(R.string.dialog_not_in_range_str), AppDriver.dialogText());
        // Offline, the box stays ticked on screen and a dialog is shown, but the service still has
        // false for P5002.
        assertTrue(((CheckBox) row("Mira Joshi").findViewById(R.id.cb_favorite)).isChecked());
        assertEquals(Boolean.FALSE, stub.favourites("drfav").get("P5002"));

        network.setActiveNetworkInfo(online);
        row("Nisha Kapoor").findViewById(R.id.cb_favorite).performClick();
        waitForDownload();
        // Once the network is back, the next tick also uploads the favourite ticked offline.
        assertEquals(Boolean.TRUE, stub.favourites("drfav").get("P5002"));
        assertEquals(Boolean.TRUE, stub.favourites("drfav").get("P5003"));
    }

    @Test
    public void searchFiltersTheRowsAsYouType() {
        login("demo", "Demo@123");
        SearchView search = list.findViewById(R.id.searchpatient);
        // "lake" finds "Lake Road", so the hospital is searched regardless of case; "hypertension"
        // matches by condition.
        search.setQuery("lake", false);
        assertEquals(List.of("Bela Fernandes"), names());
        search.setQuery("hypertension", false);
        assertEquals(List.of("Carla Mendes", "Bela Fernandes"), names());
        search.setQuery("", false);
        assertEquals(3, names().size());
    }

    @Test
    public void tabsSwitchTheListHeadingAndMenu() {
        login("demo", "Demo@123");
        // Set to a value no tab uses, so the check below shows whether switching tabs writes into
        // it.
        AppState.chunkCount = 7;
        int requests = stub.patientListRequests("demo").size();
        list.findViewById(R.id.b_settings).performClick();
        AppDriver.idleUntil(() -> list.findViewById(R.id.ll_menu_list).isShown());
        list.findViewById(R.id.bt_menu_pat_inactivepatient).performClick();
        waitForDownload();

        assertEquals(List.of("Deepa Nair"), names());
        assertEquals(list.getString(R.string.patient_list_inactive), AppDriver.text(list, R.id.tv_patientlistheading));
        assertFalse(list.findViewById(R.id.ll_menu_list).isShown());
        assertNotNull(list.optionsMenu.findItem(R.id.menu_oldpat_currentpatients));
        // The inactive tab's request carried tab value "1".
        assertEquals("1", stub.patientListRequests("demo").get(requests));
        // the tab is not the graph's chunk count
        assertEquals(7, AppState.chunkCount);

        shadowOf(list).clickMenuItem(R.id.menu_oldpat_currentpatients);
        waitForDownload();
        assertEquals(3, names().size());
        assertEquals(list.getString(R.string.patient_list_active), AppDriver.text(list, R.id.tv_patientlistheading));
        // Back on the active tab, the options menu again offers the inactive patients.
        assertNotNull(list.optionsMenu.findItem(R.id.menu_pat_oldpatient));
    }

    @Test
    public void settingsOpensTheSettingsScreenFromTheInactiveTabsMenu() {
        login("demo", "Demo@123");
        // Switches to the inactive tab with the active tab's menu, whose replacement menu then
        // holds the settings item.
        shadowOf(list).clickMenuItem(R.id.menu_pat_oldpatient);
        waitForDownload();
        assertNotNull(list.optionsMenu.findItem(R.id.menu_oldpat_settings));
        shadowOf(list).clickMenuItem(R.id.menu_oldpat_settings);
        AppDriver.next(list, SettingsScreenActivity.class);
    }

    /** Goes to the settings and back, with a patient requested from outside meanwhile. */
    private PatientListActivity reopenRequesting(String patientId) {
        shadowOf(list).clickMenuItem(R.id.menu_pat_settings);
        SettingsScreenActivity settings = AppDriver.next(list, SettingsScreenActivity.class);
        // Set while settings is open, so the list created on return finds a pending patient
        // request.
        AppState.patientIdToOpen = patientId;
        settings.findViewById(R.id.bt_settings_back).performClick();
        list = AppDriver.next(settings, PatientListActivity.class);
        // A recreated list may start no download, so a null progress dialog also counts as done.
        AppDriver.idleUntil(() -> list.progressDialog == null || !list.progressDialog.isShowing());
        return list;
    }

    @Test
    public void aPatientRequestedFromOutsideOpensOnlyWhenTheListHoldsThatPatient() {
        login("demo", "Demo@123");
        // the inactive tab stores Deepa Nair's data; the active list comes back without her
        shadowOf(list).clickMenuItem(R.id.menu_pat_oldpatient);
        waitForDownload();
        shadowOf(list).clickMenuItem(R.id.menu_oldpat_currentpatients);
        waitForDownload();

        AppState.patientIdToOpen = "P1004";
        // P1004 is requested through a new intent while the active list lacks her, so no detail
        // screen may open.
        list.onNewIntent(new Intent(list, PatientListActivity.class));
        waitForDownload();
        assertNull(shadowOf(list).getNextStartedActivity());
        // The same request on a recreated list also opens nothing.
        assertNull(shadowOf(reopenRequesting("P1004")).getNextStartedActivity());

        // P1002 is in the active list, so the recreated list opens her detail screen.
        DetailViewActivity detail = AppDriver.next(reopenRequesting("P1002"), DetailViewActivity.class);
        assertEquals("Bela Fernandes", AppDriver.text(detail, R.id.tvName));
    }

    @Test
    public void exitAsksFirst() {
        login("demo", "Demo@123");
        // Back only raises the exit dialog; OK then finishes the list.
        list.onBackPressed();
        assertEquals(list.getString(R.string.dialog_exit_str), AppDriver.dialogText());
        assertFalse(list.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
        assertTrue(list.isFinishing());
    }
}
