/*
 * Shows the splash layout, then hands over to the login screen from a background thread. onCreate
 * keeps the orientation the activity started in and starts a thread that executes run. The static
 * splashStarted flag, also kept in the saved instance state, stops a recreated activity from
 * starting a second thread. run sleeps in 100 ms steps, posts SplashImageRunnable to the UI thread
 * after 3000 ms, waits 100 ms plus another 3000 ms, and then posts SplashToLoginRunnable unless
 * the activity is finishing.
 */
package com.garlelia.physicianph.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import com.garlelia.physicianph.R;

/**
 * SplashActivity is responsible for showing the splash screen of application.
 */
public class SplashActivity extends Activity implements Runnable {
    private Context activity;
    /**
     * To hold thread value
     */
    private Thread splashThread;

    /**
     * Duration of wait *
     */
    private final int splashDurationMs = 3000;

    /** Thread start flag */
    private static boolean splashStarted = false;

    /**
     * Method to handle state changes
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        // Requests the orientation the device is in now, so rotation does not change it while the
        // splash shows.
        if (getResources().getConfiguration().orientation 
                == Configuration.ORIENTATION_LANDSCAPE) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        activity = this;

        // After recreation the saved flag is restored, so a started splash is not started again.
        if (savedInstanceState != null) {
            splashStarted = savedInstanceState.getBoolean("splashthreadstart");
        }

        try {
            // A new thread starts only when no thread is alive and the flag is still false.
            if ((splashThread == null || !splashThread.isAlive())) {
                if (!splashStarted) {
                    splashThread = new Thread(this);
                    splashThread.start();
                    splashStarted = true;
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flag is cleared on every destroy. The thread is interrupted only when the activity
        // is finishing, which makes its sleep throw; finally then sees isFinishing and posts
        // nothing.
        splashStarted = false;
        if (isFinishing() && splashThread != null)
            splashThread.interrupt();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putBoolean("splashthreadstart", splashStarted);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void run() {
        int totalTime = 0;
        try {

            // Thirty 100 ms sleeps make up the first 3000 ms wait.
            for (totalTime = 0; totalTime < this.splashDurationMs; totalTime += 100) {
                Thread.sleep(100);
            }

            runOnUiThread(new SplashImageRunnable(this));
            Thread.sleep(100);

            totalTime = 0;
            // A second run of 100 ms sleeps adds another 3000 ms before the hand-over.
            while (totalTime < this.splashDurationMs) {
                Thread.sleep(100);
                totalTime += 100;
            }
        } catch (Exception e) {
        } finally {
            if (!isFinishing())
                this.runOnUiThread(new SplashToLoginRunnable(this));
        }
    }
}
