/*
 * Swaps dialog 3 for dialog 2 after storing the item's track info and refreshing the now-playing
 * display. It marks the info as showing and then sets the title from the item's URI.
 * trackInfoScrollY is left unchanged.
 */
package com.mivorio.dev260045.app472730;

final class StartTrackTaskAlt implements Runnable {

    final Radio103632 radio;
    final AudioItem item;
    final StreamInfo callback;

	 StartTrackTaskAlt(Radio103632 radio, AudioItem item, StreamInfo callback) {
        super();
        this.radio = radio;
        this.item = item;
        this.callback = callback;
    }

    public void run() {
        radio.removeDialog(3);
        radio.setTrackInfo(item, callback);
        radio.updateNowPlaying();
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        radio.setTrackTitle(item.getUri());
    }

}
