/*
 * Runs on the radio screen once a stream's info arrives: closes dialog 3, stores item and
 * StreamInfo through setTrackInfo, refreshes the now-playing view and opens dialog 2 with
 * showingTrackInfo set. It then sets the track title from the item's URI.
 */
package com.mivorio.dev260045.app472730;

final class PlaylistLoadTask implements Runnable {
    final AudioItem item;
    final Radio103636 radio;
    final StreamInfo result;

    PlaylistLoadTask(Radio103636 radio2, AudioItem item2, StreamInfo result2) {
        this.radio = radio2;
        this.item = item2;
        this.result = result2;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        this.radio.setTrackInfo(this.item, this.result);
        this.radio.refreshNowPlaying();
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
        this.radio.setTrackTitle(this.item.getUri());
    }
}
