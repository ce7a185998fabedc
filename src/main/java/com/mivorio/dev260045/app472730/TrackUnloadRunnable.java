package com.mivorio.dev260045.app472730;

/**
 * Shows the item's title and description, with every other track field left empty.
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

		radio.pendingItem = null;
		radio.pendingTask = null;

		// Only the title and description of the item are known.
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();

		// Update UI
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
