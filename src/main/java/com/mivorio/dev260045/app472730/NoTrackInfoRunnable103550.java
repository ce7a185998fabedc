/*
 * Removes dialog 3 on Radio103550 and shows a long toast with the unable_to_get_track_info
 * message.
 */
package com.mivorio.dev260045.app472730;

import android.widget.Toast;

final class NoTrackInfoRunnable103550 implements Runnable {
    final Radio103550 radio;

    NoTrackInfoRunnable103550(final Radio103550 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
