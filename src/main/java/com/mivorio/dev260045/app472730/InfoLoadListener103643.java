/*
 * Takes the metadata loaded for one audio item and fills the activity's track info fields. It then
 * swaps loading dialog 3 for dialog 2.
 */
package com.mivorio.dev260045.app472730;

final class InfoLoadListener103643 implements MetadataListener2
{
  final Radio103643 activity;
  final AudioItem item;

  InfoLoadListener103643(Radio103643 paramRadio103643, AudioItem paramAudioItem)
  {
    activity = paramRadio103643;
    item = paramAudioItem;
  }

  @Override
  public final void onMetadataLoaded(TrackInfo info)
  {
      // Remove the loading dialog.
      activity.removeDialog(3);
      activity.pendingItem = null;
      activity.trackInfoTitle = item.getTitle();
      // A null info gives an empty artist, album and year, so no values are carried over from the
      // previous item.
      if (info != null)
      {
          activity.trackInfoArtist = info.getArtist();
          activity.trackInfoAlbum = info.getAlbum();
          activity.trackInfoYear = info.getYear();
      }
      else
      {
          activity.trackInfoArtist = "";
          activity.trackInfoAlbum = "";
          activity.trackInfoYear = "";
      }
      // The Shoutcast field is always blanked on this path.
      activity.trackInfoShoutcast = "";
      activity.trackInfoDescription = item.getDescription();

      // The stored scroll offset is reset so dialog 2 opens at the top.
      activity.trackInfoScrollY = 0;
      activity.showingTrackInfo = true;
      // Clearing currentTask means a later cancel of the loading dialog finds no task to cancel.
      activity.currentTask = null;
      // Show the track info dialog.
      activity.showDialog(2);
  }
}
