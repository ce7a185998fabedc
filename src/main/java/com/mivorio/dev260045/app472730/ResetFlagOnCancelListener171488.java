/*
 * Sets Radio171488's showingTrackInfo flag back to false when the dialog it listens to is
 * cancelled.
 */
package com.mivorio.dev260045.app472730;

import android.content.DialogInterface;

/**
 * Cancel listener that just resets the flag
 */
final class ResetFlagOnCancelListener171488 implements DialogInterface.OnCancelListener {
 final Radio171488 radio;
 ResetFlagOnCancelListener171488(Radio171488 _radio) {
  radio = _radio;
 }
 public final void onCancel(DialogInterface dialog) {
   // ResetFlagOnClickListener171488 clears this same field when a dialog button is clicked.
   this.radio.showingTrackInfo = false;
 }
}
