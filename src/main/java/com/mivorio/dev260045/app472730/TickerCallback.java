/*
 * Runnable that shows or hides the activity's current-time view on each run, then inverts
 * unusedFlag so that the next run does the opposite.
 */
package com.mivorio.dev260045.app472730;

final class TickerCallback
    implements Runnable
{

    final Radio103619 activity;

    TickerCallback(Radio103619 radio)
    {
        activity = radio;
    }

    @Override
    public void run()
    {
        if (activity.currentTimeView != null)
        {
            // Toggles the time display so that it blinks.
            if (activity.unusedFlag)
            {
                // 0 is View.VISIBLE and the 4 below is View.INVISIBLE; while currentTimeView is
                // null, unusedFlag is not flipped either.
                activity.currentTimeView.setVisibility(0);
            } else
            {
                activity.currentTimeView.setVisibility(4);
            }
            Radio103619 target = activity;
            boolean flag;
            if (!activity.unusedFlag)
            {
                flag = true;
            } else
            {
                flag = false;
            }
            target.unusedFlag = flag;
        }
    }
}
