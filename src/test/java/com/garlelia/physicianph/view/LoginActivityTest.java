/*
 * Drives the login flow of the app end to end under Robolectric. Each test builds or reaches a
 * LoginActivity, types into its fields and clicks its buttons. It then either follows the activity
 * that was started with AppDriver.next, or waits with idleUntil until a popup, toast or dialog
 * appears. The checks also read the shared preferences and the UserDao table directly, to see what
 * remember-password, disclaimer acceptance and the proxy dialog persist. Helpers at the end press
 * back, fill the proxy dialog, read the stored acceptance date and build dates in the app's stored
 * format.
 */
package com.garlelia.physicianph.view;

import static com.garlelia.physicianph.AppDriver.idleUntil;
import static com.garlelia.physicianph.AppDriver.loginToPatients;
import static com.garlelia.physicianph.AppDriver.next;
import static com.garlelia.physicianph.AppDriver.pressLogin;
import static com.garlelia.physicianph.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.garlelia.physicianph.AppDriver;
import com.garlelia.physicianph.R;
import com.garlelia.physicianph.TestService;
import com.garlelia.physicianph.model.AppState;
import com.garlelia.physicianph.service.HttpWebserviceClient;
import com.garlelia.physicianph.service.WebserviceRequests;
import com.garlelia.physicianph.util.TripleDesCipher;
import com.garlelia.physicianph.util.UserDao;

import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import webservice.WebServiceStub;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Started afresh before every test; the proxy test changes which proxy credentials it demands
     * and resets that in its finally block.
     */
    private WebServiceStub stub;

    @Before
    public void startService() throws Exception {
        stub = TestService.start();
        // These static flags outlive a single test, so they are reset to give every test the same
        // starting state.
        AppState.sessionExpired = false;
        AppState.isFirstLaunch = false;
    }

    @Test
    public void introPopupDemoFillsTheDemoCredentialsAndSignInClearsThem() {
        // Stored before the splash starts, so the splash runs under this flag and hands over to
        // the LoginActivity that the next line waits for.
        prefs("currenttheme").edit().putBoolean("DEMO_FINISHED", true).commit();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        LoginActivity login = next(splash.get(), LoginActivity.class);
        splash.destroy(); // as the system does once the splash has finished
        // The intro popup is not yet showing right after the hand-over, so the test waits for it
        // instead of asserting at once.
        idleUntil(() -> login.introPopup.isShowing());
        login.introPopup.getContentView().findViewById(R.id.btnIntroDemo).performClick();
        assertFalse(login.introPopup.isShowing());
        // The demo button both dismisses the popup and fills the id and password fields with the
        // demo credentials.
        assertEquals("demo", text(login, R.id.et_physicianid));
        assertEquals("Demo@123", text(login, R.id.et_password));

        LoginActivity.introShown = true; // as the splash leaves it on the next start
        // A separate LoginActivity instance whose intro Sign in button must leave both credential
        // fields empty.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idleUntil(() -> again.introPopup.isShowing());
        again.introPopup.getContentView().findViewById(R.id.btnIntroSignin).performClick();
        assertFalse(again.introPopup.isShowing());
        assertEquals("", text(again, R.id.et_physicianid));
        assertEquals("", text(again, R.id.et_password));
    }

    @Test
    public void firstLoginOpensTheDisclaimerAndARememberedPasswordIsFilledInNextTime() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Ticking remember before a successful login is what makes the id and password come back
        // in the next activity.
        login.findViewById(R.id.cb_rememberpwd).performClick();
        type(login, R.id.et_physicianid, "drsmith");
        type(login, R.id.et_password, "Smith@123");
        login.findViewById(R.id.bt_login).performClick();
        // The first login of this id goes to the disclaimer, and its web view must have been
        // loaded with text containing the quoted phrase.
        DisclaimerActivity disclaimer = next(login, DisclaimerActivity.class);
        assertTrue(shadowOf((WebView) disclaimer.findViewById(R.id.wv_disclaimer)).getLastLoadData().data
                .contains("authorised physician"));

        // A fresh activity reads the remembered values back and shows the remember box ticked.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("drsmith", text(again, R.id.et_physicianid));
        assertEquals("Smith@123", text(again, R.id.et_password));
        CheckBox remember = (CheckBox) again.findViewById(R.id.cb_rememberpwd);
        assertTrue(remember.isChecked());
        remember.performClick(); // forget it again
        // The default of true makes this fail when the key is missing, so it proves that unticking
        // wrote false.
        assertFalse(prefs("physicianapppwd").getBoolean("PWD_REMEMBER_VAL", true));
    }

    @Test
    public void emptyFieldsOrABadPasswordFormatSendNothingAndWrongCredentialsGiveUserNotFound() {
        // An empty password gives a toast, and the null progressDialog shows that no request was
        // started.
        LoginActivity login = pressLogin("drsmith", "");
        assertEquals(login.getString(R.string.please_enter_credentials), ShadowToast.getTextOfLatestToast());
        assertNull(login.progressDialog);

        login = pressLogin("drsmith", "smith123"); // no special character
        // The format check rejects the password with a dialog before any request is made.
        assertEquals(login.getString(R.string.dialog_pwd_notmatch_str), AppDriver.dialogText());
        assertNull(login.progressDialog);

        // A new variable is needed because login is reassigned, and a lambda may only capture
        // effectively final locals.
        LoginActivity screen = pressLogin("drsmith", "Wrong@123");
        // This password passes the format check, so the rejection arrives only with the service's
        // reply, which the test waits for.
        idleUntil(() -> screen.getString(R.string.dialog_user_notfound_str).equals(AppDriver.dialogText()));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aSecondLoginWithin15DaysOfAcceptingGoesStraightToThePatients() {
        // The first login passes the disclaimer and stores today as the acceptance date, so this
        // second login is within the window and skips the disclaimer.
        loginToPatients("drsmith", "Smith@123");
        assertEquals(PatientListActivity.class, next(pressLogin("drsmith", "Smith@123")).getClass());
    }

    @Test
    public void theDisclaimerComesBackOnce15DaysHavePassedSinceItWasAccepted() {
        next(pressLogin("drsmith", "Smith@123"), DisclaimerActivity.class);
        // Moves the stored acceptance back 16 days, one past the 15-day window, so the next login
        // must show the disclaimer again.
        UserDao.updatePolicyAcceptDate("drsmith", daysAgo(16));
        next(pressLogin("drsmith", "Smith@123"), DisclaimerActivity.class);
    }

    @Test
    public void disclaimerAcceptsOnlyWhenTickedStoresTheDateAndOpensThePatients_cancelAsksToExit() {
        DisclaimerActivity disclaimer = next(pressLogin("drsmith", "Smith@123"), DisclaimerActivity.class);
        // Accepting without ticking cb_read only shows a dialog; the null date shows that nothing
        // was stored.
        disclaimer.findViewById(R.id.b_accept).performClick();
        assertEquals(disclaimer.getString(R.string.dialog_accpet_str), AppDriver.dialogText());
        assertNull(acceptDate());

        disclaimer.findViewById(R.id.b_cancel).performClick();
        assertEquals(disclaimer.getString(R.string.dialog_exit_str), AppDriver.dialogText());
        // Cancelling the exit question must leave the disclaimer open.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_cancel).performClick();
        assertFalse(disclaimer.isFinishing());

        disclaimer.findViewById(R.id.cb_read).performClick();
        disclaimer.findViewById(R.id.b_accept).performClick();
        // After the tick, accepting stores today's date in the form daysAgo(0) builds, then opens
        // the patient list.
        assertEquals(daysAgo(0), acceptDate());
        assertEquals(PatientListActivity.class, next(disclaimer).getClass());
    }

    @Test
    public void forgotPasswordSendsTheMobileNumberAndReportsEachReply_demoIsRefused() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_physicianid, "demo");
        // For the demo id, the forgot-password box is refused with a dialog and its panel stays
        // hidden.
        login.findViewById(R.id.cb_forgotpwd).performClick();
        assertEquals(login.getString(R.string.dialog_demo_feature), AppDriver.dialogText());
        assertFalse(login.findViewById(R.id.ll_forgotpwd).isShown());

        type(login, R.id.et_physicianid, "drsmith");
        login.findViewById(R.id.cb_forgotpwd).performClick();
        // For any other id, the same click reveals the panel with the mobile number field.
        assertTrue(login.findViewById(R.id.ll_forgotpwd).isShown());
        // The service replies differently per mobile number: this one gets a success toast, and
        // the one below gets an error dialog.
        type(login, R.id.et_mobilenumber, "09876543210");
        login.findViewById(R.id.bt_forgotpwd).performClick();
        String sent = login.getString(R.string.dialog_forgotPassword_success);
        idleUntil(() -> sent.equals(ShadowToast.getTextOfLatestToast()));

        type(login, R.id.et_mobilenumber, "9000000000");
        login.findViewById(R.id.bt_forgotpwd).performClick();
        idleUntil(() -> login.getString(R.string.dialog_forgotpassword_error).equals(AppDriver.dialogText()));

        type(login, R.id.et_physicianid, "demo");
        // The demo refusal also guards the send button, not only the checkbox.
        login.findViewById(R.id.bt_forgotpwd).performClick();
        assertEquals(login.getString(R.string.dialog_demo_feature), AppDriver.dialogText());
    }

    @Test
    public void aboutShowsTheVersionAndBackReturns() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.bt_about).performClick();
        AboutActivity about = next(login, AboutActivity.class);
        assertEquals("Version 1.0", text(about, R.id.tv_about_verison));
        about.findViewById(R.id.bt_about_back).performClick();
        // Back finishes only the about screen; the login screen underneath stays alive.
        assertTrue(about.isFinishing());
        assertFalse(login.isFinishing());
    }

    @Test
    public void backOnTheLoginScreenAsksToExitAndWaitsForTheAnswer() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Back does not finish the activity at once; it only raises the exit dialog.
        pressBack(login);
        assertEquals(login.getString(R.string.dialog_exit_str), AppDriver.dialogText());
        assertFalse(login.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_cancel).performClick();
        assertFalse(login.isFinishing());
        pressBack(login);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
        assertTrue(login.isFinishing());
    }

    @Test
    public void aTCF201ReplyShowsSessionExpiredAndOkReturnsToLogin() throws Exception {
        // Reaching the disclaimer gives this device a token from a successful login.
        DisclaimerActivity disclaimer = next(pressLogin("drsmith", "Smith@123"), DisclaimerActivity.class);
        // the same physician logs in elsewhere: this device's token is no longer the current one
        String token = AppState.token;
        // A second login through WebserviceRequests makes the service issue a new token. The saved
        // token is then put back, so the next request carries the outdated one.
        WebserviceRequests.requestLogin("drsmith", TripleDesCipher.encrypt("Smith@123"));
        AppState.token = token;

        disclaimer.findViewById(R.id.cb_read).performClick();
        disclaimer.findViewById(R.id.b_accept).performClick();
        // The accept request is answered with the session-expired reply, shown as a dialog only
        // after the reply arrives.
        idleUntil(() -> disclaimer.getString(R.string.dialog_session_exipred).equals(AppDriver.dialogText()));
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
        // OK on that dialog starts LoginActivity and finishes the disclaimer.
        next(disclaimer, LoginActivity.class);
        assertTrue(disclaimer.isFinishing());
    }

    @Test
    public void a407OpensTheProxyDialogWhoseOkLetsTheNextLoginThrough_rememberIsKeptOrForgotten() {
        // The finally block runs even when an assertion fails. The service's proxy requirement and
        // the client's static proxy settings both outlive the test, so they are always reset.
        try {
            // From now on, the service answers 407 unless the request comes through the proxy with
            // these credentials.
            stub.requireProxyAuth("proxyuser", "Proxy#1");
            LoginActivity login = pressLogin("drsmith", "Smith@123");
            AlertDialog dialog = proxyDialog();
            // Filled with remember ticked, so the networkauth preferences must hold remember true
            // and the proxy host.
            fillProxy(dialog, "proxyuser", "Proxy#1", true);
            assertTrue(networkPrefs().getBoolean("remember", false));
            assertEquals("127.0.0.1", networkPrefs().getString("networkurl", null));
            // With the proxy set, a second press of login passes through to the disclaimer.
            login.findViewById(R.id.bt_login).performClick();
            next(login, DisclaimerActivity.class);

            // the proxy now wants another password: the remembered one gets a 407 again
            stub.requireProxyAuth("proxyuser", "Proxy#2");
            login = pressLogin("drsmith", "Smith@123");
            // The remembered first password now gets a 407 again. This time the dialog is filled
            // with remember unticked, which must clear the stored flag.
            fillProxy(proxyDialog(), "proxyuser", "Proxy#2", false);
            assertFalse(networkPrefs().getBoolean("remember", true));
            login.findViewById(R.id.bt_login).performClick();
            next(login, DisclaimerActivity.class);
        } finally {
            stub.requireProxyAuth(null, null);
            HttpWebserviceClient.setProxySettings(null, 0, null, null); // no usable host: no proxy
        }
    }

    /**
     * Returns the proxy dialog once it is the latest AlertDialog, recognised by its proxy host
     * field.
     */
    private static AlertDialog proxyDialog() {
        // the latest AlertDialog may still be the progress dialog
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.et_proxyurl) != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void fillProxy(AlertDialog dialog, String user, String password, boolean remember) {
        ((EditText) dialog.findViewById(R.id.et_proxyurl)).setText("127.0.0.1");
        ((EditText) dialog.findViewById(R.id.et_proxyport)).setText(String.valueOf(stub.port()));
        ((EditText) dialog.findViewById(R.id.et_authen_user_id)).setText(user);
        ((EditText) dialog.findViewById(R.id.et_authenpwd)).setText(password);
        ((CheckBox) dialog.findViewById(R.id.cb_remberpwd)).setChecked(remember);
        // The host is the loopback address and the port is the service's own port, so proxied
        // requests reach the same service.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the dialog's OK handling on the main looper before the caller asserts on the stored
        // preferences.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SharedPreferences networkPrefs() {
        return prefs("networkauth");
    }

    private static void pressBack(Activity activity) {
        // Both the press and the release are sent, because the default Activity key handling acts
        // on the release of a back key whose press it has seen.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Idling the main looper lets the exit dialog appear before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads column index 3 of the first row, which these tests treat as the acceptance date; it is
     * null before any acceptance.
     */
    private static String acceptDate() {
        Cursor users = UserDao.getAllUsers();
        users.moveToFirst();
        String date = users.getString(3);
        // The cursor is closed before returning, so each call releases it.
        users.close();
        return date;
    }

    /** A date as the app stores it: year-month-day without leading zeros. */
    private static String daysAgo(int days) {
        LocalDate date = LocalDate.now().minusDays(days);
        // Neither month nor day is zero-padded; for example, month 3 and day 5 end the string in
        // "-3-5", matching the stored form.
        return date.getYear() + "-" + date.getMonthValue() + "-" + date.getDayOfMonth();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static SharedPreferences prefs(String name) {
        // Opens the named preferences of the Robolectric application, the same file the app uses
        // under that name.
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
