/*
 * Runs on the row view's UI thread, posted by HighlightResetTask, to restore the row background
 * after the tap highlight.
 */
package com.garlelia.physicianph.view;

final class BackgroundResetRunnable implements Runnable {
    final HighlightResetTask task;

    BackgroundResetRunnable(HighlightResetTask task) {this.task = task;}

    @Override
    public final void run() {
        this.task.owner.rowView.setBackgroundColor(0x80808080);
    }
}
