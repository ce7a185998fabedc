package com.mivorio.dev260045.app472730;

/**
 * Fills the track info fields from the item and its stream info, then shows the dialog.
 */
final class PostTrackInfoRunnable implements Runnable
{
    PostTrackInfoRunnable(Radio103522 activity, AudioItem item, StreamInfo info)
    {
        radio = activity;
        playbackItem = item;
        audioStreamInfo = info;
    }

    @Override
    public void run()
    {
        radio.removeDialog(3); // track info progress dialog
        radio.fillTrackInfo(playbackItem, audioStreamInfo);
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2); // track info dialog
    }

    final Radio103522 radio;
    final AudioItem playbackItem;
    final StreamInfo audioStreamInfo;
}
