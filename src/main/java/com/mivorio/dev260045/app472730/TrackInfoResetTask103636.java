package com.mivorio.dev260045.app472730;

/**
 * Opens dialog 2 for an item with only its title and art URL; every other field is blanked.
 */
final class TrackInfoResetTask103636 implements Runnable {
    final AudioItem item;
    final Radio103636 radio;

    TrackInfoResetTask103636(Radio103636 radio2, AudioItem item2) {
        this.radio = radio2;
        this.item = item2;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        this.radio.showProgressIndicator();
        // The playlist state is saved before the fields change.
        this.radio.savePlaylistState();
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoArtUrl = this.item.getArtUrl();
        this.radio.refreshNowPlaying();
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
