/*
 * Exercises the patient detail screen and the glucose and blood-pressure graph screens it opens,
 * logging in through AppDriver against the stub web service and picking patients by id from the
 * patient list. Results are read from static state shared with the app: AppState for chunk
 * counters, photo cache and session token, ChartState for the downloaded trace and its markers,
 * and the record maps of GlucoseRequest and BloodPressureRequest for readings. setUp starts the
 * service, makes patient info visible and empties the photo cache, and the after hook restores the
 * default locale that two tests switch to French. Helpers at the end read texts, database rows and
 * list positions, draw views onto bitmap canvases and build synthetic touch events.
 */
package com.garlelia.physicianph.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlelia.physicianph.AppDriver;
import com.garlelia.physicianph.R;
import com.garlelia.physicianph.TestService;
import com.garlelia.physicianph.model.AppState;
import com.garlelia.physicianph.model.BloodPressureRequest;
import com.garlelia.physicianph.model.ChartState;
import com.garlelia.physicianph.model.GlucoseRequest;
import com.garlelia.physicianph.model.Marker;
import com.garlelia.physicianph.service.WebserviceRequests;
import com.garlelia.physicianph.util.AppUtils;
import com.garlelia.physicianph.util.DbUtil;
import com.garlelia.physicianph.util.TripleDesCipher;
import com.garlelia.physicianph.util.UserDao;

import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import webservice.WebServiceStub;

@RunWith(RobolectricTestRunner.class)
public class DetailViewActivityTest {

    /**
     * The app's day format with English month names, so expected dates stay the same when a test
     * changes the default locale.
     */
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH);

    /**
     * Captured when each test instance is built, before any test switches to French, so
     * restoreLocale can put it back.
     */
    private final Locale locale = Locale.getDefault();
    private WebServiceStub service;

    @Before
    public void setUp() throws Exception {
        service = TestService.start();
        // Patient info is set visible so the detail fields are shown for reading.
        AppState.patientInfoVisible = true;
        // Emptying the cache makes photos come from the service or a saved file rather than an
        // earlier test.
        AppState.photoCache.clear();
    }

    @After
    public void restoreLocale() {
        // Without this, a test's French default would leak into later tests' date formatting.
        Locale.setDefault(locale);
    }

    @Test
    public void openingAPatientShowsTheDetailsAndPhotoAndMarksItSeen() {
        // Mounted external storage lets the app save the patient photo as a file, which the
        // restart step below relies on.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity patients = AppDriver.loginToPatients("drsmith", "Smith@123");
        // Before the patient is opened, the received and viewed timestamps differ; after opening
        // they match, which marks the patient as seen.
        assertNotEquals(lastReceived("P2001")[0], lastReceived("P2001")[1]);
        DetailViewActivity detail = openFromList(patients, "P2001");

        assertEquals("Maria Gomes", text(detail, R.id.tvName));
        assertEquals("North Wing", text(detail, R.id.tvHospitalName));
        assertEquals("35 Yrs", text(detail, R.id.tv_age));
        assertEquals("9822011223\n9822011224", text(detail, R.id.tvMobileno));
        assertEquals("maria.gomes.35", text(detail, R.id.tvskypeid));
        assertEquals("A+", text(detail, R.id.tvbloodgroup));
        assertEquals("167 cm", text(detail, R.id.tvHeight));
        assertEquals("74 kg", text(detail, R.id.tvWeight));
        // The expected due date is 40 minus 32, that is 8 weeks from today, shown in the day
        // format.
        assertEquals(LocalDate.now().plusWeeks(40 - 32).format(DAY), text(detail, R.id.tvEDD));
        // The expected date is the session start 25 minutes before now, truncated to minutes and
        // shown as a day only.
        assertEquals(LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES).minusMinutes(25).format(DAY), text(detail, R.id.tvDate));
        assertEquals(32, photoWidth(detail));
        String[] seen = lastReceived("P2001");
        assertEquals(seen[0], seen[1]);

        // After a restart (empty memory cache) the photo comes from the saved file
        detail.findViewById(R.id.bt_settings_back).performClick();
        // Clearing the cache makes the reopened screen load the photo from P2001.img instead of
        // memory.
        AppState.photoCache.clear();
        assertTrue(AppUtils.photoExists("P2001.img"));
        assertEquals(32, photoWidth(openFromList(AppDriver.next(detail), "P2001")));
    }

    @Test
    public void aPhotoTooSmallToShowIsDeletedButNotThatOfAnotherPatientWhoseIdHoldsThisOne() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Builds a 1 by 1 PNG and Base64-encodes it, the form in which saveImage takes a photo.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String tiny = Base64.encodeToString(png.toByteArray(), Base64.DEFAULT);
        AppUtils.saveImage("P2001", tiny);
        // P20011 begins with the id P2001, so an overly broad delete would remove this file too.
        AppUtils.saveImage("P20011", tiny);
        openFromList("drsmith", "Smith@123", "P2001");
        assertFalse(AppUtils.photoExists("P2001.img"));
        assertTrue(AppUtils.photoExists("P20011.img"));
    }

    @Test
    public void theTraceHoldsEveryChunkWithItsEventsAndScrollsAndZooms() {
        Activity patients = AppDriver.loginToPatients("demo", "Demo@123");
        tapRow(patients, "P1001");
        // created gives the detail activity before it is shown, so the text below is read while
        // only the first chunk is in.
        ActivityController<? extends Activity> opening = AppDriver.created(patients);
        // before the other chunks are in
        assertEquals(patients.getString(R.string.downloading_data), text(opening.get(), R.id.tv_datadownloading));
        DetailViewActivity detail = (DetailViewActivity) AppDriver.show(opening);
        // 900 s at 4 samples a second, served in 3 chunks
        AppDriver.idleUntil(() -> ChartState.getSampleCount() == 3600 && "00:15:00".equals(text(detail, R.id.tvDuration)));
        assertEquals(4, AppState.currentChunk);
        assertEquals("", text(detail, R.id.tv_datadownloading));
        // each chunk is its own part of the trace, not the first one again
        assertNotEquals(fhr(0), fhr(1200));
        assertNotEquals(fhr(1200), fhr(2400));
        // label at 45 s, warning at 420 s, alarms 1 and 2 at 610 s and 780 s; limits 110..160 bpm
        List<String> markers = new ArrayList<>();
        // Each marker becomes type@position:text, where type 0 shows its label and other types
        // their value.
        for (Object o : ChartState.markers) {
            Marker m = (Marker) o;
            markers.add(m.getMarkerType() + "@" + m.getMarkerPosition() + ":" + (m.getMarkerType() == 0 ? m.getMarkerLabel() : m.getMarkerValue()));
        }
        // Positions are seconds times 4: 45 s gives 180, 420 s gives 1680, 610 s gives 2440 and
        // 780 s gives 3120.
        assertEquals(List.of("0@180:Glucose 142 mg/dL", "1@1680:0", "2@2440:1", "2@3120:2"), markers);
        assertEquals(110, ChartState.getAlarmLimitLow());
        assertEquals(160, ChartState.getAlarmLimitHigh());

        MedicalGraphView graph = (MedicalGraphView) detail.findViewById(R.id.graph1);
        // The scroll buttons' visibility is checked after each draw, and at the start of the trace
        // the left button is hidden.
        draw(graph);
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.b_scroll_left).getVisibility());
        detail.findViewById(R.id.b_scroll_right).performClick();
        draw(graph);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.b_scroll_left).getVisibility());
        detail.findViewById(R.id.b_scroll_left).performClick();
        draw(graph);
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.b_scroll_left).getVisibility());

        // The fingers move from 300 pixels apart (150 to 450) to 500 apart (50 to 550).
        pinch(graph, 150, 450, 50, 550);
        assertTrue(graph.zoom > AppState.defaultZoom);
        // A double tap puts the zoom back to the default exactly.
        doubleTap(graph);
        assertEquals(AppState.defaultZoom, graph.zoom, 0f);
    }

    @Test
    public void historyListsThePastSessionsAndLoadsThePickedOne() {
        // Under a French default the app still has to parse the service's English month names.
        Locale.setDefault(Locale.FRANCE); // the service's English dates read on a French phone too
        Activity patients = AppDriver.loginToPatients("drsmith", "Smith@123");
        DetailViewActivity detail = openFromList(patients, "P2001");
        // 3840 samples is 960 s at 4 samples a second for this patient's current session.
        AppDriver.idleUntil(() -> ChartState.getSampleCount() == 3840);
        detail.findViewById(R.id.tb_showhistory).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.showhistoryscrollview).getVisibility());
        ShowHistoryLayout sessions = (ShowHistoryLayout) detail.findViewById(R.id.showhistory);
        // The history has two entries, the past session at index 0 and the current one at index 1.
        assertEquals(2, sessions.getChildCount());
        View past = sessions.getChildAt(0);
        assertEquals(LocalDate.now().minusDays(4).format(DAY), AppDriver.text(past, R.id.tv_historydate));
        assertEquals("12:00:00", AppDriver.text(past, R.id.tv_historytime));
        assertEquals("Duration 00:10:00", AppDriver.text(past, R.id.tv_historyduration));

        past.performClick();
        // The confirmation message repeats the entry's date, time and duration.
        assertEquals("Load the session of " + LocalDate.now().minusDays(4).format(DAY) + " 12:00:00 (Duration 00:10:00)?",
                text(ShadowDialog.getLatestDialog().findViewById(R.id.tv_gethistorymessage)));
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_yes).performClick();
        // session 20011: 600 s in 2 chunks
        AppDriver.idleUntil(() -> ChartState.getSampleCount() == 2400 && "00:10:00".equals(text(detail, R.id.tvDuration))
                && "".equals(text(detail, R.id.tv_datadownloading)));
        assertEquals(LocalDate.now().minusDays(4).format(DAY), text(detail, R.id.tvDate));

        // Opened again, the patient's current session is the selected one
        detail.findViewById(R.id.bt_settings_back).performClick();
        DetailViewActivity again = openFromList(AppDriver.next(detail), "P2001");
        ((ShowHistoryLayout) again.findViewById(R.id.showhistory)).getChildAt(1).performClick();
        assertEquals(again.getString(R.string.current_section_selected), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRemarkIsSentAfterThePasswordIsConfirmed() {
        DetailViewActivity detail = openFromList("drmehta", "Mehta@123", "P4001");
        detail.findViewById(R.id.tb_showremarks).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_sendremarks).getVisibility());
        detail.findViewById(R.id.submitRemarks).performClick();
        // Submitting an empty remark only shows a toast.
        assertEquals(detail.getString(R.string.please_enter_remark), ShadowToast.getTextOfLatestToast());

        ((EditText) detail.findViewById(R.id.etRemarks)).setText("Reactive trace, continue monitoring");
        detail.findViewById(R.id.submitRemarks).performClick();
        // A non-empty remark first opens a password dialog, and the remark is sent only after OK.
        Dialog password = ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.et_password)).setText("Mehta@123");
        password.findViewById(R.id.bt_ok).performClick();
        // The upload result comes back from the service, so its dialog is awaited.
        AppDriver.idleUntil(() -> detail.getString(R.string.dialog_remarks_upload).equals(AppDriver.dialogText()));
        // The stub records the physician, patient, session id 40011 and the text.
        assertTrue(service.remarks().contains(new WebServiceStub.Remark("drmehta", "P4001", "40011", "Reactive trace, continue monitoring")));
        // The remark field is cleared once the upload succeeds.
        assertEquals("", text(detail, R.id.etRemarks));
    }

    @Test
    public void theThirdWrongRemarkPasswordClearsTheUsersAndReturnsToLogin() {
        DetailViewActivity detail = openFromList("drmehta", "Mehta@123", "P4001");
        // One user is stored after logging in, and the third failure is expected to remove it.
        assertEquals(1, userCount());
        ((EditText) detail.findViewById(R.id.etRemarks)).setText("Not to be sent");
        detail.findViewById(R.id.submitRemarks).performClick();
        // Attempts 1 and 2 each show the wrong-password dialog, which is closed with OK; the third
        // ends the screen instead.
        for (int attempt = 1; attempt <= 3; attempt++) {
            Dialog password = ShadowDialog.getLatestDialog();
            ((EditText) password.findViewById(R.id.et_password)).setText("Wrong@123");
            password.findViewById(R.id.bt_ok).performClick();
            if (attempt < 3) {
                assertEquals(detail.getString(R.string.dialog_wrong_password_str), AppDriver.dialogText());
                assertFalse(detail.isFinishing());
                ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
            }
        }
        assertTrue(detail.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, userCount());
        // The remember-password flag must read false; the default of true makes a missing key
        // fail.
        assertFalse(detail.getSharedPreferences("physicianapppwd", Context.MODE_PRIVATE).getBoolean("PWD_REMEMBER_VAL", true));
        // The remark typed before the failed attempts never reached the service.
        assertTrue(service.remarks().stream().noneMatch(r -> r.text().equals("Not to be sent")));
    }

    @Test
    public void theDemoAccountCannotSendRemarks() {
        DetailViewActivity detail = openFromList("demo", "Demo@123", "P1001");
        ((EditText) detail.findViewById(R.id.etRemarks)).setText("Demo remark");
        detail.findViewById(R.id.submitRemarks).performClick();
        // For the demo account, submit shows the demo-feature dialog and sends nothing.
        assertEquals(detail.getString(R.string.dialog_demo_feature), AppDriver.dialogText());
        assertTrue(service.remarks().stream().noneMatch(r -> r.physicianId().equals("demo")));
    }

    @Test
    public void theMobileNumberCallsTheChosenNumberAndTheSkypeIdCallsOrOffersSkype() {
        DetailViewActivity detail = openFromList("drsmith", "Smith@123", "P2001");
        // The telephony feature is set on the shadow package manager so the call can be placed.
        shadowOf(detail.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        detail.findViewById(R.id.tvMobileno).performClick();
        Dialog numbers = ShadowDialog.getLatestDialog();
        assertEquals("9822011223", text(numbers.findViewById(R.id.tel_num1)));
        assertEquals("9822011224", text(numbers.findViewById(R.id.tel_num2)));
        // Picking the second number starts ACTION_CALL with its tel: URI and closes the number
        // dialog.
        numbers.findViewById(R.id.tel_num2).performClick();
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9822011224", call.getDataString());
        assertFalse(numbers.isShowing());

        // No Skype on the device: offered from the market
        detail.findViewById(R.id.tvskypeid).performClick();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        // With no Skype package installed, the positive button opens the market page; the idle
        // lets the click's work finish before the intent is read.
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.skype.raider", shadowOf(detail).getNextStartedActivity().getDataString());

        PackageInfo skype = new PackageInfo();
        skype.packageName = "com.skype.raider";
        // Once the package is installed, tapping the id opens a skype: link directly.
        shadowOf(detail.getPackageManager()).installPackage(skype);
        detail.findViewById(R.id.tvskypeid).performClick();
        Intent link = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("skype:maria.gomes.35", link.getDataString());
    }

    @Test
    public void todaysLatestGlucoseAndBloodPressureShowAndTheirGraphsOpen() {
        DetailViewActivity detail = openFromList("demo", "Demo@123", "P1001");
        awaitLatestReadings(detail);
        String today = LocalDate.now().format(DAY);
        // The last entry of each record map is expected to be today's reading, which the detail
        // screen shows.
        List<GlucoseRequest> glucose = GlucoseRequest.recordMap.get("P1001");
        GlucoseRequest glucoseNow = glucose.get(glucose.size() - 1);
        assertTrue(glucoseNow.getGlucoseDate().startsWith(today));
        assertEquals(glucoseNow.getGlucoseLevel(), text(detail, R.id.tvGlucose));
        List<BloodPressureRequest> bp = BloodPressureRequest.recordMap.get("P1001");
        BloodPressureRequest bpNow = bp.get(bp.size() - 1);
        assertTrue(bpNow.getDataDate().startsWith(today));
        assertEquals(bpNow.getSystolic() + "/" + bpNow.getDiastolic() + "/" + bpNow.getPulse(),
                text(detail, R.id.tvSystolic) + "/" + text(detail, R.id.tvDiastolic) + "/" + text(detail, R.id.tvPulse));

        // each screen is drawn, then recreated as on a rotation: it still has its readings
        detail.findViewById(R.id.tb_glucose).performClick();
        // Recreating the drawn screen, as on a rotation, must keep the patient name and readings.
        GlucoseGraphDisplayAcivity glucoseScreen = (GlucoseGraphDisplayAcivity) drawnThenRecreated(detail, R.id.graph1);
        assertEquals("Alina Rao", text(glucoseScreen, R.id.tvPatName));
        GlucoseGraphView glucoseGraph = (GlucoseGraphView) glucoseScreen.findViewById(R.id.graph1);
        // 5 readings a day for 6 days, then today's
        assertTrue(glucoseGraph.glucoseReadings.size() > 30);
        assertEquals(LocalDate.now().minusDays(6).format(DAY) + " 07:30:00:000", ((GlucoseRequest) glucoseGraph.glucoseReadings.get(0)).getGlucoseDate());
        checkGraphScreen(glucoseScreen, glucoseGraph, LocalDate.now().minusDays(6));

        detail.findViewById(R.id.tb_bp).performClick();
        BPGraphDisplayAcivity bpScreen = (BPGraphDisplayAcivity) drawnThenRecreated(detail, R.id.graph2);
        assertEquals("Alina Rao", text(bpScreen, R.id.tvPatName));
        BPGraphView bpGraph = (BPGraphView) bpScreen.findViewById(R.id.graph2);
        // 2 readings a day for 5 days, then today's
        assertTrue(bpGraph.readings.size() > 10);
        assertEquals(LocalDate.now().minusDays(5).format(DAY) + " 08:15:00:000", ((BloodPressureRequest) bpGraph.readings.get(0)).getDataDate());
        checkGraphScreen(bpScreen, bpGraph, LocalDate.now().minusDays(5));
    }

    @Test
    public void underAFrenchDeviceLocaleTheGraphsReadTheServicesDates() {
        DetailViewActivity detail = openFromList("demo", "Demo@123", "P1001");
        awaitLatestReadings(detail);
        // The locale is switched only after the latest readings have loaded, so only the graph
        // screens parse under French.
        Locale.setDefault(Locale.FRANCE);
        detail.findViewById(R.id.tb_glucose).performClick();
        Activity glucoseScreen = AppDriver.next(detail);
        checkGraphScreen(glucoseScreen, glucoseScreen.findViewById(R.id.graph1), LocalDate.now().minusDays(6));
        detail.findViewById(R.id.tb_bp).performClick();
        Activity bpScreen = AppDriver.next(detail);
        checkGraphScreen(bpScreen, bpScreen.findViewById(R.id.graph2), LocalDate.now().minusDays(5));
    }

    @Test
    public void aFailedGlucoseOrBloodPressureLoadShowsItsErrorAndOpensNoGraph() throws Exception {
        DetailViewActivity detail = openFromList("demo", "Demo@123", "P1001");
        awaitLatestReadings(detail);
        try {
            // While the service demands proxy credentials, each toggle shows the
            // network-authentication dialog, which is dismissed before the next one.
            service.requireProxyAuth("proxyuser", "Proxy#1");
            for (int toggle : new int[] {R.id.tb_glucose, R.id.tb_bp}) {
                detail.findViewById(toggle).performClick();
                AppDriver.idleUntil(() -> detail.getString(R.string.dialog_network_authentication).equals(AppDriver.dialogText()));
                ShadowDialog.getLatestDialog().dismiss();
            }
        } finally {
            // The finally block turns proxy authentication off even if a wait fails.
            service.requireProxyAuth(null, null);
        }
        // the same physician logs in elsewhere: this device's session has expired
        String token = AppState.token;
        WebserviceRequests.requestLogin("demo", TripleDesCipher.encrypt("Demo@123"));
        AppState.token = token;
        detail.findViewById(R.id.tb_bp).performClick();
        AppDriver.idleUntil(() -> detail.getString(R.string.dialog_session_exipred).equals(AppDriver.dialogText()));
        // The expired session shows its dialog and opens no graph screen.
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    private static void awaitLatestReadings(DetailViewActivity detail) {
        // Both the glucose and systolic fields are visible once the latest readings have arrived.
        AppDriver.idleUntil(() -> detail.findViewById(R.id.tvGlucose).getVisibility() == View.VISIBLE
                && detail.findViewById(R.id.tvSystolic).getVisibility() == View.VISIBLE);
    }

    /** The graph screen the detail opens, drawn once, then recreated as on a rotation. */
    private static Activity drawnThenRecreated(Activity detail, int graphId) {
        // The screen is shown and drawn once before recreate, so the recreated instance starts
        // from a screen that has been drawn.
        ActivityController<? extends Activity> screen = AppDriver.created(detail);
        draw(AppDriver.show(screen).findViewById(graphId));
        return screen.recreate().get();
    }

    /** Legend toggle, a scroll a day on (the day labels start a day later) and back, the back button. */
    private static void checkGraphScreen(Activity screen, View graph, LocalDate firstDay) {
        View legend = screen.findViewById(R.id.ll_patientinformation);
        screen.findViewById(R.id.btnHideLegnd).performClick();
        assertEquals(View.GONE, legend.getVisibility());
        screen.findViewById(R.id.btnHideLegnd).performClick();
        assertEquals(View.VISIBLE, legend.getVisibility());

        View left = screen.findViewById(R.id.b_scroll_left);
        // No locale is given, so the expected labels follow the default locale, which is French in
        // the locale test.
        DateTimeFormatter label = DateTimeFormatter.ofPattern("dd-MMM");
        assertEquals(firstDay.format(label), firstDayLabel(graph));
        assertEquals(View.INVISIBLE, left.getVisibility());
        // firstDayLabel draws the graph itself, so the label and the left button are already
        // updated after this scroll.
        screen.findViewById(R.id.b_scroll_right1).performClick();
        assertEquals(firstDay.plusDays(1).format(label), firstDayLabel(graph));
        assertEquals(View.VISIBLE, left.getVisibility());
        left.performClick();
        // After scrolling back, the graph is drawn so that the left button's visibility is
        // updated.
        draw(graph);
        assertEquals(View.INVISIBLE, left.getVisibility());

        screen.findViewById(R.id.bt_gluco_back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backButtonKeyAndMenuReturnToThePatientsAndExitFinishes() {
        Activity patients = AppDriver.loginToPatients("drsmith", "Smith@123");
        DetailViewActivity detail = openFromList(patients, "P2002");
        detail.findViewById(R.id.bt_settings_back).performClick();
        assertTrue(detail.isFinishing());
        detail = openFromList(AppDriver.next(detail, PatientListActivity.class), "P2002");
        detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(detail.isFinishing());
        detail = openFromList(AppDriver.next(detail, PatientListActivity.class), "P2002");
        shadowOf(detail).clickMenuItem(R.id.menu_det_back);
        assertTrue(detail.isFinishing());
        detail = openFromList(AppDriver.next(detail, PatientListActivity.class), "P2002");
        // Exit ends the detail screen without starting the patient list again.
        shadowOf(detail).clickMenuItem(R.id.menu_det_exit);
        assertTrue(detail.isFinishing());
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    private static int userCount() {
        // countUsers yields one row whose first column holds the number of stored users.
        Cursor c = UserDao.countUsers();
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();
        return count;
    }

    private static int photoWidth(Activity detail) {
        // Width in pixels of the bitmap shown as the profile photo, 32 for P2001's photo.
        return ((BitmapDrawable) ((ImageView) detail.findViewById(R.id.img_profile)).getDrawable()).getBitmap().getWidth();
    }

    private static List<Integer> fhr(int from) {
        List<Integer> values = new ArrayList<>();
        // Reads the FHR of 40 consecutive samples starting at from.
        for (int i = from; i < from + 40; i++)
            values.add(ChartState.getSample(i).getFhr());
        return values;
    }

    private static String[] lastReceived(String patientId) {
        // Returns the received and viewed timestamps of the patient row, in that order.
        Cursor c = DbUtil.database.rawQuery("select LAST_RECEIVED, LAST_RECEIVED_VIEW from PATIENT_DETAILS where _id = ?", new String[] {patientId});
        c.moveToFirst();
        String[] out = {c.getString(0), c.getString(1)};
        c.close();
        return out;
    }

    private static DetailViewActivity openFromList(String id, String password, String patientId) {
        return openFromList(AppDriver.loginToPatients(id, password), patientId);
    }

    private static DetailViewActivity openFromList(Activity patients, String patientId) {
        tapRow(patients, patientId);
        DetailViewActivity detail = AppDriver.next(patients, DetailViewActivity.class);
        // the remaining chunks of the trace have arrived
        AppDriver.idleUntil(() -> AppState.currentChunk > AppState.chunkCount);
        return detail;
    }

    private static void tapRow(Activity patients, String patientId) {
        ListView rows = (ListView) patients.findViewById(R.id.doctorslistview);
        // Waits for the list to be filled, since the patients come from the service.
        AppDriver.idleUntil(() -> rows.getAdapter().getCount() > 0);
        int position = positionOf(rows.getAdapter(), patientId);
        // The row view is built by the adapter and passed with the position also used as id, as a
        // real tap would give.
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
    }

    private static int positionOf(Adapter adapter, String patientId) {
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each list item is a list whose first element is the patient id.
            if (((List<?>) adapter.getItem(i)).get(0).equals(patientId))
                return i;
        }
        // Fails the test when the id is not in the list.
        throw new AssertionError(patientId + " not listed");
    }

    private static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }


    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static Canvas draw(View view) {
        // Each side is at least 1 pixel, since a view that has not been laid out reports 0 and a
        // bitmap needs positive sizes.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return canvas;
    }

    /** Draws a glucose or BP graph and returns its first day label ("dd-MMM"). */
    private static String firstDayLabel(View graph) {
        // Takes the first drawn text that contains a dash as the day label, or returns null if
        // none was drawn.
        ShadowCanvas drawn = shadowOf(draw(graph));
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            if (drawn.getDrawnTextEvent(i).text.contains("-"))
                return drawn.getDrawnTextEvent(i).text;
        }
        return null;
    }

    /** Two fingers move apart from x1..x2 to x3..x4 on the view's middle line. */
    private static void pinch(View view, float x1, float x2, float x3, float x4) {
        long down = SystemClock.uptimeMillis();
        float y = 100;
        view.dispatchTouchEvent(touch(down, down, MotionEvent.ACTION_DOWN, y, x1));
        // The second finger goes down with pointer index 1 encoded in the action, and both
        // pointers are given.
        view.dispatchTouchEvent(touch(down, down + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), y, x1, x2));
        // Five moves step both fingers linearly, e.g. at step 1 the first finger moves from 150 to
        // 130 and the second from 450 to 470.
        for (int step = 1; step <= 5; step++) {
            view.dispatchTouchEvent(touch(down, down + 10 + step * 20, MotionEvent.ACTION_MOVE, y,
                    x1 + (x3 - x1) * step / 5, x2 + (x4 - x2) * step / 5));
        }
        // The second finger lifts at the end positions, then the first lifts alone.
        view.dispatchTouchEvent(touch(down, down + 130, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), y, x3, x4));
        view.dispatchTouchEvent(touch(down, down + 140, MotionEvent.ACTION_UP, y, x3));
    }

    private static void doubleTap(View view) {
        // Two 50 ms taps at the same point, starting 150 ms apart.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, 100, 200));
        view.dispatchTouchEvent(touch(t, t + 50, MotionEvent.ACTION_UP, 100, 200));
        view.dispatchTouchEvent(touch(t + 150, t + 150, MotionEvent.ACTION_DOWN, 100, 200));
        view.dispatchTouchEvent(touch(t + 150, t + 200, MotionEvent.ACTION_UP, 100, 200));
    }

    private static MotionEvent touch(long downTime, long eventTime, int action, float y, float... xs) {
        // Builds one finger pointer per x, with ids 0 upward and all at the same y.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = y;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // After the pointers, the arguments are meta state 0, button state 0, precisions 1 and 1,
        // then device id, edge flags, source and flags all 0.
        return MotionEvent.obtain(downTime, eventTime, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
