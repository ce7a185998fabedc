package com.mivorio.dev260045.app472730;

/**
 * Shows the track info dialog with only the item's title and description; every metadata
 * field stays empty.
 */
final class IoErrorRunnable implements Runnable
{
    IoErrorRunnable(Radio103522 activity, AudioItem item)
    {
        radio = activity;
        playbackItem = item;
    }

    @Override
    public void run()
    {
        radio.removeDialog(3); // track info progress dialog
        radio.pendingTrackInfoItem = null;
        // Drops the pending load task before the fields are filled.
        radio.trackInfoLoadTask = null;
        radio.trackInfoTitle = playbackItem.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = playbackItem.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;

        radio.showDialog(2); // track info dialog
    }

    final Radio103522 radio;
    final AudioItem playbackItem;

}
