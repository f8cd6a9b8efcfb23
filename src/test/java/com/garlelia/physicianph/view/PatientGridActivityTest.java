/*
 * Tests the patient grid under the xlarge qualifier, where AppDriver.loginToPatients ends on
 * PatientGridActivity. Each test logs in as the demo user and reads the grid's tiles through
 * AppDriver.items and AppDriver.texts. It finds a tile by the position of its name among all
 * names, so both lists must come in the same order. setUp clears the static AppState fields
 * (search query, tab, session flag, photo cache) and marks external storage as mounted before any
 * photo is saved or loaded. A downloaded photo is told apart from the placeholder by the resource
 * id its drawable was created from.
 */
package com.garlelia.physicianph.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.SearchView;

import com.garlelia.physicianph.AppDriver;
import com.garlelia.physicianph.R;
import com.garlelia.physicianph.TestService;
import com.garlelia.physicianph.model.AppState;
import com.garlelia.physicianph.util.AppUtils;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

import webservice.WebServiceStub;

/** The patient grid, the patient screen of a large screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge")
public class PatientGridActivityTest {

    /**
     * Its recorded patient-list requests let the tests count and inspect each download.
     */
    private WebServiceStub stub;
    /**
     * Set by login and read by every helper, so login must run first in each test.
     */
    private PatientGridActivity grid;

    @Before
    public void setUp() throws Exception {
        stub = TestService.start();
        AppState.searchQuery = "";
        AppState.selectedTabPosition = 0;
        AppState.sessionExpired = false;
        AppState.photoCache.clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private PatientGridActivity login(String id, String password) {
        // The cast relies on the xlarge configuration, under which login ends on the grid.
        grid = (PatientGridActivity) AppDriver.loginToPatients(id, password);
        return grid;
    }

    private List<View> tiles() {
        return AppDriver.items(grid.findViewById(R.id.doctorsgridview));
    }

    private List<String> names() {
        return AppDriver.texts(grid.findViewById(R.id.doctorsgridview), R.id.t_patientname);
    }

    private View tile(String name) {
        // indexOf gives -1 for a name that is not shown, so get then throws instead of returning a
        // wrong tile.
        return tiles().get(names().indexOf(name));
    }

    /** The resource the tile's photo was made from, -1 for a bitmap. */
    private int photo(String name) {
        // getCreatedFromResId is -1 for a drawable not built from a resource, such as a decoded
        // bitmap.
        return shadowOf(((ImageView) tile(name).findViewById(R.id.iv_listpatientphoto)).getDrawable()).getCreatedFromResId();
    }

    private void waitForDownload() {
        // Expects a progress dialog to exist, so it is called only after a download has been
        // started.
        AppDriver.idleUntil(() -> !grid.progressDialog.isShowing());
    }

    private int listRequests() {
        // One entry per demo list request; each entry is the tab value the request carried.
        return stub.patientListRequests("demo").size();
    }

    @Test
    public void tilesShowThePatientsAndThenTheirPhotos() {
        login("demo", "Demo@123");
        // Tiles appear in this order, and tile() and photo() depend on it.
        assertEquals(List.of("Carla Mendes", "Alina Rao", "Bela Fernandes"), names());
        View alina = tile("Alina Rao");
        assertTrue(AppDriver.text(alina, R.id.t_agedetails).matches("29 Yrs \\| EDD:\\d\\d [A-Z][a-z]{2} \\d{4} \\| 34 Weeks"));
        assertEquals("City Centre", AppDriver.text(alina, R.id.t_hospitalname));
        assertEquals("Gestational diabetes", AppDriver.text(alina, R.id.t_condition));
        assertTrue(AppDriver.text(alina, R.id.t_lastrecived).matches("\\d\\d [A-Z][a-z]{2} \\d{4} \\d\\d:\\d\\d:\\d\\d"));
        // The new-message icon is visible for this patient.
        assertEquals(View.VISIBLE, alina.findViewById(R.id.iv_newmess).getVisibility());
        // an alarm in the current session
        assertEquals(R.drawable.criticality_3, shadowOf(((ImageView) alina.findViewById(R.id.iv_criticality_status))
                .getDrawable()).getCreatedFromResId());

        // a photo is a bitmap drawable, the placeholder a resource
        AppDriver.idleUntil(() -> photo("Alina Rao") == -1 && photo("Bela Fernandes") == -1);
        // This patient has no photo, so her tile keeps the profile placeholder resource.
        assertEquals(R.drawable.profile, photo("Carla Mendes"));
    }

    @Test
    public void aStoredPhotoThatDoesNotDecodeShowsThePlaceholderOnAReusedTile() {
        // as on a device, data that is no image decodes to no bitmap
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // Stores data for P1002 that does not decode to an image.
        AppUtils.saveImage("P1002", "bm90IGEgcGhvdG8=");
        login("demo", "Demo@123");
        // The first photo is shown before filtering, so the tile reused below still holds a
        // bitmap.
        AppDriver.idleUntil(() -> photo("Alina Rao") == -1);
        // Bela's tile takes the place of Alina's, which showed her photo
        ((SearchView) grid.findViewById(R.id.searchpatient)).setQuery("hypertension", false);
        // The filter leaves one patient whose stored photo fails to decode, and her tile must show
        // the placeholder, not the bitmap left from before.
        assertEquals(R.drawable.profile, photo("Bela Fernandes"));
    }

    @Test
    public void refreshButtonSideMenuAndOptionsMenuDownloadTheListAgain() {
        login("demo", "Demo@123");
        // The count before the refreshes, so only the three new requests are compared below.
        int requests = listRequests();
        grid.findViewById(R.id.b_refreshgrid).performClick();
        waitForDownload();
        grid.findViewById(R.id.b_settingsgrid).performClick();
        // The side menu is opened first, since its refresh button sits inside it.
        grid.findViewById(R.id.bt_menu_pat_refresh).performClick();
        waitForDownload();
        shadowOf(grid).clickMenuItem(R.id.menu_pat_refresh);
        waitForDownload();

        // Each of the three refreshes asked for tab "0", the active list.
        assertEquals(List.of("0", "0", "0"), stub.patientListRequests("demo").subList(requests, requests + 3));
        assertEquals(3, names().size());
    }

    @Test
    public void timedRefreshDownloadsTheActiveList() {
        login("demo", "Demo@123");
        // back on the screen later: the first timed refresh comes after 5 s
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(grid);
        // Pausing and resuming restarts the timed refresh, whose first run comes later than the
        // immediate check.
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(grid);
        int requests = listRequests();
        // the timer thread downloads, then redraws the grid on the UI thread
        AppDriver.idleUntil(() -> listRequests() > requests && names().size() == 3);

        // The timed download asked for the active tab, "0".
        assertEquals("0", stub.patientListRequests("demo").get(requests));
    }

    @Test
    public void tabsSwitchTheListFromTheSideAndOptionsMenus() {
        login("demo", "Demo@123");
        grid.findViewById(R.id.b_settingsgrid).performClick();
        // The side menu is not shown at once, so the test waits until it is visible before tapping
        // inside it.
        AppDriver.idleUntil(() -> grid.findViewById(R.id.ll_menu_list_grid).isShown());
        grid.findViewById(R.id.bt_menu_pat_inactivepatient).performClick();
        waitForDownload();

        // Choosing a tab closes the side menu.
        assertFalse(grid.findViewById(R.id.ll_menu_list_grid).isShown());
        assertEquals(List.of("Deepa Nair"), names());
        assertEquals(grid.getString(R.string.patient_list_inactive), AppDriver.text(grid, R.id.tv_patientlistheading));
        // The options menu is replaced by the inactive tab's menu, which offers a way back to the
        // current patients.
        assertNotNull(grid.optionsMenu.findItem(R.id.menu_oldpat_currentpatients));

        shadowOf(grid).clickMenuItem(R.id.menu_oldpat_currentpatients);
        waitForDownload();
        assertEquals(3, names().size());
        assertEquals(grid.getString(R.string.patient_list_active), AppDriver.text(grid, R.id.tv_patientlistheading));
    }

    @Test
    public void searchFiltersTheTilesAsYouType() {
        login("demo", "Demo@123");
        SearchView search = grid.findViewById(R.id.searchpatient);
        // The query is applied without being submitted, and the tiles filter right away.
        search.setQuery("diab", false);
        assertEquals(List.of("Alina Rao"), names());
        search.setQuery("", false);
        assertEquals(3, names().size());
    }

    @Test
    public void exitAsksFirstAndSettingsIsRefusedToTheDemo() {
        login("demo", "Demo@123");
        grid.findViewById(R.id.b_settingsgrid).performClick();
        grid.findViewById(R.id.bt_menu_pat_exit).performClick();
        assertEquals(grid.getString(R.string.dialog_exit_str), AppDriver.dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_cancel).performClick();
        // Cancelling the exit dialog keeps the grid open.
        assertFalse(grid.isFinishing());

        shadowOf(grid).clickMenuItem(R.id.menu_pat_settings);
        assertEquals(grid.getString(R.string.dialog_demo_feature), AppDriver.dialogText());
        // Settings is refused to the demo user with a dialog, and no activity is started.
        assertNull(shadowOf(grid).getNextStartedActivity());

        grid.onBackPressed();
        assertEquals(grid.getString(R.string.dialog_exit_str), AppDriver.dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
        assertTrue(grid.isFinishing());
    }

    @Test
    public void tappingATileOpensThatPatient() {
        login("demo", "Demo@123");
        tile("Bela Fernandes").performClick();
        DetailViewActivity detail = AppDriver.next(grid, DetailViewActivity.class);

        // Tapping a tile stores that patient's id in AppState before the detail screen opens.
        assertEquals("P1002", AppState.currentPatientId);
        assertEquals("Bela Fernandes", AppDriver.text(detail, R.id.tvName));
    }
}
