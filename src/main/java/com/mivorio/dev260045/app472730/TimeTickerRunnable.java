package com.mivorio.dev260045.app472730;

final class TimeTickerRunnable implements Runnable {

	final Radio103564 radio;

	TimeTickerRunnable(Radio103564 radio) {
		this.radio = radio;
	}

	@Override
	public void run() {
		if(radio.audioService != null) {
			if(radio.seekBar != null) {
				final int progress = radio.audioService.getPosition();
				// A position of -1 shows 0:00 rather than a formatted time, while the seek bar
				// still receives -1.
				if(progress != -1) {
					radio.seekBar.setProgress(progress);
					radio.setTimeText(TimeFormat.format(progress));
				} else {
					radio.seekBar.setProgress(progress);
					radio.setTimeText("0:00");
				}

				// Run again in a second while the audio is playing.
				if(radio.audioService.isPlaying()) {
					// Reposts every 1000 ms only while playing, so a pause stops the updates until
					// timeTicker is posted again.
					radio.seekBar.postDelayed(radio.timeTicker, 1000);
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
					// With no seek bar, timeCurrentView carries the repost and must not be null.
					radio.timeCurrentView.postDelayed(radio.timeTicker, 1000);
				}
			}
		}
	}
}
