/*
 * Removes dialog 3 from Radio103615 and shows a long toast with unable_to_get_track_info. It does
 * not touch the pending item, task or info fields.
 */
package com.mivorio.dev260045.app472730;

import android.widget.Toast;

final class TrackInfoErrorToastB implements Runnable {
    final Radio103615 radio;


    TrackInfoErrorToastB(Radio103615 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Toast.makeText( this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
