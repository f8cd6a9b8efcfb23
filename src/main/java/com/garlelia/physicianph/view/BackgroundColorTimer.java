/*
 * A timer task that runs on the Timer's thread and posts a BackgroundColorRunnable to the view, so
 * the colour change itself runs on the UI thread.
 */
package com.garlelia.physicianph.view;

import android.view.View;

import java.util.TimerTask;

final class BackgroundColorTimer extends TimerTask
{

	public BackgroundColorTimer(PatientListActivity activity, View view)
	{
		super();
		this.activity = activity;
		this.view = view;
	}

	public final void run()
	{
		view.post(new BackgroundColorRunnable(this));
	}

	final PatientListActivity activity;
	View view;
}
