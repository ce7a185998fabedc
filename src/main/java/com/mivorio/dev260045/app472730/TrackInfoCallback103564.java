/*
 * Fills Radio103564's track-info fields for one fixed item, then shows dialog 2. Title and
 * description always come from the item; artist, album and year come from the tags, or are empty
 * strings when the tags are null.
 */
package com.mivorio.dev260045.app472730;

/**
 * Radio103564's TrackInfoCallback (several stations create a class of that name).
 */
final class TrackInfoCallback103564 implements MetadataListener2 {

	final AudioItem item;
	final Radio103564 radio;

	TrackInfoCallback103564(Radio103564 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void onMetadataLoaded(TrackInfo track) {
		radio.removeDialog(3);
		radio.pendingTrackInfoItem = null;
		radio.trackInfoTitle = item.getTitle();

		if(track != null) {
			radio.trackInfoArtist = track.getArtist();
			radio.trackInfoAlbum = track.getAlbum();
			radio.trackInfoYear = track.getYear();
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}

		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();

		// Every field and the scroll position are set before showDialog(2), so the dialog opens at
		// the top with this item's values.
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.trackInfoTask = null;

		radio.showDialog(2);
	}
}
