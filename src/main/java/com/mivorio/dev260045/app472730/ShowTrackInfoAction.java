/*
 * Switches Radio103594 from dialog 3 to dialog 2. It removes 3, applies the item and its stream
 * metadata, resets the info scroll and sets showingTrackInfo before showing 2.
 */
package com.mivorio.dev260045.app472730;

final class ShowTrackInfoAction
    implements Runnable {
    final Radio103594 radio;
    final AudioItem item;
    final StreamInfo metadata;

    ShowTrackInfoAction(Radio103594 activity, AudioItem audioItem, StreamInfo trackMetadata) {
        radio = activity;
        item = audioItem;
        metadata = trackMetadata;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Radio103594.applyStreamInfo(radio, item, metadata);
        Radio103594.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
