package com.mivorio.dev260045.app472730;

/**
 * Shows the track info dialog with only the item's title and description; every metadata field
 * stays empty.
 */
final class AssetErrorRunnable implements Runnable
{
    AssetErrorRunnable(Radio103526 activity, AudioItem item)
    {
        radio = activity;
        playbackItem = item;
    }

    @Override
    public void run()
    {
        radio.removeDialog(3); // track info progress dialog
        Radio103526.clearPendingTrackItem(radio);
        // Drops the pending load task before the fields are filled.
        Radio103526.clearTrackInfoTask(radio);
        radio.trackInfoTitle = playbackItem.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = playbackItem.getDescription();
        Radio103526.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;

        radio.showDialog(2); // track info dialog
    }

    final Radio103526 radio;
    final AudioItem playbackItem;

}
