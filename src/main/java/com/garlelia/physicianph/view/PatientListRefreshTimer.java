/*
 * A periodic task that acts only when no download thread is alive. It fetches patient details on
 * the timer thread, then refreshes the list on the UI thread.
 */
package com.garlelia.physicianph.view;

import java.util.TimerTask;

final class PatientListRefreshTimer extends TimerTask
{

	PatientListRefreshTimer(PatientListActivity activity)
	{
		super();
		this.activity = activity;
	}

	public final void run()
	{
		if(activity.downloadThread == null || !activity.downloadThread.isAlive())
		{			
			activity.fetchPatientDetails();
			activity.runOnUiThread(new PatientListRefreshRunnable(this));
		}
	}

	final PatientListActivity activity;
}
