package com.mivorio.dev260045.app472730;

/**
 * Opens dialog 2 with only the item's title and description; every other field is empty.
 */
final class ErrorRunnable implements Runnable {
    final Radio103542 radio;
    final AudioItem item;

    ErrorRunnable(final Radio103542 radio, final AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.pendingItem = null;
        // Unlike the metadata callback, the loader is cleared here before the fields are filled.
        radio.trackInfoLoader = null;
        radio.trackInfoTitle = this.item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = this.item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
