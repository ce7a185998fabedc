/*
 * Replaces the loading dialog 3 with track info dialog 2 on Radio103550. setTrackInfo fills the
 * fields from the item and the stream metadata, the scroll offset resets to the top, and
 * showingTrackInfo is set before showDialog.
 */
package com.mivorio.dev260045.app472730;

final class TrackInfoShower implements Runnable {
    final Radio103550 radio;

    final AudioItem item;
    final StreamInfo metadata;

    TrackInfoShower(final Radio103550 radio, final AudioItem item, final StreamInfo metadata) {
        this.radio = radio;
        this.item = item;
        this.metadata = metadata;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.setTrackInfo(item, metadata);
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
