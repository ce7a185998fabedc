/*
 * When metadata for one item has loaded, fills Radio103581's track info fields and replaces the
 * loading dialog 3 with dialog 2.
 */
package com.mivorio.dev260045.app472730;

final class TrackInfoCallback2
    implements MetadataListener2 {
    final Radio103581 radio;
    final AudioItem item;

    TrackInfoCallback2(Radio103581 activity, AudioItem audioItem) {
        radio = activity;
        item = audioItem;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo trackInfo) {
        radio.removeDialog(3);
        // pendingItem is cleared at once; pendingTask is cleared only after the fields are filled,
        // just before the dialog opens.
        radio.pendingItem = null;
        radio.trackInfoTitle = item.getTitle();
        // A null result leaves artist, album and year as empty strings, so values from an earlier
        // lookup do not carry over.
        if(trackInfo != null) {
            radio.trackInfoArtist = trackInfo.getArtist();
            radio.trackInfoAlbum = trackInfo.getAlbum();
            radio.trackInfoYear = trackInfo.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        // The shoutcast field is always blanked. Title and description come from the item, not from
        // the result.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        // The offset is reset to 0 so a scroll restore puts the new dialog at the top.
        // showingTrackInfo is set before showDialog.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.pendingTask = null;
        radio.showDialog(2);
    }
}
