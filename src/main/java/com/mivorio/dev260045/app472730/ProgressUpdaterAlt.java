/*
 * Updates the seek bar and the elapsed-time text from the service's playback position. While
 * playing, it posts positionUpdater again one second later, so it keeps ticking until playback
 * stops. With no seek bar, only the text changes.
 */
package com.mivorio.dev260045.app472730;

final class ProgressUpdaterAlt implements Runnable {

    final Radio103632 radio;

    ProgressUpdaterAlt(Radio103632 radio) {
        super();
        this.radio = radio;
    }

    public void run() {
        if(radio.audioService == null)
            return;
        if(radio.seekBar != null) {
            int position = radio.audioService.getPosition();
            // A position of -1 shows as 0:00.
            if(position != -1) {
                radio.seekBar.setProgress(position);
                radio.setTimeText(TimeFormat.format(position));
            } else {
                radio.seekBar.setProgress(position);
                radio.setTimeText("0:00");
            }
            // No repost once playback stops, which ends the update cycle until something posts
            // positionUpdater again.
            if(radio.audioService.isPlaying())
                radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
        } else {
            int position = radio.audioService.getPosition();
            if(position != -1)
                radio.setTimeText(TimeFormat.format(position));
            else
                radio.setTimeText("0:00");
            // Without a seek bar, the current-time view is used to schedule the next tick.
            if(radio.audioService.isPlaying())
                radio.currentTimeView.postDelayed(radio.positionUpdater, 1000L);
        }
    }
}
