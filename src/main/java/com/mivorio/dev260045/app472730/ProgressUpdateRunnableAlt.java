/*
 * Refreshes Radio103534's position display once and, while playing, posts timeUpdater again after
 * 1000 ms to keep ticking. A position of -1 shows "0:00". The repost goes through the seek bar
 * when there is one, and through timeCurrentView otherwise. A null service or a stopped player
 * ends the cycle.
 */
package com.mivorio.dev260045.app472730;

final class ProgressUpdateRunnableAlt implements Runnable {
	final Radio103534 radio;

	ProgressUpdateRunnableAlt(Radio103534 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (this.radio.audioService == null) {
			return;
		}
		if (this.radio.seekBar != null) {
			int position = this.radio.audioService.getPosition();
			if (position != -1) {
				this.radio.seekBar.setProgress(position);
				  this.radio.setTimeText(TimeFormat.format(position));
			} else {
				this.radio.seekBar.setProgress(position);
				  this.radio.setTimeText("0:00");
			}
			if (this.radio.audioService.isPlaying()) {
				// Posting from a view ties the next tick to that view's handler; it stops once
				// isPlaying turns false.
				this.radio.seekBar.postDelayed(this.radio.timeUpdater, 1000L);
			}
			return;
		} else {
			int position = this.radio.audioService.getPosition();
			if (position != -1) {
				  this.radio.setTimeText(TimeFormat.format(position));
			} else {
				  this.radio.setTimeText("0:00");
			}
			if (this.radio.audioService.isPlaying()) {
				this.radio.timeCurrentView.postDelayed(this.radio.timeUpdater, 1000L);
			}
			return;
		}
	}
}
