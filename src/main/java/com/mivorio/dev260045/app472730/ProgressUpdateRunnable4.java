/*
 * Refreshes Radio103640's position display once per run. While the service is playing, it posts
 * positionUpdater again after 1000 ms, so the loop ends on its own when playback stops. Nothing
 * happens while audioService is null.
 */
package com.mivorio.dev260045.app472730;

final class ProgressUpdateRunnable4 implements Runnable {
    final Radio103640 radio;

    ProgressUpdateRunnable4(Radio103640 radio2) {
        this.radio = radio2;
    }

    public final void run() {
        if (this.radio.audioService != null) {
            if (this.radio.seekBar != null) {
                int position = this.radio.audioService.getPosition();
                // A position of -1 means none is known. The bar still receives -1, but the text
                // shows 0:00 instead of a formatted time.
                if (position != -1) {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setTimeText(TimeFormat.format(position));
                } else {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setTimeText("0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    // Reposting through the seek bar keeps the update on the UI thread.
                    this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000);
                }
            } else {
                // Without a seek bar it still refreshes the time text, posting
                // through the time view.
                int position2 = this.radio.audioService.getPosition();
                if (position2 != -1) {
                    this.radio.setTimeText(TimeFormat.format(position2));
                } else {
                    this.radio.setTimeText("0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    // This path needs currentTimeView to be non-null whenever the seek bar is null
                    // and playback is running.
                    this.radio.currentTimeView.postDelayed(this.radio.positionUpdater, 1000);
                }
            }
        }
    }
}
