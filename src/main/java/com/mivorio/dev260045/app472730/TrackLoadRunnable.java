package com.mivorio.dev260045.app472730;

/**
 * Closes dialog 3, fills the track info fields, then shows dialog 2.
 */
final class TrackLoadRunnable implements Runnable {

	final AudioItem item;
	final StreamInfo callback;

	final Radio103559 radio;

	TrackLoadRunnable(Radio103559 radio, AudioItem item,
			StreamInfo callback) {
		this.radio = radio;
		this.item = item;
		this.callback = callback;
	}

	@Override
	public void run() {
		radio.removeDialog(3);
		radio.applyStreamInfo(item, callback);

		// Update UI
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
