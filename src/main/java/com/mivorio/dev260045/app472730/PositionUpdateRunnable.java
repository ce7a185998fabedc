/*
 * Refreshes Radio103611's seek bar and time text from the player position. While the player is
 * playing, it reposts the activity's positionUpdater one second later, so the display updates
 * about once a second until playback stops.
 */
package com.mivorio.dev260045.app472730;

final class PositionUpdateRunnable implements Runnable {

    final Radio103611 activity;

    PositionUpdateRunnable(final Radio103611 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // With no service, nothing is updated or reposted, which ends the update cycle.
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                final int pos = activity.audioService.getPosition();
                // A position of -1 is passed to the seek bar unchanged, and the text shows 0:00
                // instead of a formatted time.
                if (pos != -1) {
                    activity.seekBar.setProgress(pos);
                    Radio103611.updateTimeText(activity,
                            Radio103611.formatTime(pos));
                } else {
                    activity.seekBar.setProgress(pos);
                    Radio103611.updateTimeText(activity, "0:00");
                }

                if (activity.audioService.isPlaying()) {
                    // The repost uses whichever view exists, the seek bar here and the time text
                    // below. When the player is not playing, nothing is posted.
                    activity.seekBar.postDelayed(activity.positionUpdater,
                            1000L);
                }
            } else {

                // Without a seek bar, only the text is updated, with the same -1 rule.
                final int pos = activity.audioService.getPosition();
                if (pos != -1) {
                    Radio103611.updateTimeText(activity,
                            Radio103611.formatTime(pos));
                } else {
                    Radio103611.updateTimeText(activity, "0:00");
                }

                if (activity.audioService.isPlaying()) {
                    activity.timeText.postDelayed(activity.positionUpdater,
                            1000L);
                }
            }
        }
    }
}
