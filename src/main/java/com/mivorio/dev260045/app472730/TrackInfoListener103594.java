/*
 * Takes the tags loaded for a Radio103594 item, closes progress dialog 3 and opens track-info
 * dialog 2. The title and description come from the item, and artist, album and year come from the
 * tags when there are any.
 */
package com.mivorio.dev260045.app472730;

/**
 * Radio103594's TrackInfoListener (another station creates a class of that name): the tags of an
 * asset or a file.
 */
final class TrackInfoListener103594
    implements MetadataListener2 {
    final Radio103594 radio;
    final AudioItem item;

    TrackInfoListener103594(Radio103594 activity, AudioItem audioItem) {
        radio = activity;
        item = audioItem;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo trackInfo) {
        radio.removeDialog(3);
        Radio103594.clearGettingTrackInfoItem(radio);
        radio.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, and the three tag fields are set to empty strings
        // instead of keeping an earlier track's values.
        if(trackInfo != null) {
            radio.trackInfoArtist = trackInfo.getArtist();
            radio.trackInfoAlbum = trackInfo.getAlbum();
            radio.trackInfoYear = trackInfo.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio103594.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        Radio103594.clearTrackInfoTask(radio);
        radio.showDialog(2);
    }
}
