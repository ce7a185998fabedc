/*
 * Swaps loading dialog 3 for dialog 2 for one item, using only its title and description. All
 * other fields are blank.
 */
package com.mivorio.dev260045.app472730;

final class TrackLoadRunnable103643 implements Runnable
{
  final Radio103643 activity;
  final AudioItem this_;

  TrackLoadRunnable103643(Radio103643 paramRadio103643, AudioItem paramAudioItem)
  {
    activity = paramRadio103643;
    this_ = paramAudioItem;
  }

  @Override
  public final void run()
  {
    activity.removeDialog(3);
    // Both are cleared, so a later cancel of the dialog finds no task to cancel.
    activity.pendingItem = null;
    activity.currentTask = null;
    activity.trackInfoTitle = this_.getTitle();
    activity.trackInfoArtist = "";
    activity.trackInfoAlbum = "";
    activity.trackInfoYear = "";
    activity.trackInfoShoutcast = "";
    activity.trackInfoDescription = this_.getDescription();

    // Reset to 0 so the dialog opens at the top.
    activity.trackInfoScrollY = 0;
    activity.showingTrackInfo = true;
    activity.showDialog(2);
  }
}
