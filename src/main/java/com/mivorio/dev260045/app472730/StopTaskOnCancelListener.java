/*
 * On cancel of the dialog it listens to, it stops Radio103636's metadataLoader with interruption
 * allowed, then clears it and pendingItem and removes dialog 3. With no loader it does nothing.
 */
package com.mivorio.dev260045.app472730;

import android.content.DialogInterface;

final class StopTaskOnCancelListener implements DialogInterface.OnCancelListener {
    final Radio103636 radio;

    StopTaskOnCancelListener(Radio103636 radio2) {
        this.radio = radio2;
    }

    public final void onCancel(DialogInterface dialog) {
        if (this.radio.metadataLoader != null) {
            this.radio.metadataLoader.cancel(true);
            this.radio.metadataLoader = null;
            this.radio.pendingItem = null;
            this.radio.removeDialog(3);
        }
    }
}
