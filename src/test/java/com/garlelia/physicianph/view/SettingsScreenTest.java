/*
 * Drives the app under Robolectric from login through the patient list's settings menu into the
 * Settings screen, then tests its two toggles. One test changes the password through the fragment
 * and checks the success dialog and the value recorded for that physician. The other applies the
 * second theme, then follows the relaunched screen and Back to the list, checking the stored index
 * and backgrounds.
 */
package com.garlelia.physicianph.view;

import static com.garlelia.physicianph.AppDriver.loginToPatients;
import static com.garlelia.physicianph.AppDriver.next;
import static com.garlelia.physicianph.view.ChangePasswordTest.awaitDialog;
import static com.garlelia.physicianph.view.ChangePasswordTest.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Looper;
import android.view.KeyEvent;

import com.garlelia.physicianph.R;
import com.garlelia.physicianph.TestService;
import com.garlelia.physicianph.util.ThemeManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The Settings screen opened from the patient list: change password and themes. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    @Before
    @After
    public void resetTheme() throws Exception {
        TestService.start();
        // ThemeManager keeps the theme in a static field: read it again from the fresh settings
        ReflectionHelpers.setStaticField(ThemeManager.class, "currentTheme", -1);
    }

    @Test
    public void passwordToggleOpensTheFragmentThatChangesThePassword() throws Exception {
        SettingsScreenActivity settings = openSettings("drlist", "List@123");
        settings.findViewById(R.id.tb_changepassword).performClick();
        // Idling the main looper runs the fragment transaction that the click queued; without it
        // findFragmentById could still return the earlier fragment.
        shadowOf(Looper.getMainLooper()).idle();
        // Both toggles put their fragment into the same container, fm_changetheme, so the type
        // found there shows which toggle took effect.
        assertTrue(settings.getFragmentManager().findFragmentById(R.id.fm_changetheme) instanceof ChangePasswordFragment);
        submit(settings, "List@123", "List#8642", "List#8642");
        awaitDialog(settings, R.string.dialog_passwordchange_success);
        // Reads the password the test service recorded for drlist, so the change is proven on the
        // service side and not only by the dialog.
        assertEquals("List#8642", TestService.start().changedPasswords().get("drlist"));
    }

    @Test
    public void appliedThemeIsSavedAndDrawsTheScreensAndBackReturnsToTheList() throws Exception {
        SettingsScreenActivity settings = openSettings("drsmith", "Smith@123");
        assertEquals(R.drawable.settings_background, windowBackground(settings));
        settings.findViewById(R.id.tb_changetheme).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.getFragmentManager().findFragmentById(R.id.fm_changetheme) instanceof ChangeThemeFragment);
        // The second theme image maps to stored index 1 and to the drawables with the _theme_1
        // suffix that are checked below.
        settings.findViewById(R.id.iv_theme_2).performClick();
        settings.findViewById(R.id.bt_apply).performClick();

        SettingsScreenActivity again = next(settings, SettingsScreenActivity.class);
        assertEquals(1, again.getSharedPreferences("currenttheme", Context.MODE_PRIVATE).getInt("CURRENT_THEME", 0));
        assertEquals(R.drawable.settings_background_theme_1, windowBackground(again));

        // Back is sent as a down/up pair because Activity acts on the Back key only when it is
        // released after being pressed.
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        PatientListActivity list = next(again, PatientListActivity.class);
        assertEquals(R.drawable.settings_background_theme_1, windowBackground(list));
        assertEquals(R.drawable.hospital_button_theme_1,
                shadowOf(list.findViewById(R.id.b_hospital).getBackground()).getCreatedFromResId());
    }

    private static SettingsScreenActivity openSettings(String id, String password) {
        Activity list = loginToPatients(id, password);
        assertEquals(PatientListActivity.class, list.getClass());
        list.findViewById(R.id.b_settings).performClick();
        list.findViewById(R.id.bt_menu_pat_settings).performClick();
        return next(list, SettingsScreenActivity.class);
    }

    private static int windowBackground(Activity screen) {
        // Resolves android:windowBackground through the activity's theme; getResourceId gives 0
        // when the attribute holds no resource.
        TypedArray attributes = screen.getTheme().obtainStyledAttributes(new int[] {android.R.attr.windowBackground});
        try {
            return attributes.getResourceId(0, 0);
        } finally {
            attributes.recycle();
        }
    }
}
