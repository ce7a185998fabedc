/*
 * Swaps dialog 3 for dialog 2. It fills the activity's track info from the item and its stream
 * info, resets the saved scroll offset to the top, and marks the info as showing before the dialog
 * opens. Finally it sets the title from the item's URI.
 */
package com.mivorio.dev260045.app472730;

final class StartTrackTask implements Runnable {

    public void run() {
        radio.removeDialog(3);
        radio.showTrackInfo(item, callback);
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        radio.setTrackTitle(item.getUri());
    }

    final Radio103628 radio;
    final AudioItem item;
    final StreamInfo callback;

    StartTrackTask(Radio103628 radio2, AudioItem audioitem, StreamInfo streaminfo) {
        super();
        radio = radio2;
        item = audioitem;
        callback = streaminfo;
    }
}
