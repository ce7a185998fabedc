package com.mivorio.dev260045.app472730;

final class TrackDetailsCallback implements MetadataListener2 {

	final AudioItem item;
	final Radio103559 radio;

	TrackDetailsCallback(Radio103559 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void onMetadataLoaded(TrackInfo track) {

		// Done with track loading, close the progress.
		radio.removeDialog(3);
		// The pending item is cleared first, so a saved instance does not repeat this lookup.
		radio.pendingItem = null;
		radio.trackInfoTitle = item.getTitle();

		// A null track still shows the dialog, with empty artist, album and year.
		if(track != null) {
			radio.trackInfoArtist = track.getArtist();
			radio.trackInfoAlbum = track.getAlbum();
			radio.trackInfoYear = track.getYear();
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}

		// The shoutcast field is always blank for items loaded this way.
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();

		// Update UI
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.pendingTask = null;

		radio.showDialog(2);
	}
}
