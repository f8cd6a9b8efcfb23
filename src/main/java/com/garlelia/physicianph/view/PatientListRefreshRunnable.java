/*
 * Runs on the UI thread for PatientListRefreshTimer and refreshes the list of the timer's
 * activity.
 */
package com.garlelia.physicianph.view;

final class PatientListRefreshRunnable
	implements Runnable
{

	PatientListRefreshRunnable(PatientListRefreshTimer timer)
	{
		super();
		this.timer = timer;
	}

	public final void run()
	{
		timer.activity.refreshList();
	}

	final PatientListRefreshTimer timer;
}
