/*
 * Updates Radio103607's seek bar and time text from the player position. While the player keeps
 * playing, it reposts the activity's positionUpdater after 1000 ms, so the display refreshes
 * roughly every second and the cycle ends once playback stops.
 */
package com.mivorio.dev260045.app472730;

final class ProgressUpdateRunnable3 implements Runnable {

    final Radio103607 activity;

    ProgressUpdateRunnable3(final Radio103607 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Without a service, nothing is drawn and nothing reposted, which stops the loop.
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                int pos = this.activity.audioService.getPosition();
                // -1 means no position: the seek bar still receives -1 and the text falls back to
                // 0:00. Example: a position of 65 goes through formatTime instead.
                if (pos != -1) {
                    this.activity.seekBar.setProgress(pos);
                    Radio103607.setTimeText(this.activity,
                            Radio103607.formatTime(pos));
                } else {
                    this.activity.seekBar.setProgress(pos);
                    Radio103607.setTimeText(this.activity, "0:00");
                }
                // The delay is posted on the seek bar, or on the time text when there is no bar. A
                // player that is not playing gets no repost.
                if (this.activity.audioService.isPlaying()) {
                    this.activity.seekBar.postDelayed(this.activity.positionUpdater,
                            1000L);
                }
            } else {
                int pos = this.activity.audioService.getPosition();
                if (pos != -1) {
                    Radio103607.setTimeText(this.activity,
                            Radio103607.formatTime(pos));
                } else {
                    Radio103607.setTimeText(this.activity, "0:00");
                }
                if (this.activity.audioService.isPlaying()) {
                    this.activity.timeText.postDelayed(this.activity.positionUpdater,
                            1000L);
                }
            }
        }
    }
}
