/*
 * Cancelling the dialog interrupts Radio103615's info task, nulls the task and the pending item,
 * and removes dialog 3. If no task is set, nothing happens.
 */
package com.mivorio.dev260045.app472730;

import android.content.DialogInterface;

final class CancelLoadListenerB implements DialogInterface.OnCancelListener {
    final Radio103615 radio;


    CancelLoadListenerB(Radio103615 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel( DialogInterface dialog ) {
        if ( this.radio.infoTask != null ) {
            this.radio.infoTask.cancel( true );
            this.radio.infoTask = null;
            this.radio.pendingTrackItem = null;
            this.radio.removeDialog( 3 );
        }
    }
}
