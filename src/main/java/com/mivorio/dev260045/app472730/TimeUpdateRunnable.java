/*
 * Refreshes the seek bar and time label of Radio103581 from the audio service position. While the
 * service is playing, it reposts the activity's timeUpdater after one second, so updates repeat
 * until playback stops or the service reference is cleared.
 */
package com.mivorio.dev260045.app472730;

final class TimeUpdateRunnable
    implements Runnable {
    final Radio103581 radio;

    TimeUpdateRunnable(Radio103581 activity) {
        radio = activity;
    }

    @Override
    public final void run() {
        // No service means no update and no repost, which ends the loop.
        if(radio.audioService != null)
            if(radio.seekBar != null) {
                int position = radio.audioService.getPosition();
                // -1 is the no-position value: the bar is still set with it, clamped to 0 by the
                // seek bar, and the label reads 0:00.
                if(position != -1) {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText(TimeFormat.format(position));
                } else {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText("0:00");
                }
                // Reposting only while playing means that a pause or stop leaves the last time
                // shown and stops the loop.
                if(radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.timeUpdater, 1000L);
            } else {
                // Without a seek bar, the time view carries the repost.
                int position = radio.audioService.getPosition();
                if(position != -1) {
                    radio.setTimeText(TimeFormat.format(position));
                } else {
                    radio.setTimeText("0:00");
                }
                if(radio.audioService.isPlaying())
                    radio.timeCurrentView.postDelayed(radio.timeUpdater, 1000L);
            }
    }
}
