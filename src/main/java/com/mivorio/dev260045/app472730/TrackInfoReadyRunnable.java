package com.mivorio.dev260045.app472730;

/**
 * Fills the track info fields from the item and its stream info, then shows the dialog.
 */
final class TrackInfoReadyRunnable implements Runnable
{
    TrackInfoReadyRunnable(Radio103526 activity, AudioItem item, StreamInfo info)
    {
        radio = activity;
        playbackItem = item;
        audioStreamInfo = info;
    }

    @Override
    public void run()
    {
        radio.removeDialog(3); // track info progress dialog
        Radio103526.applyMetadata(radio, playbackItem, audioStreamInfo);
        Radio103526.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2); // track info dialog
    }

    final Radio103526 radio;
    final AudioItem playbackItem;
    final StreamInfo audioStreamInfo;

}
