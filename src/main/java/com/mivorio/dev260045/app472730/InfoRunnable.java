/*
 * Carries an item and its StreamInfo to Radio103619. setInfoValues fills the fields before
 * showDialog(2), so the dialog is built from the new values.
 */
package com.mivorio.dev260045.app472730;

/**
 * Replaces dialog 3 with dialog 2 filled from the stream result.
 */
final class InfoRunnable implements Runnable {
    final Radio103619 radio;
    final AudioItem item;
    final StreamInfo result;


    InfoRunnable(Radio103619 radio, AudioItem item, StreamInfo result) {
        this.radio = radio;
        this.item = item;
        this.result = result;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        this.radio.setInfoValues(this.item, this.result);
        // Each new result opens at the top instead of at the previous scroll position.
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
