/*
 * Handles a click on the alert widget. It zeroes the critical alert count in AppState and in the
 * "criticalsms" preferences. It then brings forward the top activity of the first running task
 * from this package, or opens SplashActivity when no such task is found. Finally it restarts
 * AlertWidgetUpdater with every CriticalWidgetProvider widget id, so the widgets redraw with the
 * zero count. Any exception silently abandons the remaining steps.
 */
package com.garlelia.physicianph.view;

import android.app.ActivityManager;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.garlelia.physicianph.model.AppState;

import java.util.List;

/**
 * This class is responsible for launching the android application when user
 * clicks on the alert widget, and for refreshing the widget afterwards.
 */

public class AppLauncher extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {

			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

			// Inspects at most 100 running tasks.
			List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(100);
			int taskCount = runningTasks.size();

			AppState.criticalSmsCount = 0;

			// Reset widget preference

			SharedPreferences criticalSmsPrefs;

			criticalSmsPrefs = context.getSharedPreferences("criticalsms", Context.MODE_PRIVATE);

			SharedPreferences.Editor editor = criticalSmsPrefs.edit();
			// The stored value must be 0 before the updater starts, so that it shows the no-alert
			// state and cancels the sound timer.
			editor.putInt("smsnumbers", AppState.criticalSmsCount);

			// commit writes synchronously, so the value is stored before the updater service reads
			// it.
			editor.commit(); // Commit choice

			boolean isAppLaunched = false;
			for (int taskIndex = 0; taskIndex < taskCount; taskIndex++) {
				String currentActivity = runningTasks.get(taskIndex).topActivity.getClassName();
				String currentPackage = runningTasks.get(taskIndex).topActivity.getPackageName();
				// The check uses contains rather than equals, so any package name containing this
				// one also matches.
				if (currentPackage.contains(context.getPackageName())) {

					Intent resumeIntent = new Intent();
					resumeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// Starts the class that was on top of that task. NEW_TASK is needed because
					// the start comes from a receiver context.
					resumeIntent.setClassName(context.getPackageName(), currentActivity);
					context.startActivity(resumeIntent);
					isAppLaunched = true;
					break;

				}
			}
			if (!isAppLaunched) {
				Intent splashIntent = new Intent(context, SplashActivity.class);
				splashIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(splashIntent);
			}

			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			int[] allWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, CriticalWidgetProvider.class));

			Intent updateWidgetIntent = new Intent(context.getApplicationContext(), AlertWidgetUpdater.class);
			// Supplies the ids extra that AlertWidgetUpdater reads. Without it, that service would
			// skip the update.
			updateWidgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);
			context.startService(updateWidgetIntent);

		} catch (Exception e) {
		}
	}

}
