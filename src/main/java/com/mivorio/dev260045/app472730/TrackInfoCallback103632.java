/*
 * Handles loaded metadata for one item on Radio103632: closes dialog 3, fills the track-info
 * fields, updates the now-playing view and opens dialog 2. Title and description come from the
 * item, while artist, album and year come from trackInfo. The Shoutcast field is always blanked.
 */
package com.mivorio.dev260045.app472730;

final class TrackInfoCallback103632 implements MetadataListener2 {
    final AudioItem item;
    final Radio103632 radio;

    TrackInfoCallback103632(Radio103632 radio2, AudioItem item2) {
        this.radio = radio2;
        this.item = item2;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo trackInfo) {
        this.radio.removeDialog(3);
        this.radio.pendingItem = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        // A null result still opens the dialog, with artist, album and year as empty strings.
        if (trackInfo != null) {
            this.radio.trackInfoArtist = trackInfo.getArtist();
            this.radio.trackInfoAlbum = trackInfo.getAlbum();
            this.radio.trackInfoYear = trackInfo.getYear();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        this.radio.updateNowPlaying();
        this.radio.showingTrackInfo = true;
        // Clearing currentTask leaves CancelTaskDialogListener with no task to cancel.
        this.radio.currentTask = null;
        this.radio.showDialog(2);
    }
}
