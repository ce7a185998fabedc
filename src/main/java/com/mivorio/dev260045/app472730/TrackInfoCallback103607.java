/*
 * Fills Radio103607's track-info fields when metadata for an item arrives and shows dialog 2 in
 * place of dialog 3. The title and description always come from the item. Artist, album and year
 * come from the metadata, or are empty strings when it is null, and shoutcast is always blank.
 */
package com.mivorio.dev260045.app472730;

final class TrackInfoCallback103607 implements MetadataListener2 {

    final Radio103607 activity;
    final AudioItem item;

    TrackInfoCallback103607(final Radio103607 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    public final void onMetadataLoaded(final TrackInfo info) {
        this.activity.removeDialog(3);
        Radio103607.clearTrackInfo(this.activity);
        this.activity.trackInfoTitle = this.item.getTitle();
        // A null info still opens the dialog, with only the item's own title and description
        // filled.
        if (info != null) {
            this.activity.trackInfoArtist = info.getArtist();
            this.activity.trackInfoAlbum = info.getAlbum();
            this.activity.trackInfoYear = info.getYear();
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        Radio103607.refreshTrackInfo(this.activity);
        this.activity.showingTrackInfo = true;
        // Loading is cancelled only after the fields are filled and the flag set, whereas
        // ShowTrackInfoRunnable2 cancels before filling them.
        Radio103607.cancelInfoLoading(this.activity);
        this.activity.showDialog(2);
    }
}
