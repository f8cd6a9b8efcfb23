/*
 * Checks the SMS alert path end to end. An SMS broadcast may raise the stored alert count, and a
 * raised count starts AlertWidgetUpdater for the placed widgets. The updater draws the count and
 * alert images, and a widget tap clears the count and opens the app. The count in the criticalsms
 * preferences is the state every test seeds and reads. The fake task list decides whether the app
 * counts as in front, so it must be set before each broadcast or tap.
 */
package com.garlelia.physicianph.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.garlelia.physicianph.AppDriver;
import com.garlelia.physicianph.R;
import com.garlelia.physicianph.TestService;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The home-screen alert widget: SMS alerts counted by PASmsReceiver, the widget drawn by
 * CriticalWidgetProvider/AlertWidgetUpdater, and the tap handled by AppLauncher. The widget is
 * placed, drawn and tapped through Robolectric's AppWidgetManager; the system's task list says
 * which app is in front.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertWidgetTest {

    /**
     * Putting this launcher activity first in the task list makes the app count as in the
     * background.
     */
    private static final ComponentName LAUNCHER = new ComponentName("com.android.launcher3", "com.android.launcher3.Launcher");

    private Application app;
    private ShadowApplication shadowApp;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    @Test
    public void smsWithAlertCodeWhileAppInBackgroundRaisesCountUpdatesWidgetAndOpensLogin() {
        int widgetId = widgets.createWidget(CriticalWidgetProvider.class, R.layout.widget_layout);
        // Drains the update queued when the widget was placed, so the service read after the SMS
        // is the one that SMS caused.
        shadowApp.getNextStartedService(); // the widget's first draw
        count().edit().putInt("smsnumbers", 2).commit();
        runningTasks(LAUNCHER);

        app.sendBroadcast(sms("Patient critical. code: GARLELIA"));
        // The receiver's work is run by idling the main looper, which lets the count, the update
        // and the activity start happen before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        // The seeded 2 plus this one alert gives 3.
        assertEquals(3, count().getInt("smsnumbers", -1));
        Intent update = shadowApp.getNextStartedService();
        assertEquals(AlertWidgetUpdater.class.getName(), update.getComponent().getClassName());
        assertArrayEquals(new int[] { widgetId }, update.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
        assertEquals(new ComponentName(app, LoginActivity.class), shadowApp.getNextStartedActivity().getComponent());
    }

    @Test
    public void smsIsNotCountedWhileAppInFrontOrWithoutCode() {
        count().edit().putInt("smsnumbers", 2).commit();
        // With the app's own screen first in the list the app counts as in front, so the alert is
        // not counted and the count stays at 2.
        runningTasks(new ComponentName(app, PatientListActivity.class), LAUNCHER);
        app.sendBroadcast(sms("Patient critical. code: GARLELIA"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, count().getInt("smsnumbers", -1));

        runningTasks(LAUNCHER);
        // Now the app is in the background but the text lacks the code, so again nothing is
        // counted.
        app.sendBroadcast(sms("See you at 5"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, count().getInt("smsnumbers", -1));
    }

    @Test
    public void widgetShowsAlertsAndPlaysSoundThenIdleImageWhenTheListIsOpened() throws Exception {
        // The later login talks to the service, which must be running before any endpoint is used.
        TestService.start();
        List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
        // Gives any sound the app loads a 5000 ms length, so the shadow player has media info and
        // can be started.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        // Collects each player the app creates, in a list safe to read from another thread, so the
        // wait below can see the alert sound start.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        count().edit().putInt("smsnumbers", 2).commit();

        int widgetId = widgets.createWidget(CriticalWidgetProvider.class, R.layout.widget_layout);
        runUpdater();
        View widget = widgets.getViewFor(widgetId);
        // With a count of 2 the label reads "2 AlertS", the idle image is hidden, and the flipper
        // and message images show.
        assertEquals("2 AlertS", ((TextView) widget.findViewById(R.id.update)).getText().toString());
        assertEquals(View.GONE, widget.findViewById(R.id.im_widgetimage).getVisibility());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.im_widgetviewfliper).getVisibility());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.im_widgetimage_msg).getVisibility());
        // The sound starts asynchronously, so the test waits for the first player to reach STARTED
        // instead of checking at once.
        AppDriver.idleUntil(() -> !players.isEmpty() && players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(R.raw.alertsound, players.get(0).getSourceResId());

        // opening the patient list clears the count and redraws the widget
        AppDriver.loginToPatients("demo", "Demo@123");
        // Opening the patient list started another update, which runUpdater now runs so the widget
        // shows the cleared count.
        runUpdater();
        // A count of 0 gives "0 Alert" with the idle image alone.
        assertEquals("0 Alert", ((TextView) widget.findViewById(R.id.update)).getText().toString());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.im_widgetimage).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.im_widgetviewfliper).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.im_widgetimage_msg).getVisibility());
    }

    @Test
    public void widgetTapClearsCountAndBringsAppForwardOrStartsSplash() {
        count().edit().putInt("smsnumbers", 3).commit();
        int widgetId = widgets.createWidget(CriticalWidgetProvider.class, R.layout.widget_layout);
        runUpdater();
        View widget = widgets.getViewFor(widgetId);

        // The app's task exists but is behind the launcher, so the tap should raise its top screen
        // rather than start the app fresh.
        runningTasks(LAUNCHER, new ComponentName(app, PatientListActivity.class));
        widget.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The tap resets the count to 0, here from 3.
        assertEquals(0, count().getInt("smsnumbers", -1));
        Intent raised = shadowApp.getNextStartedActivity();
        assertEquals(new ComponentName(app, PatientListActivity.class), raised.getComponent());
        runUpdater();
        assertEquals("0 Alert", ((TextView) widget.findViewById(R.id.update)).getText().toString());

        // With no task of the app in the list, the tap starts SplashActivity instead.
        runningTasks(LAUNCHER);
        widget.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SplashActivity.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());
    }

    private SharedPreferences count() {
        return app.getSharedPreferences("criticalsms", Context.MODE_PRIVATE);
    }

    /** Runs the AlertWidgetUpdater the app last started, as the system would. */
    private void runUpdater() {
        // Takes the next queued service start. Asserting it is non-null catches a missing update
        // before the service is built.
        Intent update = shadowApp.getNextStartedService();
        assertNotNull(update);
        // Creates the service with that intent and delivers one start command, with flags 0 and
        // start id 1, as after a startService call.
        Robolectric.buildService(AlertWidgetUpdater.class, update).create().startCommand(0, 1);
    }

    /** The tasks the system reports, the task in front first. */
    private void runningTasks(ComponentName... tops) {
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        for (ComponentName top : tops) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = top;
            tasks.add(task);
        }
        // The tasks reach the shadow ActivityManager in the given order, which is the order the
        // app reads them when deciding what is in front.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
    }

    /** An SMS_RECEIVED broadcast carrying one SMS-DELIVER PDU (UCS-2 text). */
    private static Intent sms(String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // The body is UTF-16 big-endian because the PDU declares UCS-2 text. The length byte that
        // ends the header is the body's byte count.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        // no SMSC, SMS-DELIVER, sender +15551234567, PID 0, DCS UCS-2, time stamp, length
        pdu.writeBytes(new byte[] { 0x00, 0x04, 0x0B, (byte) 0x91, 0x51, 0x55, 0x21, 0x43, 0x65, (byte) 0xF7, 0x00, 0x08,
                0x52, 0x10, 0x31, 0x21, 0x43, 0x00, 0x00, (byte) body.length });
        pdu.writeBytes(body);
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // The platform's SMS parsing reads the PDU array from the pdus extra and the encoding from
        // format, so both must be present.
        intent.putExtra("pdus", new Object[] { pdu.toByteArray() });
        intent.putExtra("format", "3gpp");
        return intent;
    }
}
