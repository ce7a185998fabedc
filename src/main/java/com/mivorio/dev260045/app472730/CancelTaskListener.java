/*
 * When the dialog is cancelled, this cancels Radio103530's activeTask with interruption, clears
 * the task and pendingItem, and removes dialog 3. With no active task, it does nothing.
 */
package com.mivorio.dev260045.app472730;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {
    final Radio103530 radio;
	CancelTaskListener(Radio103530 radio) {
	    this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialoginterface) {
        if (this.radio.activeTask != null) {
            this.radio.activeTask.cancel(true);
            this.radio.activeTask = null;
            this.radio.pendingItem = null;
            this.radio.removeDialog(3);
        }
	}

}
