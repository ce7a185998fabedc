/*
 * Closes dialog 3 and reports the track info failure with a long toast built from the
 * unable_to_get_track_info string.
 */
package com.mivorio.dev260045.app472730;

import android.widget.Toast;

/**
 * Handler for load track info errors
 */
final class TrackInfoErrorRunnable4 implements Runnable {
	final Radio103649 radio;
 TrackInfoErrorRunnable4(Radio103649 _radio) {
  radio = _radio;
 }
 public final void run() {
   this.radio.removeDialog(3);
   Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
 }
}
