package com.mivorio.dev260045.app472730;

/**
 * Replaces dialog 3 with dialog 2 filled from the stream result, then sets the track title from
 * the item URL.
 */
final class PlayTrackRunnableC implements Runnable {
    final Radio103619 radio;
    final AudioItem item;
    final StreamInfo result;


    PlayTrackRunnableC(Radio103619 radio, AudioItem item, StreamInfo result) {
        this.radio = radio;
        this.item = item;
        this.result = result;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Radio103619.loadTrackInfo(this.radio, this.item, this.result);
        Radio103619.prepareInfoDialog(this.radio);
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
        Radio103619.setTrackTitle(this.radio, this.item.getUrl());
    }
}
