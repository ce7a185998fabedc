/*
 * Updates Radio103530's playback position display once. While the service is playing, it posts
 * positionUpdater again after 1000 ms, so updates repeat about once a second until playback stops.
 * With no bound service, it returns without reposting, which ends the chain.
 */
package com.mivorio.dev260045.app472730;

final class ProgressUpdateRunnable implements Runnable {
	final Radio103530 radio;
	ProgressUpdateRunnable(Radio103530 radio) {
	    this.radio = radio;
	}
    @Override
    public final void run() {
        if (this.radio.audioService == null) {
            return;
        }
        if (this.radio.seekBar != null) {
            int position = this.radio.audioService.getPosition();
            // Example: a position of 65000 goes through TimeFormat.format, while -1 shows "0:00"
            // instead.
            if (position != -1) {
                this.radio.seekBar.setProgress(position);
                this.radio.setTimeText(TimeFormat.format(position));
            } else {
                this.radio.seekBar.setProgress(position);
                this.radio.setTimeText("0:00");
            }
            if (this.radio.audioService.isPlaying()) {
                // This repost uses the seek bar; once isPlaying is false, nothing reposts, and
                // positionUpdater must be posted again from elsewhere to resume.
                this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000);
            }
            return;
        }
        // Without a seek bar, the time view carries the repost.
        int position = this.radio.audioService.getPosition();
        if (position != -1) {
            this.radio.setTimeText(TimeFormat.format(position));
        } else {
            this.radio.setTimeText("0:00");
        }
        if (this.radio.audioService.isPlaying()) {
            this.radio.currentTimeView.postDelayed(this.radio.positionUpdater, 1000);
        }
    }
}
