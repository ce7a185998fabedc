/*
 * Dialog button handler for Radio103542. It clears showingTrackInfo for any button, since which is
 * not read.
 */
package com.mivorio.dev260045.app472730;

import android.content.DialogInterface;

final class TrackInfoButtonListener1 implements DialogInterface.OnClickListener {
    final Radio103542 radio;

    TrackInfoButtonListener1(final Radio103542 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        radio.showingTrackInfo = false;
    }
}
