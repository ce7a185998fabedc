package com.mivorio.dev260045.app472730;

/**
 * Shows the stream details from result for this item in the track info dialog.
 */
final class PlayTrackRunnable103647 implements Runnable
{
  final Radio103647 activity;
  final AudioItem this_;
  final StreamInfo result;

  PlayTrackRunnable103647(Radio103647 paramRadio103647, AudioItem paramAudioItem, StreamInfo paramStreamInfo)
  {
    activity = paramRadio103647;
    this_ = paramAudioItem;
    result = paramStreamInfo;
  }

  @Override
  public final void run()
  {
      // Remove the loading dialog.
      activity.removeDialog(3);

      // Set the track info values.
      activity.setTrackInfo(this_, result);

      // Refresh the track info.
      activity.updatePlaybackUi();

      // Show the track info dialog.
      activity.showingTrackInfo = true;
      activity.showDialog(2);

      // Ensure the cache database is up to date.
      activity.setTrackTitle(this_.getUri());
  }
}
