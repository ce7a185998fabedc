/*
 * Clears showingTrackInfo when the dialog it is attached to is cancelled, so the activity stops
 * treating that dialog as shown.
 */
package com.mivorio.dev260045.app472730;

import android.content.DialogInterface;

final class ResetFlagOnCancel implements DialogInterface.OnCancelListener {

    public void onCancel(DialogInterface dialoginterface) {
        radio.showingTrackInfo = false;
    }

    final Radio103628 radio;

    ResetFlagOnCancel(Radio103628 radio2) {
        super();
        radio = radio2;
    }
}
