package com.mivorio.dev260045.app472730;

import android.content.DialogInterface;

/**
 * Cancelling Radio103568's track-info dialog: the dialog is no longer shown.
 */
final class DialogCancelListener103568 implements DialogInterface.OnCancelListener {
  final Radio103568 radio;

  DialogCancelListener103568(Radio103568 radio) {
    this.radio = radio;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    radio.showingTrackInfo = false;
  }
}
