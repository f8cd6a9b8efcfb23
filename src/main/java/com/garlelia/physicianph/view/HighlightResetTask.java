/*
 * Timer task scheduled by SelectableItemClickListener one second after a row tap. Because Timer
 * runs on its own thread, it posts BackgroundResetRunnable to the row view instead of changing the
 * view directly.
 */
package com.garlelia.physicianph.view;

import java.util.TimerTask;

final class HighlightResetTask extends TimerTask
{
    final SelectableItemClickListener owner;

    HighlightResetTask(SelectableItemClickListener owner)
    {
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        this.owner.rowView.post(new BackgroundResetRunnable(this));
    }
}
