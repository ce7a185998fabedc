/*
 * Clears showingTrackInfo when the dialog is cancelled, such as by the back key, so the flag also
 * drops when no button is pressed.
 */
package com.mivorio.dev260045.app472730;

import android.content.DialogInterface;

final class DismissCancelListener2
    implements DialogInterface.OnCancelListener {
    final Radio103581 radio;

    DismissCancelListener2(Radio103581 activity) {
        radio = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
