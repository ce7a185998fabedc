/*
 * Clears showingTrackInfo whichever dialog button was pressed; the dialog itself is not touched
 * here.
 */
package com.mivorio.dev260045.app472730;

import android.content.DialogInterface;

final class DialogButtonListener implements DialogInterface.OnClickListener {
    final Radio103640 radio;

    DialogButtonListener(Radio103640 radio2) {
        this.radio = radio2;
    }

    public final void onClick(DialogInterface dialog, int which) {
        this.radio.showingTrackInfo = false;
    }
}
