/*
 * On cancel of the dialog, stops the running track-info task with interruption allowed, clears
 * currentTask and pendingItem and removes dialog 3. With no task running it does nothing, so
 * dialog 3 is then left in place.
 */
package com.mivorio.dev260045.app472730;

import android.content.DialogInterface;

final class CancelTaskDialogListener implements DialogInterface.OnCancelListener {
    final Radio103632 radio;

    CancelTaskDialogListener(Radio103632 radio2) {
        this.radio = radio2;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if (this.radio.currentTask != null) {
            this.radio.currentTask.cancel(true);
            this.radio.currentTask = null;
            this.radio.pendingItem = null;
            this.radio.removeDialog(3);
        }
    }
}
