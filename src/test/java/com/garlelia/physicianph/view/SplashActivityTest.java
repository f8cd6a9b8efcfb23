/*
 * Runs the splash screen in wall-clock time under Robolectric: the test thread sleeps and idles
 * the main looper so that whatever the splash posts gets run. One test waits for the second image
 * and the hand-off to a LoginActivity that shows its fields. The other presses Back during the
 * splash and checks that nothing is started afterwards.
 */
package com.garlelia.physicianph.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.garlelia.physicianph.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void splashShowsBothImagesThenOpensLogin() throws Exception {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        ImageView image = (ImageView) splash.findViewById(R.id.im_splashimage);
        assertNotNull(image.getDrawable());

        Intent next = null;
        boolean secondImageShown = false;
        long end = System.currentTimeMillis() + 15000;
        // Polls every 100 ms for up to 15 s and stops as soon as an activity start has been
        // recorded.
        while (next == null && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            // The |= latches the result, because the image may change again before the hand-off;
            // any poll that sees splash_2 counts.
            secondImageShown |= shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.splash_2;
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertTrue(secondImageShown);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        controller.destroy(); // as the system does: the next splash starts its thread again

        // LoginActivity is built from the splash's own intent, as the system would launch it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertTrue(login.findViewById(R.id.et_physicianid).isShown());
        assertTrue(login.findViewById(R.id.et_password).isShown());
        assertTrue(login.findViewById(R.id.bt_login).isShown());
    }

    @Test
    public void backDuringTheSplashLeavesTheAppWithoutOpeningLogin() throws Exception {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(splash.isFinishing());
        controller.pause().stop().destroy();

        long end = System.currentTimeMillis() + 7000; // past both 3 s waits
        while (System.currentTimeMillis() < end) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Null means the splash recorded no activity start during or after the waits.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
