/*
 * Refreshes the elapsed-time text, and the seek bar progress when a seek bar exists, from the
 * audio service's position. While the service is still playing it re-posts itself one second later
 * on the same view. Once playback stops the chain ends, so updates resume only when it is posted
 * again.
 */
package com.mivorio.dev260045.app472730;

final class ProgressUpdater implements Runnable
{
    ProgressUpdater(Radio103526 activity)
    {
        radio = activity;
    }

    @Override
    public void run()
    {
        if (radio.audioService != null)
        {
            if (radio.seekBar != null)
            {
                int position = radio.audioService.getPosition();
                // -1 marks an unknown position; it still goes to the seek bar, but the text falls
                // back to 0:00.
                if (position != -1)
                {
                    radio.seekBar.setProgress(position);

                    String positionText = Radio103526.formatTime(position);
                    Radio103526.showTimeText(radio, positionText);
                }
                else
                {
                    radio.seekBar.setProgress(position);

                    Radio103526.showTimeText(radio, "0:00");
                }

                if (radio.audioService.isPlaying())
                {
                    radio.seekBar.postDelayed(radio.progressUpdater, 1000);
                }
            }
            else
            {
                // Without a seek bar the time view carries the repeat instead.
                int position = radio.audioService.getPosition();
                if (position != -1)
                {
                    String positionText = Radio103526.formatTime(position);
                    Radio103526.showTimeText(radio, positionText);
                }
                else
                {
                    Radio103526.showTimeText(radio, "0:00");
                }

                if (radio.audioService.isPlaying())
                {
                    radio.timeCurrentView.postDelayed(radio.progressUpdater, 1000);
                }
            }
        }
    }

    final Radio103526 radio;
}
