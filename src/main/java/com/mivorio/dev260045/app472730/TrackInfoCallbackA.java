/*
 * Handles loaded metadata for one item on Radio103611. It removes dialog 3 and clears the pending
 * item, then fills the info fields and shows dialog 2. Title and description come from the item,
 * and artist, album and year from the result. A null result blanks those three, and shoutcast is
 * always blanked.
 */
package com.mivorio.dev260045.app472730;

final class TrackInfoCallbackA implements MetadataListener2 {
    final Radio103611 radio;
    final AudioItem item;


    TrackInfoCallbackA(Radio103611 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo info) {
        this.radio.removeDialog(3);
        Radio103611.clearPendingTrackInfoItem(this.radio);
        this.radio.trackInfoTitle = this.item.getTitle();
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
        Radio103611.resetTrackInfoScroll(this.radio);
        this.radio.showingTrackInfo = true;
        // The info task is cleared only after the fields and the showing flag are set, just before
        // the dialog opens.
        Radio103611.clearInfoTask(this.radio);
        this.radio.showDialog(2);
    }
}
