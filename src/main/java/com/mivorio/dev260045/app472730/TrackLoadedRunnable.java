package com.mivorio.dev260045.app472730;

/**
 * Opens dialog 2 for an item without metadata: only title and description are set, and the other fields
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
        radio.pendingItem = null;
        // Loading is stopped before the fields are set and dialog 2 opens.
        radio.pendingTask = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
