/*
 * Clears the radio's showingTrackInfo flag when the dialog is cancelled rather than closed through
 * a button.
 */
package com.mivorio.dev260045.app472730;

import android.content.DialogInterface;

final class PlaybackDialogCancelListener103636 implements DialogInterface.OnCancelListener {
    final Radio103636 radio;

    PlaybackDialogCancelListener103636(Radio103636 radio2) {
        this.radio = radio2;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.radio.showingTrackInfo = false;
    }
}
