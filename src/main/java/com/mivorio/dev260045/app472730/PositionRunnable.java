/*
 * Updates Radio103542's playback position about once a second while the service plays. It reads
 * the position, sets the seek bar when there is one, sets the time text, and reposts
 * radio.positionUpdater with a 1000 ms delay. When playback stops the chain ends, so the updater
 * must be posted again to resume.
 */
package com.mivorio.dev260045.app472730;

final class PositionRunnable implements Runnable {
    final Radio103542 radio;

    PositionRunnable(final Radio103542 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                final int position = radio.audioService.getPosition();
                // A position of -1 shows as 0:00 and is still passed to the seek bar unchanged.
                if (position != -1) {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText(TimeFormat.format(position));
                } else {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
                }
            } else {
                // Without a seek bar only the time text is updated, and the next run is posted
                // through timeView instead.
                Radio103542 radio = this.radio;
                final int position = radio.audioService.getPosition();
                if (position != -1) {
                    radio.setTimeText(TimeFormat.format(position));
                } else {
                    radio.setTimeText("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.timeView.postDelayed(radio.positionUpdater, 1000L);
                }
            }
        }
    }
}
