/*
 * Clears Radio103611's showingTrackInfo when the dialog this listener is attached to is cancelled.
 */
package com.mivorio.dev260045.app472730;

import android.content.DialogInterface;

final class CancelFlagListenerA implements DialogInterface.OnCancelListener {
    final Radio103611 radio;


    CancelFlagListenerA(Radio103611 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel( DialogInterface dialog ) {
        this.radio.showingTrackInfo = false;
    }
}
