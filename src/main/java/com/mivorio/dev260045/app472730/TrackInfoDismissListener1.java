/*
 * Clears showingTrackInfo on Radio103542 when the track info dialog is cancelled, for example with
 * the back key.
 */
package com.mivorio.dev260045.app472730;

import android.content.DialogInterface;

final class TrackInfoDismissListener1 implements DialogInterface.OnCancelListener {
    final Radio103542 radio;

    TrackInfoDismissListener1(final Radio103542 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        radio.showingTrackInfo = false;
    }
}
