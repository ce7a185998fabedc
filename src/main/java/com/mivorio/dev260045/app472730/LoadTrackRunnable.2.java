package com.mivorio.dev260045.app472730;

final class LoadTrackRunnable implements Runnable {
    final TrackMetadata callback;
    final AudioItem item;
    final Radio103640 radio;

    LoadTrackRunnable(Radio103640 radio2, AudioItem item2, TrackMetadata metadata) {
        this.radio = radio2;
        this.item = item2;
        this.callback = metadata;
    }

    /**
     * Replaces dialog 3 with dialog 2 after applying the metadata, then starts a further track
     * info load for this item's id.
     */
    public final void run() {
        this.radio.removeDialog(3);
        Radio103640.applyMetadata(this.radio, this.item, this.callback);
        Radio103640.updateTrackInfoViews(this.radio);
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
        Radio103640.startTrackInfoLoad(this.radio, this.item.getId());
    }
}
