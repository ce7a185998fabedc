/*
 * Clears the radio's showingTrackInfo flag on any button click; the dialog and the button index
 * are ignored.
 */
package com.mivorio.dev260045.app472730;

import android.content.DialogInterface;

final class DialogClickListener103632 implements DialogInterface.OnClickListener {
    final Radio103632 radio;

    DialogClickListener103632(Radio103632 radio2) {
        this.radio = radio2;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.radio.showingTrackInfo = false;
    }
}
