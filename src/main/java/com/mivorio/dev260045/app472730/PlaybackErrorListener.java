/*
 * Listens to playback of one audio item: stream info is passed to the activity's track info
 * update, and some errors keep their HTML description.
 */
package com.mivorio.dev260045.app472730;

final class PlaybackErrorListener implements PlaybackListener
{
    PlaybackErrorListener(Radio103522 activity, AudioItem item)
    {
        radio = activity;
        playbackItem = item;
    }

    @Override
    public void onStreamInfo(StreamInfo streamInfo)
    {
        // Pairs the info with the item captured at construction rather than with any item read
        // from the activity.
        radio.postTrackInfoUpdate(playbackItem, streamInfo);
    }

    @Override
    public void onError(String htmlDescription, int httpErrorCode)
    {
        String message = "onError: " + httpErrorCode + " for: " + htmlDescription;
        // Only codes -3 and -1 store the HTML description in lastBad7Html; other codes leave it
        // unchanged.
        switch (httpErrorCode)
        {
        case -3:
        case -1:
            radio.lastBad7Html = htmlDescription;
            break;
        }
    }

    final Radio103522 radio;
    final AudioItem playbackItem;
}
