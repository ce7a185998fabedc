package com.mivorio.dev260045.app472730;

import android.content.DialogInterface;

/**
 * Listener for dialog close button just resets the flag
 */
final class ResetFlagOnClickListener171488 implements DialogInterface.OnClickListener {
 final Radio171488 radio;
 ResetFlagOnClickListener171488(Radio171488 _radio) {
  radio = _radio;
 }
 public final void onClick(DialogInterface dialog, int button) {
   // The flag is cleared for any button, because the button id is not checked.
   this.radio.showingTrackInfo = false;
 }
}
