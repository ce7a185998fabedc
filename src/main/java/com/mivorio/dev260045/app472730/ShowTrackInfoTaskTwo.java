/*
 * Runnable that closes dialog 3, clears pendingItem and currentTask, fills the activity's
 * track-info fields from the given item alone, and opens dialog 2.
 */
package com.mivorio.dev260045.app472730;

final class ShowTrackInfoTaskTwo
    implements Runnable
{

    final Radio103623 activity;
    final AudioItem item;

    ShowTrackInfoTaskTwo(Radio103623 radio, AudioItem audioitem)
    {
        activity = radio;
        item = audioitem;
    }

    @Override
    public void run()
    {
        activity.removeDialog(3);
        activity.pendingItem = null;
        activity.currentTask = null;
        activity.trackInfoTitle = item.getTitle();
        // Artist, album, year and shoutcast are blanked so nothing from a previous item remains.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        // Resets the scroll position so the dialog opens at the top.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
