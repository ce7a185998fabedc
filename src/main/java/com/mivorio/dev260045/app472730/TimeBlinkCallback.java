package com.mivorio.dev260045.app472730;

import android.view.View;

/**
 * Flips the current-time view between visible and invisible each time it runs.
 */
final class TimeBlinkCallback implements Runnable
{
    TimeBlinkCallback(Radio103526 activity)
    {
        radio = activity;
    }

    @Override
    public void run()
    {
        if (radio.timeCurrentView != null)
        {
            if (radio.resumed)
            {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            }
            else
            {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            // resumed holds the blink phase: true shows the view now and the next run hides it;
            // nothing changes while the view is null.
            radio.resumed = !radio.resumed;
        }
    }

    final Radio103526 radio;
}
