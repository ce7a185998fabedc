/*
 * Clears showingTrackInfo when any button of the dialog it is attached to is clicked, whichever
 * button index arrives.
 */
package com.mivorio.dev260045.app472730;

import android.content.DialogInterface;

final class ResetFlagOnClick implements DialogInterface.OnClickListener {

    public void onClick(DialogInterface dialoginterface, int i) {
        radio.showingTrackInfo = false;
    }

    final Radio103628 radio;

    ResetFlagOnClick(Radio103628 radio2) {
        super();
        radio = radio2;
    }
}
