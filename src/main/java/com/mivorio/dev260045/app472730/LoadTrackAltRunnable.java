package com.mivorio.dev260045.app472730;

final class LoadTrackAltRunnable implements Runnable {
    final TrackMetadata callback;
    final AudioItem item;
    final Radio103643 radio;

    LoadTrackAltRunnable(Radio103643 radio2, AudioItem item2, TrackMetadata metadata) {
        this.radio = radio2;
        this.item = item2;
        this.callback = metadata;
    }

    /**
     * Replaces dialog 3 with dialog 2 after posting the metadata, then starts a further track info
     * load for this item's id.
     */
    public final void run() {
        this.radio.removeDialog(3);
        Radio103643.postTrackInfo(this.radio, this.item, this.callback);
        Radio103643.updateTrackInfoViews(this.radio);
        this.radio.trackInfoOpen = true;
        this.radio.showDialog(2);
        Radio103643.startTrackInfoLoad(this.radio, this.item.getId());
    }
}
