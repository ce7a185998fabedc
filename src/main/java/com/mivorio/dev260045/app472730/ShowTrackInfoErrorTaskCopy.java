/*
 * Closes the track info progress dialog first, then shows a long toast saying track info could not
 * be fetched.
 */
package com.mivorio.dev260045.app472730;

import android.widget.Toast;

final class ShowTrackInfoErrorTaskCopy implements Runnable
{
    ShowTrackInfoErrorTaskCopy(Radio103526 activity)
    {
        radio = activity;
    }

    @Override
    public void run()
    {
        radio.removeDialog(3); // track info progress dialog

        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Radio103526 radio;
}
