/*
 * Reads the position from the activity's audio service and shows it as time text, and also on the
 * seek bar when one exists. Nothing happens without a service. While the service reports playing,
 * progressTicker is posted again after 1000 ms on the view in use, so updates continue until
 * playback stops.
 */
package com.mivorio.dev260045.app472730;

/**
 * Updates the progress bar and the time text; reposts itself every second while a stream is playing.
 */
final class ProgressUpdateRunnable103647 implements Runnable
{
  final Radio103647 activity;

  ProgressUpdateRunnable103647(Radio103647 paramRadio103647)
  {
    activity = paramRadio103647;
  }

  @Override
  public final void run()
  {
      if (activity.audioService != null)
      {
          if (activity.seekBar != null)
          {
              final int songPosition = activity.audioService.getPosition();
              // A position of -1 shows "0:00", but the seek bar still receives -1 as its progress.
              if (songPosition != -1)
              {
                  activity.seekBar.setProgress(songPosition);
                  activity.setTimeText(TimeFormat.format(songPosition));
              }
              else
              {
                  activity.seekBar.setProgress(songPosition);
                  activity.setTimeText("0:00");
              }

              // When the service is not playing, nothing is reposted and the update cycle ends
              // here.
              if (activity.audioService.isPlaying())
              {
                  activity.seekBar.postDelayed(activity.progressTicker, 1000);
              }
          }
          else
          {
              // Without a seek bar, the repost uses timeCurrent, so timeCurrent must be non-null
              // while playing.
              final int songPosition = activity.audioService.getPosition();
              if (songPosition != -1)
              {
                  activity.setTimeText(TimeFormat.format(songPosition));
              }
              else
              {
                  activity.setTimeText("0:00");
              }

              if (activity.audioService.isPlaying())
              {
                  activity.timeCurrent.postDelayed(activity.progressTicker, 1000);
              }
          }
      }
  }
}
