/*
 * Refreshes the playback position once and, while the service is playing, reposts
 * radio.positionUpdater one second later, so updates repeat only during playback. It updates the
 * seek bar and the time text when a seek bar exists, otherwise only the time text, and does
 * nothing without a service.
 */
package com.mivorio.dev260045.app472730;

final class ProgressUpdateTask implements Runnable {
    final Radio103636 radio;

    ProgressUpdateTask(Radio103636 radio2) {
        this.radio = radio2;
    }

    @Override
    public final void run() {
        if (this.radio.audioService != null) {
            if (this.radio.seekBar != null) {
                int position = this.radio.audioService.getPosition();
                // A position of -1 shows 0:00 instead of a formatted time, while the seek bar
                // still receives -1.
                if (position != -1) {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setTimeText(TimeFormat.format(position));
                } else {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setTimeText("0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    // Once playback stops no further post is made, which ends the update loop.
                    this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000);
                }
            } else {
                int position2 = this.radio.audioService.getPosition();
                if (position2 != -1) {
                    this.radio.setTimeText(TimeFormat.format(position2));
                } else {
                    this.radio.setTimeText("0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    // Without a seek bar the repost goes through timeCurrentView, which this
                    // branch requires to be non-null.
                    this.radio.timeCurrentView.postDelayed(this.radio.positionUpdater, 1000);
                }
            }
        }
    }
}
