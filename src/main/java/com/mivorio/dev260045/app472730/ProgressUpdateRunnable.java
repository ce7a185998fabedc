package com.mivorio.dev260045.app472730;

final class ProgressUpdateRunnable implements Runnable {
	final Radio103530 radio;
	ProgressUpdateRunnable(Radio103530 radio) {
	    this.radio = radio;
	}
    @Override
    public final void run() {
        // With no service bound the runnable stops and does not reschedule.
        if (this.radio.audioService == null) {
            return;
        }
        if (this.radio.seekBar != null) {
            int position = this.radio.audioService.getPosition();
            // A position of -1 shows as "0:00", while the seek bar still receives the raw value.
            if (position != -1) {
                this.radio.seekBar.setProgress(position);
                Radio103530.setTimeText(this.radio, Radio103530.formatTime(position));
            } else {
                this.radio.seekBar.setProgress(position);
                Radio103530.setTimeText(this.radio, "0:00");
            }
            // The runnable reposts every 1000 ms only while playing, so updates stop once playback
            // stops or pauses.
            if (this.radio.audioService.isPlaying()) {
                this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000);
            }
            return;
        }
        // Without a seek bar, the controls are refreshed and the time view carries the repost.
        Radio103530.updateControls();
        int position = this.radio.audioService.getPosition();
        if (position != -1) {
            Radio103530.setTimeText(this.radio, Radio103530.formatTime(position));
        } else {
            Radio103530.setTimeText(this.radio, "0:00");
        }
        if (this.radio.audioService.isPlaying()) {
            this.radio.currentTimeView.postDelayed(this.radio.positionUpdater, 1000);
        }
    }
}
