/*
 * Closes dialog 3 and shows a long toast saying the track info could not be fetched. Both calls
 * belong on the UI thread.
 */
package com.mivorio.dev260045.app472730;

import android.widget.Toast;

final class ShowTrackInfoErrorTask103628 implements Runnable {

    public void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Radio103628 radio;

    ShowTrackInfoErrorTask103628(Radio103628 radio2) {
        super();
        radio = radio2;
    }
}
