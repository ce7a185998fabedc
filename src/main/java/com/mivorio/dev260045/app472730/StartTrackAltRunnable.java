package com.mivorio.dev260045.app472730;

/**
 * Shows the track info dialog once the track has been loaded.
 */
final class StartTrackAltRunnable implements Runnable {
	 final Radio171488 radio;
	 final AudioItem item;
	 final StreamInfo callback;
 StartTrackAltRunnable(Radio171488 _radio, AudioItem _item, StreamInfo _callback) {
	 radio = _radio;
	 item = _item;
	 callback = _callback;
 }
 /**
  * Track info is applied and the controls refreshed before dialog 2 is shown, so the dialog opens
  * with this track's data.
  */
 public final void run() {
   // replace the progress dialog with the track info dialog
   radio.removeDialog(3);
   Radio171488.onTrackInfoLoaded(radio, item, callback);
   Radio171488.refreshControls(radio);
   // The reset listeners clear this flag again when the dialog is closed.
   radio.showingTrackInfo = true;
   radio.showDialog(2);
   Radio171488.setTrackTitle(radio, item.getUri());
 }
}
