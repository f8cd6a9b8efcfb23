package com.garlelia.physicianph.view;

import android.media.MediaPlayer;

import com.garlelia.physicianph.R;

import java.util.TimerTask;

/**
 * Plays a 5 second sound clip.
 * 
 * @see TimerTask
 */
final class AlertSoundTask extends TimerTask {
    /**
     * Media player instance.
     */
    private MediaPlayer player;
    /**
     * Owning updater, used as the context of the player.
     */
    final AlertWidgetUpdater owner;


    /**
     * Creates a new instance of this class.
     */
    AlertSoundTask(AlertWidgetUpdater owner) {
        super();
        this.owner = owner;
    }

    /**
     * Plays the sound clip.
     */
    @Override
    public final void run() {
        try {
            // load player only when reqd.
            if (player == null) {
                // The player is created on the first run only and kept, so later runs reuse it
                // with the owner as its context.
                player = MediaPlayer.create(this.owner,
                        R.raw.alertsound);
            }

            long startTime = System.currentTimeMillis();
            if (!player.isPlaying()) {
                player.start();
            }
            // This loop keeps the timer thread busy for 5000 ms and restarts the clip whenever it
            // stops, so a shorter clip repeats until the five seconds end.
            while ((System.currentTimeMillis() - startTime) < 5000L) {
                if (!player.isPlaying()) {
                    player.start();
                }
                Thread.yield();
            }
        } catch (Exception e) {
        }
    }
}
