/*
 * Resets Radio103640's track-info flag when its dialog is cancelled, for example by the back key;
 * a plain dismiss() does not call this listener.
 */
package com.mivorio.dev260045.app472730;

import android.content.DialogInterface;

final class DialogDismissListener103640 implements DialogInterface.OnCancelListener {
    final Radio103640 radio;

    DialogDismissListener103640(Radio103640 radio2) {
        this.radio = radio2;
    }

    /**
     * Cancelling the dialog clears showingTrackInfo.
     */
    public final void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
