/*
 * Runnable for Radio103594 that removes dialog 3 and shows a long toast saying the track info
 * could not be obtained.
 */
package com.mivorio.dev260045.app472730;

import android.widget.Toast;

final class NoTrackRunnable
    implements Runnable {
    final Radio103594 radio;

    NoTrackRunnable(Radio103594 activity) {
        radio = activity;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
