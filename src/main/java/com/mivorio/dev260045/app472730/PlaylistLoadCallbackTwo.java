/*
 * Playback listener bound to one AudioItem: stream info goes to the activity's showTrackInfo for
 * that item, and some errors record their string.
 */
package com.mivorio.dev260045.app472730;

final class PlaylistLoadCallbackTwo
    implements PlaybackListener
{

    final Radio103623 activity;
    final AudioItem item;

    PlaylistLoadCallbackTwo(Radio103623 radio, AudioItem audioitem)
    {
        activity = radio;
        item = audioitem;
    }

    @Override
    public void onStreamInfo(StreamInfo streaminfo)
    {
        activity.showTrackInfo(item, streaminfo);
    }

    @Override
    public void onError(String s, int i)
    {
        (new StringBuilder("onError: ")).append(i).append(" for: ").append(s).toString();
        // Only error codes -3 and -1 fall through to store s in lastBad7Html; any other code
        // returns without changing anything.
        switch (i)
        {
        default:
            return;

        case -3: 
        case -1: 
            break;
        }
        activity.lastBad7Html = s;
    }
}
