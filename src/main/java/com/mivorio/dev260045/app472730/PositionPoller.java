/*
 * Copies the bound service's position onto Radio103522's seek bar and time label, showing "0:00"
 * for -1. While the service plays, it posts radio.positionUpdater on timeCurrentView to run a
 * second later. Without a service it does nothing.
 */
package com.mivorio.dev260045.app472730;

final class PositionPoller implements Runnable
{
    PositionPoller(Radio103522 activity)
    {
        radio = activity;
    }

    @Override
    public void run()
    {
        if (radio.audioService != null)
        {
            int position = radio.audioService.getPosition();
            if (radio.seekBar != null)
            {
                radio.seekBar.setProgress(position);
            }
            radio.setTimeText(position != -1 ? TimeFormat.format(position) : "0:00");
            if (radio.audioService.isPlaying() && radio.timeCurrentView != null)
            {
                radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000);
            }
        }
    }

    final Radio103522 radio;
}
