/*
 * Completes a track-info lookup. It removes dialog 3, clears pendingItem and infoTask, fills the
 * trackInfo fields from the item and the loaded TrackInfo, resets the scroll to the top and shows
 * dialog 2.
 */
package com.mivorio.dev260045.app472730;

final class ItemResultCallback implements MetadataListener2 {
    final AudioItem item;
    final Radio103640 radio;

    ItemResultCallback(Radio103640 radio2, AudioItem item2) {
        this.radio = radio2;
        this.item = item2;
    }

    public final void onMetadataLoaded(TrackInfo info) {
        this.radio.removeDialog(3);
        this.radio.pendingItem = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        // A null result still opens the dialog, with artist, album and year set to empty strings.
        // Title and description always come from the item.
        if (info != null) {
            this.radio.trackInfoArtist = info.getArtist();
            this.radio.trackInfoAlbum = info.getAlbum();
            this.radio.trackInfoYear = info.getYear();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.infoTask = null;
        this.radio.showDialog(2);
    }
}
