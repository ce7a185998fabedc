/*
 * Updates the seek bar and time label from the audio service's position. While the service is
 * playing, it reposts the activity's progressTicker one second later, which gives a one-second
 * refresh loop. The loop ends once playback stops or the service is gone.
 */
package com.mivorio.dev260045.app472730;

final class ProgressUpdater22
    implements Runnable {
    final Radio103594 radio;

    ProgressUpdater22(Radio103594 activity) {
        radio = activity;
    }

    @Override
    public final void run() {
        // With no service nothing is updated and nothing is reposted, so the loop stops until it
        // is started again.
        if(radio.audioService != null)
            if(radio.seekBar != null) {
                int position = radio.audioService.getPosition();
                // A position of -1 still goes to the seek bar, which clamps it to 0, while the
                // label shows 0:00 instead of a formatted time.
                if(position != -1) {
                    radio.seekBar.setProgress(position);
                    Radio103594.setTimeTextFor(radio, Radio103594.formatTime(position));
                } else {
                    radio.seekBar.setProgress(position);
                    Radio103594.setTimeTextFor(radio, "0:00");
                }
                // The delay is 1000 ms, so the label changes about once a second while playing.
                if(radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.progressTicker, 1000L);
            } else {
                // Without a seek bar, the time view
                // carries the repost.
                int position = radio.audioService.getPosition();
                if(position != -1) {
                    Radio103594.setTimeTextFor(radio, Radio103594.formatTime(position));
                } else {
                    Radio103594.setTimeTextFor(radio, "0:00");
                }
                if(radio.audioService.isPlaying())
                    radio.currentTimeView.postDelayed(radio.progressTicker, 1000L);
            }
    }
}
