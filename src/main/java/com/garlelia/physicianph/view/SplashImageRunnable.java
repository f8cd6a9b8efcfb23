/*
 * Shows the splash_2 image in the splash ImageView. It looks the view up on each run, so it needs
 * the splash layout already set and must run on the UI thread.
 */
package com.garlelia.physicianph.view;

import android.widget.ImageView;

import com.garlelia.physicianph.R;

final class SplashImageRunnable
	implements Runnable
{

	SplashImageRunnable(SplashActivity splashActivity)
	{
		activity = splashActivity;
	}

	public final void run()
	{
		ImageView splashImage = (ImageView)activity.findViewById(R.id.im_splashimage);
		splashImage.setImageResource(R.drawable.splash_2);
	}

	final SplashActivity activity;
}
