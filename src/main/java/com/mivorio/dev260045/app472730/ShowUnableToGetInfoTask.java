/*
 * Runnable that closes dialog 3 and shows a toast saying the track info could not be obtained.
 */
package com.mivorio.dev260045.app472730;

import android.widget.Toast;

final class ShowUnableToGetInfoTask
    implements Runnable
{

    final Radio103619 activity;

    ShowUnableToGetInfoTask(Radio103619 radio)
    {
        activity = radio;
    }

    @Override
    public void run()
    {
        activity.removeDialog(3);
        // A duration of 1 is Toast.LENGTH_LONG.
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }
}
