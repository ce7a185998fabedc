/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string, using
 * Radio103530 as the context.
 */
package com.mivorio.dev260045.app472730;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
	final Radio103530 radio;

	TrackInfoErrorRunnable(Radio103530 radio) {
		this.radio = radio;
	}

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
