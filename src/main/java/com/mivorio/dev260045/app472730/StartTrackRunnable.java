package com.mivorio.dev260045.app472730;

/**
 * Shows the track info dialog once the track has been loaded.
 */
final class StartTrackRunnable implements Runnable {
 final Radio103649 radio;
 final StreamInfo callback;
 final AudioItem item;

 StartTrackRunnable(Radio103649 radio, AudioItem track, StreamInfo handler) {
   this.radio = radio;
   this.item = track;
   this.callback = handler;
 }

 /**
  * Track info is applied and the controls refreshed before dialog 2 is shown, so the dialog opens
  * with this track's data.
  */
 public final void run() {
   // replace the progress dialog with the track info dialog
   this.radio.removeDialog(3);
   Radio103649.onTrackInfoLoaded(radio, this.item, this.callback);
   Radio103649.refreshControls(this.radio);
   // The reset listeners clear this flag again when the dialog is cancelled or a button is
   // clicked.
   this.radio.showingTrackInfo = true;
   this.radio.showDialog(2);
   Radio103649.setTrackTitle(radio, this.item.getUri());
 }
}
