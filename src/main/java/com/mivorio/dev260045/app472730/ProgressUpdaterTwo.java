/*
 * Runnable that copies the audio service's playback position to the seek bar and the time text,
 * then re-posts itself one second later while playback continues. It does nothing without an audio
 * service. Without a seek bar, only the time text is updated and timeCurrentView carries the
 * re-post.
 */
package com.mivorio.dev260045.app472730;

final class ProgressUpdaterTwo
    implements Runnable
{

    final Radio103623 activity;

    ProgressUpdaterTwo(Radio103623 radio)
    {
        activity = radio;
    }

    @Override
    public void run()
    {
        if (activity.audioService != null)
        {
            if (activity.seekBar != null)
            {
                int j = activity.audioService.getPosition();
                // A position of -1 is passed to the seek bar unchanged but shown as 0:00.
                if (j != -1)
                {
                    activity.seekBar.setProgress(j);
                    activity.setTimeText(TimeFormat.format(j));
                } else
                {
                    activity.seekBar.setProgress(j);
                    activity.setTimeText("0:00");
                }
                // Once playback stops, no re-post happens, so restarting the updates needs a new
                // post of positionUpdater.
                if (activity.audioService.isPlaying())
                {
                    activity.seekBar.postDelayed(activity.positionUpdater, 1000L);
                    return;
                }
            } else
            {
                int i = activity.audioService.getPosition();
                if (i != -1)
                {
                    activity.setTimeText(TimeFormat.format(i));
                } else
                {
                    activity.setTimeText("0:00");
                }
                if (activity.audioService.isPlaying())
                {
                    // This branch requires timeCurrentView to be non-null.
                    activity.timeCurrentView.postDelayed(activity.positionUpdater, 1000L);
                    return;
                }
            }
        }
    }
}
