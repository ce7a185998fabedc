/*
 * Opens the track-info dialog using only the item's own title and description. It removes dialog
 * 3, clears pendingItem and infoTask, blanks the artist, album, year and shoutcast fields, resets
 * the scroll to the top and shows dialog 2.
 */
package com.mivorio.dev260045.app472730;

final class ResetTrackRunnable implements Runnable {
    final AudioItem item;
    final Radio103640 radio;

    ResetTrackRunnable(Radio103640 radio2, AudioItem item2) {
        this.radio = radio2;
        this.item = item2;
    }

    public final void run() {
        this.radio.removeDialog(3);
        this.radio.pendingItem = null;
        this.radio.infoTask = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
