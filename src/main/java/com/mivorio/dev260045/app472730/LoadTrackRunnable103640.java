package com.mivorio.dev260045.app472730;

final class LoadTrackRunnable103640 implements Runnable {
    final StreamInfo callback;
    final AudioItem item;
    final Radio103640 radio;

    LoadTrackRunnable103640(Radio103640 radio2, AudioItem item2, StreamInfo metadata) {
        this.radio = radio2;
        this.item = item2;
        this.callback = metadata;
    }

    /**
     * Replaces dialog 3 with dialog 2 after applying the metadata, then shows the item's uri as
     * the track title.
     */
    public final void run() {
        this.radio.removeDialog(3);
        this.radio.showStreamInfo(this.item, this.callback);
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
        this.radio.setTrackTitle(this.item.getUri());
    }
}
