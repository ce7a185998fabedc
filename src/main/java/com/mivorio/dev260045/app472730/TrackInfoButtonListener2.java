/*
 * Dialog button handler for Radio103550. It clears showingTrackInfo for any button, since which is
 * not read.
 */
package com.mivorio.dev260045.app472730;

import android.content.DialogInterface;

final class TrackInfoButtonListener2 implements DialogInterface.OnClickListener {
    final Radio103550 radio;

    TrackInfoButtonListener2(final Radio103550 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        radio.showingTrackInfo = false;
    }
}
