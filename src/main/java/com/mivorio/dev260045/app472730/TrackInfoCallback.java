/*
 * Receives loaded metadata for one item, closes the progress dialog, fills the activity's track
 * info fields and opens the track info dialog.
 */
package com.mivorio.dev260045.app472730;

final class TrackInfoCallback implements MetadataListener2
{
    TrackInfoCallback(Radio103526 impl, AudioItem playbackItem)
    {
        radio = impl;
        item = playbackItem;
    }

    @Override
    public void onMetadataLoaded(TrackInfo trackInfo)
    {
        radio.removeDialog(3); // track info progress dialog
        Radio103526.clearPendingTrackItem(radio);

        radio.trackInfoTitle = item.getTitle();

        // A null result still opens the dialog, with artist, album and year blank and only the
        // title and description filled.
        if (trackInfo != null)
        {
            radio.trackInfoArtist = trackInfo.getArtist();
            radio.trackInfoAlbum = trackInfo.getAlbum();
            radio.trackInfoYear = trackInfo.getYear();
        }
        else
        {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }

        // Always blank on this path, whatever the metadata holds.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();

        Radio103526.resetTrackInfoScroll(radio);

        radio.showingTrackInfo = true;

        // Clearing the task here, after the pending item above, leaves no load recorded once the
        // dialog opens.
        Radio103526.clearTrackInfoTask(radio);
        radio.showDialog(2); // track info dialog
    }

    final Radio103526 radio;
    final AudioItem item;
}
