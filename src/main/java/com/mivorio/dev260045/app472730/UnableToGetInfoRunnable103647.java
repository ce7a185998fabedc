package com.mivorio.dev260045.app472730;

import android.widget.Toast;

/**
 * Removes the loading dialog and shows a toast saying that the track info could not be loaded.
 */
final class UnableToGetInfoRunnable103647 implements Runnable
{
    final Radio103647 activity;

    UnableToGetInfoRunnable103647(Radio103647 paramRadio103647)
    {
        activity = paramRadio103647;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        // The toast uses a fixed string resource. No detail from the failed load reaches the user.
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
