/*
 * When the progress dialog is cancelled, cancels the pending task with interruption allowed,
 * clears the pending task and item, and removes dialog 3; it does nothing if no task is pending.
 */
package com.mivorio.dev260045.app472730;

import android.content.DialogInterface;

final class CancelTaskListener103581
    implements DialogInterface.OnCancelListener {
    final Radio103581 radio;

    CancelTaskListener103581(Radio103581 activity) {
        radio = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if(radio.pendingTask != null) {
            radio.pendingTask.cancel(true);
            radio.pendingTask = null;
            radio.pendingItem = null;
            radio.removeDialog(3);
        }
    }
}
