/*
 * On cancel of the dialog it listens to, it stops Radio103640's infoTask with interruption
 * allowed, then clears it and pendingItem and removes dialog 3. With no task it does nothing.
 */
package com.mivorio.dev260045.app472730;

import android.content.DialogInterface;

final class CancelLoadingListener2 implements DialogInterface.OnCancelListener {
    final Radio103640 radio;

    CancelLoadingListener2(Radio103640 radio2) {
        this.radio = radio2;
    }

    public final void onCancel(DialogInterface dialog) {
        if (this.radio.infoTask != null) {
            this.radio.infoTask.cancel(true);
            this.radio.infoTask = null;
            this.radio.pendingItem = null;
            this.radio.removeDialog(3);
        }
    }
}
