package com.mivorio.dev260045.app472730;

/**
 * Shows the item's title and URL, with every other track field left empty.
 */
final class TrackUnloadRunnable implements Runnable {

	final AudioItem item;

	final Radio103559 radio;

	TrackUnloadRunnable(Radio103559 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void run() {
		// Done with track loading, close the progress.
		radio.removeDialog(3);

		radio.clearTrackInfo();
		// Runs before the title and URL below are set, so the UI it updates sees the cleared
		// values.
		radio.updateTrackInfoUi();

		// Only the title and address of the item are known.
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoUrl = item.getUrl();

		// Update UI
		radio.updateMrlAddressText();
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
