/*
 * Refreshes each widget whose id arrives in the start intent, using the critical alert count
 * stored under "smsnumbers" in the "criticalsms" preferences. It switches image visibility and the
 * label, starts or cancels a repeating alert-sound timer, and points the widget's click at a
 * broadcast to AppLauncher. The service stops itself after one pass. The timer is static, so one
 * instance is shared across every start of the service.
 */
package com.garlelia.physicianph.view;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Timer;

public class AlertWidgetUpdater extends Service {

	/**
	 * A null value means no sound is repeating. This keeps repeated starts from scheduling a
	 * second timer.
	 */
	private static Timer alertSoundTimer = null;

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound, so it returns no binder.
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		try {
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
			// Requires the caller to pass the ids; a missing extra makes widgetIds null and the
			// catch skips the whole update.
			int[] widgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);

			SharedPreferences criticalSmsPrefs;

			criticalSmsPrefs = getSharedPreferences("criticalsms", Context.MODE_PRIVATE);
			int alertCount = 0;
			// When the key was never written, the count stays 0 and the widget shows the no-alert
			// state.
			if (criticalSmsPrefs.contains("smsnumbers")) {
				alertCount = criticalSmsPrefs.getInt("smsnumbers", 1);
			}

			for (int widgetId : widgetIds) {
				RemoteViews remoteViews = new RemoteViews(getApplicationContext().getPackageName(),
						R.layout.widget_layout);

				String alertLabel = "";
				long soundRepeatMs = 180000; // 3 minutes
				// With zero alerts, only the static image is shown and any repeating sound is
				// stopped.
				if (alertCount == 0) {
					alertLabel = " Alert";
					remoteViews.setViewVisibility(R.id.im_widgetimage, View.VISIBLE);
					remoteViews.setViewVisibility(R.id.im_widgetviewfliper, View.GONE);
					remoteViews.setViewVisibility(R.id.im_widgetimage_msg, View.GONE);
					if (alertSoundTimer != null) {
						alertSoundTimer.cancel();
						alertSoundTimer.purge();
						alertSoundTimer = null;
					}

				} else {
					remoteViews.setViewVisibility(R.id.im_widgetimage, View.GONE);
					remoteViews.setViewVisibility(R.id.im_widgetviewfliper, View.VISIBLE);
					remoteViews.setViewVisibility(R.id.im_widgetimage_msg, View.VISIBLE);

					// The label follows the count: 1 gives "1 Alert" and 3 gives "3 AlertS".
					if (alertCount > 1) {
						alertLabel = " AlertS";
					} else {
						alertLabel = " Alert";
					}
					if (alertSoundTimer == null) {
						alertSoundTimer = new Timer();
						// The first task runs immediately and then every 180000 ms. The task gets
						// this service as its context.
						alertSoundTimer.schedule(new AlertSoundTask(this), 0, soundRepeatMs);
					}
				}

				remoteViews.setTextViewText(R.id.update, String.valueOf(alertCount) + alertLabel);

				// The Intent that started the service is reused, so its widget id extra travels
				// with the click broadcast.
				intent.setClass(getApplicationContext(), AppLauncher.class);

				PendingIntent launchAppIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, 0);

				remoteViews.setOnClickPendingIntent(R.id.ll_layout, launchAppIntent);

				appWidgetManager.updateAppWidget(widgetId, remoteViews);

			}
			// The Timer thread is not tied to the service lifecycle, so a scheduled sound keeps
			// repeating after stopSelf.
			stopSelf();
			return;
		} catch (Exception e) {
			stopSelf();
		}

	}

}
