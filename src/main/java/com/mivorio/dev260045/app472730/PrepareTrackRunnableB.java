/*
 * Shows dialog 2 for an item using only the item's own data. It removes dialog 3, clears
 * Radio103615's pending item and info task, and takes the title and description from the item.
 * Artist, album, year and shoutcast are blanked, the scroll resets to the top, and the info is
 * marked as showing.
 */
package com.mivorio.dev260045.app472730;

final class PrepareTrackRunnableB implements Runnable {
    final Radio103615 radio;
    final AudioItem item;


    PrepareTrackRunnableB(Radio103615 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        this.radio.pendingTrackItem = null;
        // Here the task is cleared before the fields are set, which is the reverse of
        // TrackInfoCallbackB.
        this.radio.infoTask = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        // Empty strings rather than null, so earlier metadata never leaks into this item's view.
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
