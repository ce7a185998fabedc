package com.mivorio.dev260045.app472730;

/**
 * Opens dialog 2 with only the item's title and url; every other field is empty.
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
        Radio103550.access$4800(radio);
        // Unlike the metadata callback, access$5200 runs here before the fields are filled.
        Radio103550.access$5200(radio);
        radio.trackInfoTitle = this.item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoUrl = this.item.getUrl();
        Radio103550.access$4400(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
