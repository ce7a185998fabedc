/*
 * Clears the radio's showingTrackInfo flag when the dialog is cancelled rather than closed through
 * a button.
 */
package com.mivorio.dev260045.app472730;

import android.content.DialogInterface;

final class PlaybackDialogCancelListener103632 implements DialogInterface.OnCancelListener {
    final Radio103632 radio;

    PlaybackDialogCancelListener103632(Radio103632 radio2) {
        this.radio = radio2;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.radio.showingTrackInfo = false;
    }
}
