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
		// Fields are cleared first, so nothing from a previous track can survive the refill below.
		radio.clearTrackInfo();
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
		radio.trackInfoUrl = item.getUrl();

		// Update UI
		radio.updateMrlAddressText();
		radio.showingTrackInfo = true;
		radio.updateTrackInfoUi();

		radio.showDialog(2);
	}
}
