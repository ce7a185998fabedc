/*
 * Swaps Radio103564's progress dialog 3 for track-info dialog 2 after a failed load, filling only
 * the title and description from the item.
 */
package com.mivorio.dev260045.app472730;

/**
 * Shows the item's title and description, with every other track field left empty.
 */
final class TrackInfoFailureRunnable implements Runnable {

	final AudioItem item;

	final Radio103564 radio;

	TrackInfoFailureRunnable(Radio103564 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void run() {
		radio.removeDialog(3);

		radio.pendingTrackInfoItem = null;
		// Clearing trackInfoTask means a later cancel of the progress dialog finds no task and
		// does nothing.
		radio.trackInfoTask = null;

		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();

		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
