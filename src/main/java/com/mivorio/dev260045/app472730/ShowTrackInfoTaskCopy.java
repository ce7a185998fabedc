package com.mivorio.dev260045.app472730;

/**
 * Shows the track info dialog with only the item's title and URL; every metadata field stays
 * empty.
 */
final class ShowTrackInfoTaskCopy implements Runnable
{
    ShowTrackInfoTaskCopy(Radio103526 activity, AudioItem item)
    {
        radio = activity;
        playbackItem = item;
    }

    @Override
    public void run()
    {
        radio.removeDialog(3); // track info progress dialog
        radio.clearTrackInfo();
        // Drops the pending load task before the fields are filled.
        radio.clearTrackInfoTask();
        radio.trackInfoTitle = playbackItem.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoUrl = playbackItem.getUrl();
        radio.displayAlbumArt();
        radio.showingTrackInfo = true;

        radio.showDialog(2); // track info dialog
    }

    final Radio103526 radio;
    final AudioItem playbackItem;

}
