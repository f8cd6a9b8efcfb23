/*
 * Opens LoginActivity and sets LoginActivity.introShown. It then finishes the splash activity so
 * the splash screen leaves the back stack.
 */
package com.garlelia.physicianph.view;

import android.content.Intent;

final class SplashToLoginRunnable
	implements Runnable
{

	SplashToLoginRunnable(SplashActivity splashActivity)
	{
		activity = splashActivity;
	}

	public final void run()
	{
		Intent intent = new Intent(activity, LoginActivity.class);
		activity.startActivity(intent);
		LoginActivity.introShown = true;
		activity.finish();
	}

	final SplashActivity activity;
}
