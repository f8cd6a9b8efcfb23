/*
 * Handles incoming SMS broadcasts by rebuilding the messages from their PDUs and checking whether
 * the first body contains "code: GARLELIA". On a match, while another package's activity is on
 * top, it adds one to the persisted "smsnumbers" count, keeps the count in AppState and opens
 * LoginActivity in a new task. On every match it also starts AlertWidgetUpdater with the ids of
 * all CriticalWidgetProvider widgets.
 */
package com.garlelia.physicianph.view;

import android.app.ActivityManager;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.garlelia.physicianph.model.AppState;

import java.util.List;

public class PASmsReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// Each PDU is the raw byte array of one message part.
				Object[] pdus = (Object[]) bundle.get("pdus");
				SmsMessage[] messages = new SmsMessage[pdus.length];

				for (int i = 0; i < pdus.length; i++) {
					messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
				}

				int messageCount = messages.length;
				if (messageCount >= 0) {
					String smsBody = messages[0].getMessageBody();

					if (smsBody.contains("code: GARLELIA")) {

						ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

						// Only the top running task is fetched, and its top activity's package is
						// compared with this app's.
						List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);

						String currentPackage = runningTasks.get(0).topActivity.getPackageName();

						Intent launchIntent = new Intent();
						// A receiver context has no task of its own, so NEW_TASK is needed to
						// start an activity.
						launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						if (!currentPackage.contains(context.getPackageName())) {
							SharedPreferences criticalPrefs = context.getSharedPreferences("criticalsms", Context.MODE_PRIVATE);
							if (criticalPrefs.contains("smsnumbers")) {
								// Adds one to the stored count, so the first alert gives 1.
								AppState.criticalSmsCount = criticalPrefs.getInt("smsnumbers", 1) + 1;
							} else {
								AppState.criticalSmsCount = 1;
							}
							SharedPreferences.Editor criticalPrefsEditor = criticalPrefs.edit();
							criticalPrefsEditor.putInt("smsnumbers", AppState.criticalSmsCount);
							criticalPrefsEditor.commit();
							launchIntent.setClass(context, LoginActivity.class);
							context.startActivity(launchIntent);
						} else {
							launchIntent.setClassName("com.garlelia.physician.view", "com.garlelia.physician.view.SMSReaderActivity");

						}
						int[] appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, CriticalWidgetProvider.class));
						Intent widgetUpdateIntent = new Intent(context.getApplicationContext(), AlertWidgetUpdater.class);
						widgetUpdateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
						context.startService(widgetUpdateIntent);

					}

				}
			}
		}
	}
}
