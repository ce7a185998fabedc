/*
 * Metadata listener for one AudioItem. When metadata arrives, it closes dialog 3, fills the
 * activity's track-info fields and opens dialog 2.
 */
package com.mivorio.dev260045.app472730;

final class TrackInfoCallbackTwo
    implements MetadataListener2
{

    final Radio103623 activity;
    final AudioItem item;

    TrackInfoCallbackTwo(Radio103623 radio, AudioItem audioitem)
    {
        activity = radio;
        item = audioitem;
    }

    @Override
    public void onMetadataLoaded(TrackInfo trackinfo)
    {
        activity.removeDialog(3);
        activity.pendingItem = null;
        activity.trackInfoTitle = item.getTitle();
        // A null TrackInfo still opens the dialog, with artist, album and year blank; the title
        // and description always come from the item.
        if (trackinfo != null)
        {
            activity.trackInfoArtist = trackinfo.getArtist();
            activity.trackInfoAlbum = trackinfo.getAlbum();
            activity.trackInfoYear = trackinfo.getYear();
        } else
        {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        // With currentTask cleared, CancelLoadingListenerTwo finds no task to cancel afterwards.
        activity.currentTask = null;
        activity.showDialog(2);
    }
}
