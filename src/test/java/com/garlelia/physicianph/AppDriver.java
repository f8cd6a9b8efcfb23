package com.garlelia.physicianph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.garlelia.physicianph.view.DisclaimerActivity;
import com.garlelia.physicianph.view.LoginActivity;
import com.garlelia.physicianph.view.ShowPatientListActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Drives the app as a user does: runs the main looper while the app's threads work, and starts
 * the screen that a screen opens.
 */
public final class AppDriver {

    /** Screens started here; the next login pauses those of earlier tests, stopping their timers. */
    private static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    /** Runs the main looper until the condition holds (20 s at most). */
    public static void idleUntil(BooleanSupplier condition) {
        // The deadline is 20000 ms. The condition is checked after each idle pass, so one that
        // already holds returns after a single pass.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Runs the work posted to the main looper, such as handler messages from the app's
            // worker threads.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                fail("timed out");
            try {
                // The pause gives background threads time to post results between looper passes;
                // fail() ends the loop by throwing.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits until the activity starts another screen, then starts that screen and returns it. */
    public static Activity next(Activity from) {
        return show(created(from));
    }

    /** Waits until the activity starts another screen, then creates that screen, not yet shown. */
    public static ActivityController<? extends Activity> created(Activity from) {
        Intent[] started = new Intent[1];
        // An array holds the intent because the lambda cannot assign a local.
        // getNextStartedActivity() removes the intent it returns, so each intent is seen once.
        idleUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        // Only explicit intents work here, because the class comes from the component name.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(classOf(started[0]), started[0]);
        // Registered before create(), so the next pressLogin() pauses this screen even if it was
        // never shown.
        screens.add(controller);
        return controller.create();
    }

    /** Shows a created screen, as setup() would, and returns it. */
    public static Activity show(ActivityController<? extends Activity> created) {
        // Same lifecycle order as setup(). The redirect screen is followed recursively through
        // next().
        Activity activity = created.start().postCreate(null).resume().visible().topActivityResumed(true).get();
        // ShowPatientListActivity only forwards to the patient screen
        return activity instanceof ShowPatientListActivity ? next(activity) : activity;
    }

    /** The next screen, which must be of the given class. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Activity activity = next(from);
        // Fails with both class names when a different screen opened.
        assertEquals(expected, activity.getClass());
        return expected.cast(activity);
    }

    /** A new login screen with the given credentials typed in and login pressed. */
    public static LoginActivity pressLogin(String id, String password) {
        for (ActivityController<? extends Activity> screen : screens) {
            // Pausing an already paused screen throws, and that exception is ignored.
            try {
                screen.pause();
            } catch (RuntimeException alreadyPaused) {
            }
        }
        // Cleared so that each later login pauses only the screens started since then.
        screens.clear();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_physicianid)).setText(id);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        // The click runs at once; the reply arrives later through the looper, which next() runs.
        login.findViewById(R.id.bt_login).performClick();
        return login;
    }

    /** Logs in for the first time, accepts the disclaimer and returns the patient screen. */
    public static Activity loginToPatients(String id, String password) {
        DisclaimerActivity disclaimer = next(pressLogin(id, password), DisclaimerActivity.class);
        // Ticks the box before pressing accept, as a user would.
        disclaimer.findViewById(R.id.cb_read).performClick();
        disclaimer.findViewById(R.id.b_accept).performClick();
        return next(disclaimer);
    }

    /** The rows or tiles of a list or grid, as drawn. */
    public static List<View> items(AbsListView view) {
        // Lays out the adapter's views, since getChildCount() counts only the children that are
        // drawn.
        shadowOf(view).populateItems();
        List<View> items = new ArrayList<>();
        for (int i = 0; i < view.getChildCount(); i++)
            items.add(view.getChildAt(i));
        return items;
    }

    /** The texts of one view in each row or tile, as drawn. */
    public static List<String> texts(AbsListView view, int id) {
        List<String> texts = new ArrayList<>();
        for (View item : items(view))
            texts.add(text(item, id));
        return texts;
    }

    /**
     * Throws if the id is missing or the view is not a TextView.
     */
    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The message of the app's dialog on screen (BaseActivity.showDialog), or null. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when there is no dialog, the dialog is not showing, or it has no tv_alertmessage
        // view.
        TextView message = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(R.id.tv_alertmessage);
        return message == null ? null : message.getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // The cast is unchecked; a class that is not an Activity fails later, when it is used.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
}
