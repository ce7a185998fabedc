package com.mivorio.dev260045.app472730;

import android.content.DialogInterface;

/**
 * Cancelling Radio103568's "getting track info" dialog stops the lookup and forgets its item.
 */
final class ProgressCancelListener implements DialogInterface.OnCancelListener {
  final Radio103568 radio;

  ProgressCancelListener(Radio103568 radio) {
    this.radio = radio;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    if (radio.infoTask != null) {
      radio.infoTask.cancel(true);
      radio.infoTask = null;
      radio.pendingItem = null;
      radio.removeDialog(3);
    }
  }
}
