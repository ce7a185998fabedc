/*
 * Closes the activity's dialog 3 and shows a long toast saying that the track info could not be
 * fetched.
 */
package com.mivorio.dev260045.app472730;

import android.widget.Toast;

final class ClearTrackInfoRunnable implements Runnable {

	final Radio103564 radio;

	ClearTrackInfoRunnable(Radio103564 radio) {
		this.radio = radio;
	}

	@Override
	public void run() {
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
