/*
 * When the dialog is cancelled, stops Radio103611's running info task with interruption, clears
 * the task and pending item through static helpers, and removes dialog 3. With no task, cancelling
 * does nothing.
 */
package com.mivorio.dev260045.app472730;

import android.content.DialogInterface;

final class CancelLoadListenerA implements DialogInterface.OnCancelListener {
    final Radio103611 radio;


    CancelLoadListenerA(Radio103611 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel( DialogInterface dialog ) {
        if ( this.radio.infoTask != null ) {
            this.radio.infoTask.cancel( true );
            Radio103611.clearInfoTask( this.radio );
            Radio103611.clearPendingTrackInfoItem( this.radio );
            this.radio.removeDialog( 3 );
        }
    }
}
