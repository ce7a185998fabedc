/*
 * Shows Radio103607's info dialog for an item without fetched stream data. The title and
 * description come from the item, and the artist, album, year and shoutcast fields are set to
 * empty strings.
 */
package com.mivorio.dev260045.app472730;

final class ShowTrackInfoRunnable2 implements Runnable {

    final Radio103607 activity;
    final AudioItem item;

    ShowTrackInfoRunnable2(final Radio103607 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    public final void run() {
        this.activity.removeDialog(3);
        // clearTrackInfo and cancelInfoLoading run before the fields are filled, so the
        // assignments below are the last writes.
        Radio103607.clearTrackInfo(this.activity);
        Radio103607.cancelInfoLoading(this.activity);
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        // Runs only after every field is assigned, so the refresh sees the complete set before
        // dialog 2 opens.
        Radio103607.refreshTrackInfo(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
