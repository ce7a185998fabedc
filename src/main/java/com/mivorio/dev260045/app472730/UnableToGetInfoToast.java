/*
 * Closes dialog 3 and shows a long toast saying track info could not be obtained; 1 is
 * Toast.LENGTH_LONG.
 */
package com.mivorio.dev260045.app472730;

import android.widget.Toast;

final class UnableToGetInfoToast
    implements Runnable {
    final Radio103581 radio;

    UnableToGetInfoToast(Radio103581 activity) {
        radio = activity;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, 1).show();
    }
}
