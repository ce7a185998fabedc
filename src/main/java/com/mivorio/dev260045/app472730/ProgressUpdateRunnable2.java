package com.mivorio.dev260045.app472730;

final class ProgressUpdateRunnable2 implements Runnable {

	final Radio103559 radio;

	ProgressUpdateRunnable2(Radio103559 radio) {
		this.radio = radio;
	}

	@Override
	public void run() {
		if(radio.audioService != null) {
			if(radio.seekBar != null) {
				final int progress = radio.audioService.getPosition();
				// A position of -1 shows 0:00 instead of a formatted time, but the seek bar still
				// receives -1.
				if(progress != -1) {
					radio.seekBar.setProgress(progress);
					radio.setTimeText(TimeFormat.format(progress));
				} else {
					radio.seekBar.setProgress(progress);
					radio.setTimeText("0:00");
				}

				// Run again in a second while the audio is playing.
				if(radio.audioService.isPlaying()) {
					// Reposts only while playing, so a pause ends the ticking until the ticker is
					// posted again.
					radio.seekBar.postDelayed(radio.progressTicker, 1000);
				}
			} else {
				// No seek bar, only the time text is updated.
				final int progress = radio.audioService.getPosition();
				if(progress != -1) {
					radio.setTimeText(TimeFormat.format(progress));
				} else {
					radio.setTimeText("0:00");
				}
				// Run again in a second while the audio is playing.
				if(radio.audioService.isPlaying()) {
					// With no seek bar, timeCurrentView hosts the repost, so it must not be null
					// here.
					radio.timeCurrentView.postDelayed(radio.progressTicker, 1000);
				}
			}
		}
	}
}
