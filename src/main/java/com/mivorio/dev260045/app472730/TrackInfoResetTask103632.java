package com.mivorio.dev260045.app472730;

/**
 * Opens dialog 2 for an item with only its title and art URL; every other field is blanked.
 */
final class TrackInfoResetTask103632 implements Runnable {
    final AudioItem item;
    final Radio103632 radio;

    TrackInfoResetTask103632(Radio103632 radio2, AudioItem item2) {
        this.radio = radio2;
        this.item = item2;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        this.radio.showRefreshProgress();
        // The list position is saved before the fields change.
        this.radio.saveListPosition();
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoArtUrl = this.item.getArtUrl();
        this.radio.updateNowPlaying();
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
