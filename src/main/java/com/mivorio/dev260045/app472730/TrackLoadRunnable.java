package com.mivorio.dev260045.app472730;

/**
 * Closes dialog 3, requests track info, then shows dialog 2. onTrackStarted is reported last.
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
		radio.getTrackInfo(item, callback);

		// Update UI
		radio.updateMrlAddressText();
		radio.showingTrackInfo = true;
		radio.showDialog(2);

		radio.onTrackStarted(item.getId());
	}
}
