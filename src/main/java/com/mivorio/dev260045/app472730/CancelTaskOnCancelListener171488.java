/*
 * Cancel handler of a Radio171488 dialog: a pending task is cancelled with interruption, the
 * station's player and track views are reset, then dialog 3 is removed.
 */
package com.mivorio.dev260045.app472730;

import android.content.DialogInterface;

/**
 * Dialog cancel listener cancels pending operations and resets the player controls
 */
final class CancelTaskOnCancelListener171488 implements DialogInterface.OnCancelListener {

 final Radio171488 radio;
 CancelTaskOnCancelListener171488(Radio171488 _radio) {
  radio = _radio;
 }
 public final void onCancel(DialogInterface dialog) {
   // With no pending task, cancelling changes nothing here and dialog 3 is left for the activity.
   if (this.radio.pendingTask != null) {
     this.radio.pendingTask.cancel(true);
     Radio171488.resetPlayerUi(radio);
     Radio171488.resetTrackInfo(radio);
     this.radio.removeDialog(3);
   }
 }
}
