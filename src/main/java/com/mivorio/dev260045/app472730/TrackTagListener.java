/*
 * Fills Radio103550's track info fields from tag metadata loaded for one item, removes the loading
 * dialog 3 and opens dialog 2.
 */
package com.mivorio.dev260045.app472730;

final class TrackTagListener implements MetadataListener2 {
    final Radio103550 radio;
    final AudioItem item;

    TrackTagListener(final Radio103550 radio, final AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(final TrackInfo metadata) {
        radio.removeDialog(3);
        // pendingTrackItem is cleared at once; trackInfoTask is cleared only after every field is
        // set, just before the dialog opens.
        radio.pendingTrackItem = null;
        radio.trackInfoTitle = item.getTitle();
        // A null result still opens dialog 2: artist, album and year stay empty, and only the
        // title and description come from the item.
        if (metadata != null) {
            radio.trackInfoArtist = metadata.getArtist();
            radio.trackInfoAlbum = metadata.getAlbum();
            radio.trackInfoYear = metadata.getYear();
        } else {
            radio.trackInfoYear = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoArtist = "";
        }
        // The shoutcast field is blanked on every call, so a value from an earlier stream lookup
        // does not show here.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        // The offset resets to 0, so a later scroll restore starts this dialog at the top.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoTask = null;
        radio.showDialog(2);
    }
}
