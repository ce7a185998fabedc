/*
 * Shows dialog 2 on Radio103611 with only the item's title and description. It first removes
 * dialog 3 and clears the pending item and info task through static helpers. Then it blanks
 * artist, album, year and shoutcast, resets the scroll and sets showingTrackInfo.
 */
package com.mivorio.dev260045.app472730;

final class TrackInfoFailedRunnable implements Runnable {
    final Radio103611 radio;
    final AudioItem item;


    TrackInfoFailedRunnable(Radio103611 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Radio103611.clearPendingTrackInfoItem(this.radio);
        Radio103611.clearInfoTask(this.radio);
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        Radio103611.resetTrackInfoScroll(this.radio);
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
