package com.mivorio.dev260045.app472730;

final class ResetTrackTask implements Runnable {

    final Radio103628 radio;
    final AudioItem item;

    ResetTrackTask(Radio103628 radio2, AudioItem audioitem) {
        super();
        radio = radio2;
        item = audioitem;
    }

    /**
     * Same result as a metadata load with no info: only the title and description come from the
     * item, and the other fields are blanked before dialog 2 replaces dialog 3.
     */
    public void run() {
        radio.removeDialog(3);
        radio.pendingItem = null;
        radio.pendingLoader = null;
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
