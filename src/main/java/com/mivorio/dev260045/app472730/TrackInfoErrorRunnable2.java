/*
 * Removes dialog 3 on Radio103559 and shows a long toast with the unable_to_get_track_info
 * message.
 */
package com.mivorio.dev260045.app472730;

import android.widget.Toast;

final class TrackInfoErrorRunnable2 implements Runnable {

	final Radio103559 radio;

	TrackInfoErrorRunnable2(Radio103559 radio) {
		this.radio = radio;
	}

	@Override
	public void run() {
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
