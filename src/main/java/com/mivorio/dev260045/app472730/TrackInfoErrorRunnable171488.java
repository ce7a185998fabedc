/*
 * Takes dialog 3 off the activity and shows a long toast saying the track info could not be got.
 */
package com.mivorio.dev260045.app472730;

import android.widget.Toast;

/**
 * Handler for load track info errors
 */
final class TrackInfoErrorRunnable171488 implements Runnable {
	final Radio171488 radio;
 TrackInfoErrorRunnable171488(Radio171488 _radio) {
  radio = _radio;
 }
 public final void run() {
   this.radio.removeDialog(3);
   Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
 }
}
