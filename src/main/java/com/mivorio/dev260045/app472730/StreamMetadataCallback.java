/*
 * Hands stream info for the captured item straight to the activity's track info display and keeps
 * the HTML description of some playback errors.
 */
package com.mivorio.dev260045.app472730;

final class StreamMetadataCallback implements PlaybackListener
{
    StreamMetadataCallback(Radio103526 activity, AudioItem item)
    {
        radio = activity;
        playbackItem = item;
    }

    @Override
    public void onStreamInfo(StreamInfo streamInfo)
    {
        Radio103526.showTrackInfo(radio, playbackItem, streamInfo);
    }

    @Override
    public void onError(String htmlDescription, int httpErrorCode)
    {
        String message = "onError: " + httpErrorCode + " for: " + htmlDescription;
        // Only codes -3 and -1 overwrite lastBadHtml; any other code keeps its previous value.
        switch (httpErrorCode)
        {
        case -3:
        case -1:
            radio.lastBadHtml = htmlDescription;
            break;
        }
    }

    final Radio103526 radio;
    final AudioItem playbackItem;
}
