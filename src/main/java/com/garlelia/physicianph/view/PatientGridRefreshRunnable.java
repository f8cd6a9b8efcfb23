/*
 * Runs on the UI thread for PatientGridRefreshTimer and refreshes the patient grid of the timer's
 * activity.
 */
package com.garlelia.physicianph.view;

final class PatientGridRefreshRunnable implements Runnable
{

	PatientGridRefreshRunnable(PatientGridRefreshTimer timer)
	{
		this.timer = timer;
	}

	public final void run()
	{
		timer.activity.refreshPatientGrid();
	}

	final PatientGridRefreshTimer timer;
}
