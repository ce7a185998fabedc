/*
 * Replaces dialog 3 with dialog 2 on Radio103615 for an item and its stream info. It fills the
 * info via setTrackInfo, resets the scroll to the top, sets showingTrackInfo, and sets the title
 * from the item's URI.
 */
package com.mivorio.dev260045.app472730;

final class PlayTrackRunnableB implements Runnable {
    final Radio103615 radio;
    final AudioItem item;
    final StreamInfo result;


    PlayTrackRunnableB(Radio103615 radio, AudioItem item, StreamInfo result) {
        this.radio = radio;
        this.item = item;
        this.result = result;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        this.radio.setTrackInfo(this.item, this.result);
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
        this.radio.setTrackTitle(this.item.getUri());
    }
}
