/*
 * Runnable that shows or hides the activity's current-time view on each run and then inverts
 * loadingPlaylist, so the next run does the opposite.
 */
package com.mivorio.dev260045.app472730;

final class BlinkTaskTwo
    implements Runnable
{

    final Radio103623 activity;

    BlinkTaskTwo(Radio103623 radio)
    {
        activity = radio;
    }

    @Override
    public void run()
    {
        // While the view is null nothing changes, including loadingPlaylist.
        if (activity.timeCurrentView != null)
        {
            // Toggles the time display so that it blinks.
            if (activity.loadingPlaylist)
            {
                // 0 is View.VISIBLE; the 4 below is View.INVISIBLE, which hides the view but keeps
                // its layout space.
                activity.timeCurrentView.setVisibility(0);
            } else
            {
                activity.timeCurrentView.setVisibility(4);
            }
            Radio103623 target = activity;
            boolean flag;
            if (!activity.loadingPlaylist)
            {
                flag = true;
            } else
            {
                flag = false;
            }
            target.loadingPlaylist = flag;
        }
    }
}
