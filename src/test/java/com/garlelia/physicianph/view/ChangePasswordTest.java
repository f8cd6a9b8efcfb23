/*
 * Drives the change-password screen through the app's own UI under Robolectric. It reaches the
 * screen either from a login that the stub service answers with a forced change, or from the
 * patient grid's settings menu. Each test fills the three password fields and presses submit
 * through the submit helper. It then reads the dialog text that results, or the passwords the stub
 * service recorded as changed. Outcomes that come back from the service arrive later, so
 * awaitDialog idles the main looper until the expected message shows; the hooks start the service
 * before each test and clear the static first-launch flag after it.
 */
package com.garlelia.physicianph.view;

import static com.garlelia.physicianph.AppDriver.idleUntil;
import static com.garlelia.physicianph.AppDriver.loginToPatients;
import static com.garlelia.physicianph.AppDriver.next;
import static com.garlelia.physicianph.AppDriver.pressLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import com.garlelia.physicianph.AppDriver;
import com.garlelia.physicianph.R;
import com.garlelia.physicianph.TestService;
import com.garlelia.physicianph.model.AppState;
import com.garlelia.physicianph.service.WebserviceRequests;
import com.garlelia.physicianph.util.TripleDesCipher;
import com.garlelia.physicianph.util.UserDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Change password: forced at first login, and from the patient grid's Settings. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

    @Before
    public void startService() throws Exception {
        // Starts the stub web service that answers this test's logins and password changes.
        TestService.start();
    }

    @After
    public void endFirstLaunch() {
        // the forced change leaves this static set for tests that do not log in
        AppState.isFirstLaunch = false;
    }

    @Test
    public void forcedChangeAtFirstLoginIsStoredAndGoesBackToLogin() throws Exception {
        // Logging in with this account's initial password is expected to open the change screen
        // rather than the patient list.
        ChangePasswordActivity screen = next(pressLogin("drforced", "Init#7305k"), ChangePasswordActivity.class);
        submit(screen, "Init#7305k", "Fresh#2468", "Fresh#2468");
        // A forced change ends back on the login screen instead of going on to the patients.
        next(screen, LoginActivity.class);
        assertEquals("Fresh#2468", TestService.start().changedPasswords().get("drforced"));
        // countUsers yields one row whose first column is the number of stored users, so zero
        // means no login was saved for the forced account.
        Cursor users = UserDao.countUsers();
        users.moveToFirst();
        assertEquals(0, users.getInt(0));
        users.close();
    }

    @Test
    public void forcedChangeChecksTheFieldsLocallyAndBackAsksToExit() throws Exception {
        ChangePasswordActivity screen = next(pressLogin("drnew", "Temp#4821a"), ChangePasswordActivity.class);
        // Empty new and confirm fields are refused before anything else is checked.
        submit(screen, "Temp#4821a", "", "");
        assertEquals(screen.getString(R.string.dialog_enterallfields), AppDriver.dialogText());
        // This old password differs from the one just used to log in only in its last character,
        // and it is still caught on the device.
        submit(screen, "Temp#4821b", "Fresh#2468", "Fresh#2468");
        assertEquals(screen.getString(R.string.dialog_chgpwd_incorrectold), AppDriver.dialogText());
        // New and confirm differ in their last digit.
        submit(screen, "Temp#4821a", "Fresh#2468", "Fresh#2469");
        assertEquals(screen.getString(R.string.dialog_chgpwd_confirmpwd_error), AppDriver.dialogText());
        // Matching fields made only of lowercase letters are refused with the pattern-mismatch
        // message.
        submit(screen, "Temp#4821a", "freshpass", "freshpass");
        assertEquals(screen.getString(R.string.dialog_pwd_notmatch_str), AppDriver.dialogText());
        // None of the four refused attempts reached the service.
        assertFalse(TestService.start().changedPasswords().containsKey("drnew"));

        // Back is sent as a down/up pair, and the looper is then idled so that the exit dialog
        // posted by the key handling gets shown.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.dialog_exit_str), AppDriver.dialogText());
        // The screen stays open until the exit dialog's OK is pressed.
        assertFalse(screen.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void serviceRejectionsShowTheirDialogs() throws Exception {
        ChangePasswordActivity screen = next(pressLogin("drmoved", "Init#5518q"), ChangePasswordActivity.class);
        // the app's rule lets a tab through, the service's does not (CPF401)
        submit(screen, "Init#5518q", "Fresh#\t2468", "Fresh#\t2468");
        // The refusal comes from the service's reply, so the dialog is awaited rather than read at
        // once.
        awaitDialog(screen, R.string.dialog_passwordchange_unsuccess_policy);
        // meanwhile the password is changed elsewhere, so the old one no longer matches (CPF400)
        WebserviceRequests.requestPasswordChange("drmoved", TripleDesCipher.encrypt("Init#5518q"),
                TripleDesCipher.encrypt("Other#1357a"));
        // The same old password now fails on the service side, because the service holds the
        // password set just above.
        submit(screen, "Init#5518q", "Fresh#2468", "Fresh#2468");
        awaitDialog(screen, R.string.dialog_passwordchange_unsuccess);
    }

    /**
     * Runs with the xlarge screen qualifier, under which login is expected to land on the patient
     * grid.
     */
    @Test
    @Config(qualifiers = "xlarge")
    public void gridSettingsChangesThePasswordOfThisSession() throws Exception {
        Activity grid = loginToPatients("drgrid", "Grid@123");
        assertEquals(PatientGridActivity.class, grid.getClass());
        // The grid's settings button opens a menu, and its settings entry opens the change screen.
        grid.findViewById(R.id.b_settingsgrid).performClick();
        grid.findViewById(R.id.bt_menu_pat_settings).performClick();
        ChangePasswordActivity screen = next(grid, ChangePasswordActivity.class);
        // "remember password" was not ticked: the old password is checked against this session's
        submit(screen, "Grid@123", "Gríd#4567", "Gríd#4567");
        // Success here is reported in a dialog while the screen stays open, unlike the forced
        // change.
        awaitDialog(screen, R.string.dialog_passwordchange_success);
        assertEquals("Gríd#4567", TestService.start().changedPasswords().get("drgrid"));

        // a second change in the same session starts from the new password
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
        // Leaving the change screen returns to the grid; on this second pass only the menu entry
        // is clicked.
        screen.findViewById(R.id.bt_settings_back).performClick();
        grid = next(screen, PatientGridActivity.class);
        grid.findViewById(R.id.bt_menu_pat_settings).performClick();
        screen = next(grid, ChangePasswordActivity.class);
        // The old password typed now is the one set by the first change.
        submit(screen, "Gríd#4567", "Grid#7890", "Grid#7890");
        awaitDialog(screen, R.string.dialog_passwordchange_success);
        assertEquals("Grid#7890", TestService.start().changedPasswords().get("drgrid"));
    }

    /**
     * Fills the old, new and confirm fields and clicks submit without idling the looper, so only
     * checks that finish during the click can be read right after it.
     */
    static void submit(Activity screen, String oldPassword, String newPassword, String confirm) {
        ((EditText) screen.findViewById(R.id.etOldPwd)).setText(oldPassword);
        ((EditText) screen.findViewById(R.id.etNewPwd)).setText(newPassword);
        ((EditText) screen.findViewById(R.id.etConfirmPwd)).setText(confirm);
        screen.findViewById(R.id.bt_resetpwdsubmit).performClick();
    }

    /**
     * Resolves the message resource once, then lets idleUntil run the looper until the current
     * dialog shows exactly that text.
     */
    static void awaitDialog(Activity screen, int messageId) {
        String message = screen.getString(messageId);
        idleUntil(() -> message.equals(AppDriver.dialogText()));
    }
}
