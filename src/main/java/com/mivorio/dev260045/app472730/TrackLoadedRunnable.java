package com.mivorio.dev260045.app472730;

/**
 * Opens dialog 2 for an item without metadata: only title and URL are set, and the other fields
 * are blank.
 */
final class TrackLoadedRunnable implements Runnable {
    final Radio103581 radio;
    final AudioItem item;

    TrackLoadedRunnable(Radio103581 activity, AudioItem audioItem) {
        radio = activity;
        item = audioItem;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.resetTrackInfo();
        // Loading is stopped before the fields are set and dialog 2 opens.
        radio.stopTrackLoading();
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoUrl = item.getUrl();
        radio.refreshTrackInfo();
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
