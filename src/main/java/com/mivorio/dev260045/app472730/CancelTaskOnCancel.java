package com.mivorio.dev260045.app472730;

import android.content.DialogInterface;

final class CancelTaskOnCancel implements DialogInterface.OnCancelListener {

    /**
     * Does nothing when no loader is pending. Otherwise it cancels the loader, clears it and the
     * pending item, and closes dialog 3.
     */
    public void onCancel(DialogInterface dialoginterface) {
        if(radio.pendingLoader != null) {
            radio.pendingLoader.cancel(true);
            radio.pendingLoader = null;
            radio.pendingItem = null;
            radio.removeDialog(3);
        }
    }

    final Radio103628 radio;

    CancelTaskOnCancel(Radio103628 radio2) {
        super();
        radio = radio2;
    }
}
