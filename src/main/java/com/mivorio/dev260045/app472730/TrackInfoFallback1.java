package com.mivorio.dev260045.app472730;

/**
 * Opens dialog 2 with only the item's title and url; every other field is empty.
 */
final class TrackInfoFallback1 implements Runnable {
    final Radio103542 radio;
    final AudioItem item;

    TrackInfoFallback1(final Radio103542 radio, final AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Radio103542.access$4800(radio);
        // Unlike the metadata callback, access$5200 runs here before the fields are filled.
        Radio103542.access$5200(radio);
        radio.trackInfoTitle = this.item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoUrl = this.item.getUrl();
        Radio103542.access$4400(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
