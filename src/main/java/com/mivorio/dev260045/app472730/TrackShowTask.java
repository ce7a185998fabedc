/*
 * Runnable that closes dialog 3, fills the activity's track-info fields from the item and its
 * StreamInfo through setStreamTrackInfo, and opens dialog 2.
 */
package com.mivorio.dev260045.app472730;

final class TrackShowTask
    implements Runnable
{

    final Radio103623 activity;
    final AudioItem item;
    final StreamInfo streamInfo;

    TrackShowTask(Radio103623 radio, AudioItem audioitem, StreamInfo streaminfo)
    {
        activity = radio;
        item = audioitem;
        streamInfo = streaminfo;
    }

    @Override
    public void run()
    {
        activity.removeDialog(3);
        activity.setStreamTrackInfo(item, streamInfo);
        // The scroll position is reset after the fields are filled so that the dialog opens at the
        // top.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        // The title is set only after dialog 2 is open.
        activity.setTrackTitle(item.getUri());
    }
}
