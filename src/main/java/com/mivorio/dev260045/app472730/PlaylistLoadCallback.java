/*
 * Playback listener bound to one AudioItem: stream info goes to the activity's loadTrackInfo for
 * that item, and some errors record their string.
 */
package com.mivorio.dev260045.app472730;

final class PlaylistLoadCallback
    implements PlaybackListener
{

    final Radio103619 activity;
    final AudioItem item;

    PlaylistLoadCallback(Radio103619 radio, AudioItem audioitem)
    {
        activity = radio;
        item = audioitem;
    }

    @Override
    public void onStreamInfo(StreamInfo streaminfo)
    {
        activity.loadTrackInfo(item, streaminfo);
    }

    @Override
    public void onError(String s, int i)
    {
        (new StringBuilder("onError: ")).append(i).append(" for: ").append(s).toString();
        // Only error codes -3 and -1 reach the assignment below, which stores s in lastHtml; any
        // other code returns at once.
        switch (i)
        {
        default:
            return;

        case -3: 
        case -1: 
            break;
        }
        activity.lastHtml = s;
    }
}
