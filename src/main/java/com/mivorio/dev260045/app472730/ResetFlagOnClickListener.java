package com.mivorio.dev260045.app472730;

import android.content.DialogInterface;

/**
 * Listener for dialog close button just resets the flag
 */
final class ResetFlagOnClickListener implements DialogInterface.OnClickListener {
 final Radio103649 radio;
 ResetFlagOnClickListener(Radio103649 _radio) {
  radio = _radio;
 }
 public final void onClick(DialogInterface dialog, int button) {
   // The flag is cleared for any button, because the button id is not checked.
   this.radio.showingTrackInfo = false;
 }
}
