package com.mivorio.dev260045.app472730;

/**
 * Opens dialog 2 with only the item's title and description; every other field is empty.
 */
final class TrackInfoFallback2 implements Runnable {
    final Radio103550 radio;
    final AudioItem item;

    TrackInfoFallback2(final Radio103550 radio, final AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.pendingTrackItem = null;
        // Unlike the metadata callback, the task is cleared here before the fields are filled.
        radio.trackInfoTask = null;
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
