package com.mivorio.dev260045.app472730;

import android.content.DialogInterface;

/**
 * OK on Radio103568's track-info dialog: the dialog is no longer shown.
 */
final class DialogOkListener implements DialogInterface.OnClickListener {
  final Radio103568 radio;

  DialogOkListener(Radio103568 radio) {
    this.radio = radio;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    radio.showingTrackInfo = false;
  }
}
