/*
 * Closes dialog 3 and shows the unable-to-get-track-info message as a long toast, duration 1 being
 * Toast.LENGTH_LONG.
 */
package com.mivorio.dev260045.app472730;

import android.widget.Toast;

final class UnableToGetTrackInfoToast103632 implements Runnable {
    final Radio103632 radio;

    UnableToGetTrackInfoToast103632(Radio103632 radio2) {
        this.radio = radio2;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, 1).show();
    }
}
