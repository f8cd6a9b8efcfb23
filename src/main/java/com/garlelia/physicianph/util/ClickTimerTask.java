package com.garlelia.physicianph.util;

import java.util.TimerTask;

/**
 * Runs on the Timer thread, so it posts the colour change to the row view's UI thread.
 */
final class ClickTimerTask extends TimerTask
{
    final ClickHandler owner;

    ClickTimerTask(ClickHandler handler)
    {
        owner = handler;
    }

    @Override
    public final void run()
    {
        try {
            // post hands the colour reset to the row view's UI thread, since views must not be changed
            // from the Timer thread.
            owner.rowView.post(new ColorResetRunnable(this));
        } catch (Exception ex) {
        }
    }
}
