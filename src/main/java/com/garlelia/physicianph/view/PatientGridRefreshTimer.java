/*
 * A periodic task that acts only when no data thread is alive and tab 0 is selected. It downloads
 * patient details on the timer thread, then refreshes the grid on the UI thread.
 */
package com.garlelia.physicianph.view;

import com.garlelia.physicianph.model.AppState;

import java.util.TimerTask;

final class PatientGridRefreshTimer extends TimerTask
{

	PatientGridRefreshTimer(PatientGridActivity activity)
	{
		super();
		this.activity = activity;
	}

	public final void run()
	{
		if((activity.dataThread == null || !activity.dataThread.isAlive()) && AppState.selectedTabPosition == 0)
		{
			
			activity.downloadPatientDetails();
			activity.runOnUiThread(new PatientGridRefreshRunnable(this));
		}
	}

	final PatientGridActivity activity;
	
}
