/*
 * Copies the audio service's playback position to the seek bar and elapsed-time text, then posts
 * radio.progressUpdater again after 1000 ms while audio is playing. Without a seek bar, only the
 * time text is updated. Without a service, nothing is updated or posted.
 */
package com.mivorio.dev260045.app472730;

/**
 * Update progress of current song on the seekbar
 */
final class ProgressUpdateAltRunnable2 implements Runnable {
	final Radio171488 radio;

	ProgressUpdateAltRunnable2(Radio171488 _radio) {
		radio = _radio;
	}

	public final void run() {
		if (radio.audioService != null) {
			if (radio.seekBar != null) {
				int position = radio.audioService.getPosition();

				// A position of -1 is shown as 0:00 rather than passed to TimeFormat.format.
				if (position != -1) {
					radio.seekBar.setProgress(position);
					Radio171488.setElapsedTime(radio, TimeFormat.format(position));
				} else {
					radio.seekBar.setProgress(position);
					Radio171488.setElapsedTime(radio, "0:00");
				}

				// Once playback stops, no repost is made, so updates halt until the updater is
				// posted again.
				if (radio.audioService.isPlaying()) {
					radio.seekBar.postDelayed(radio.progressUpdater, 1000);
				}
			} else {
				int position = radio.audioService.getPosition();
				if (position != -1) {
					Radio171488.setElapsedTime(radio,
							TimeFormat.format(position));
				} else {
					Radio171488.setElapsedTime(radio, "0:00");
				}

				if (radio.audioService.isPlaying()) {
					radio.timeCurrentView.postDelayed(
							radio.progressUpdater, 1000);
				}
			}
		}
	}
}
