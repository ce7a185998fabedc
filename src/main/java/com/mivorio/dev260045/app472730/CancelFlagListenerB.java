/*
 * Clears Radio103615's showingTrackInfo when the dialog this listener is attached to is cancelled.
 */
package com.mivorio.dev260045.app472730;

import android.content.DialogInterface;

final class CancelFlagListenerB implements DialogInterface.OnCancelListener {
    final Radio103615 radio;


    CancelFlagListenerB(Radio103615 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel( DialogInterface dialog ) {
        this.radio.showingTrackInfo = false;
    }
}
