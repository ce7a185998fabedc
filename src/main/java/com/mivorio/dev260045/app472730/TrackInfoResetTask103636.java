/*
 * Runs on Radio103636, closing dialog 3 and clearing the pending item and loader before the fields
 * are written; then the now-playing view is refreshed and showingTrackInfo is set before
 * showDialog.
 */
package com.mivorio.dev260045.app472730;

/**
 * Opens dialog 2 for an item with only its title and description; every other field is blanked.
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
        this.radio.pendingItem = null;
        // The loader reference is dropped together with pendingItem.
        this.radio.metadataLoader = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        // All fields are written before refreshNowPlaying and showDialog run.
        this.radio.refreshNowPlaying();
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
