/*
 * Receives the metadata lookup result for one AudioItem and shows it on Radio103530. It removes
 * dialog 3, fills the trackInfo fields from the item and the TrackInfo, and calls showDialog(2).
 * pendingItem and activeTask are cleared, so a later cancel listener finds no task to stop.
 */
package com.mivorio.dev260045.app472730;

final class InfoCallbackAdapter implements MetadataListener2 {
	final Radio103530 radio;
	final AudioItem item;
	InfoCallbackAdapter(Radio103530 radio, AudioItem item) {
	    this.radio = radio;
	    this.item = item;
	}
    @Override
    public final void onMetadataLoaded(TrackInfo trackinfo) {
        this.radio.removeDialog(3);
        this.radio.pendingItem = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        // A null result still shows the dialog, with empty artist, album and year. Title and description
        // always come from the item.
        if (trackinfo != null) {
            this.radio.trackInfoArtist = trackinfo.getArtist();
            this.radio.trackInfoAlbum = trackinfo.getAlbum();
            this.radio.trackInfoYear = trackinfo.getYear();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }
        // The shoutcast text is always emptied and the scroll offset reset to 0, so nothing from a
        // previous item carries over.
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.activeTask = null;
        this.radio.showDialog(2);
    }

}
