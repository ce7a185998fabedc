package com.mivorio.dev260045.app472730;

/**
 * Shows the dialog with the station text first, then starts loading track info by file name, so
 * the dialog is already visible while metadata loads.
 */
final class PlayTrackTask implements Runnable
{
    PlayTrackTask(Radio103526 activity, AudioItem item, StreamInfo info)
    {
        radio = activity;
        playbackItem = item;
        audioStreamInfo = info;
    }

    @Override
    public void run()
    {
        radio.removeDialog(3); // track info progress dialog
        radio.setInfoStationText(playbackItem, audioStreamInfo);
        radio.displayAlbumArt();
        radio.showingTrackInfo = true;
        radio.showDialog(2); // track info dialog
        radio.loadTrackInfo(playbackItem.getFileName());
    }

    final Radio103526 radio;
    final AudioItem playbackItem;
    final StreamInfo audioStreamInfo;

}
