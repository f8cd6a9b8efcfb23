/*
 * Runs on the row's UI thread after the timer fires. It sets the row's resting colour for the
 * current theme, reaching the row through the timer task's owning handler.
 */
package com.garlelia.physicianph.util;

final class ColorResetRunnable implements Runnable
{
    final ClickTimerTask timerTask;

    ColorResetRunnable(ClickTimerTask task)
    {
        timerTask = task;
    }

    @Override
    public final void run()
    {
        try {
            if (ThemeManager.getCurrentTheme() == 0) {
                timerTask.owner.rowView.setBackgroundColor(0xFF3D6F67);
            }
            else {
                timerTask.owner.rowView.setBackgroundColor(0xFF000000);
            }
        } catch (Exception ex) {
        }
    }
}
