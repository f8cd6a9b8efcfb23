/*
 * Sets the view held by a BackgroundColorTimer to one fixed opaque colour when ThemeManager
 * reports theme 0, and to opaque black for any other theme.
 */
package com.garlelia.physicianph.view;

import com.garlelia.physicianph.util.ThemeManager;

final class BackgroundColorRunnable
	implements Runnable
{


	BackgroundColorRunnable(BackgroundColorTimer task)
	{
		super();
		this.task = task;
	}

	public final void run()
	{
		if(ThemeManager.getCurrentTheme() == 0)
		{
			task.view.setBackgroundColor(0xff3d6f67);
		} 
		else
		{
			task.view.setBackgroundColor(0xff000000);
		}
	}

	final BackgroundColorTimer task;

}
