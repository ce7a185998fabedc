/*
 * Clears showingTrackInfo on Radio103550 when the track info dialog is cancelled, for example with
 * the back key.
 */
package com.mivorio.dev260045.app472730;

import android.content.DialogInterface;

final class TrackInfoDismissListener2 implements DialogInterface.OnCancelListener {
    final Radio103550 radio;

    TrackInfoDismissListener2(final Radio103550 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        radio.showingTrackInfo = false;
    }
}
