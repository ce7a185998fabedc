/*
 * Shows one item without fetched metadata. It removes dialog 3 and clears pendingItem and
 * activeTask. Title and description come from the item, while artist, album, year and shoutcast
 * are blanked. Then it resets the scroll offset, sets showingTrackInfo and calls showDialog(2).
 */
package com.mivorio.dev260045.app472730;

final class ShowTrackDialogRunnable implements Runnable {
	final Radio103530 radio;
	final AudioItem item;
	ShowTrackDialogRunnable(Radio103530 radio, AudioItem item) {
	    this.radio = radio;
	    this.item = item;
	}
    @Override
    public final void run() {
        this.radio.removeDialog(3);
        this.radio.pendingItem = null;
        this.radio.activeTask = null;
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
