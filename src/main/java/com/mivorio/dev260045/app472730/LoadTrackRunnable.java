/*
 * Switches from dialog 3 to dialog 2 for one item. It removes 3, fills the track info from the
 * item and its stream metadata, and shows 2 with the title set from the item's URI.
 */
package com.mivorio.dev260045.app472730;

final class LoadTrackRunnable
    implements Runnable {
    final Radio103581 radio;
    final AudioItem item;
    final StreamInfo metadata;

    LoadTrackRunnable(Radio103581 activity, AudioItem audioItem, StreamInfo trackMetadata) {
        radio = activity;
        item = audioItem;
        metadata = trackMetadata;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.setTrackInfo(item, metadata);
        // Resetting to 0 means the scroll runnable, which reads this field, puts the new info at
        // the top.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        radio.setTrackTitle(item.getUri());
    }
}
