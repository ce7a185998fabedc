package com.mivorio.dev260045.app472730;

import android.content.DialogInterface;

/**
 * Radio103594's TrackInfoOkListener (several stations create a class of that name).
 */
final class TrackInfoOkListener103594
    implements DialogInterface.OnClickListener {
    final Radio103594 radio;

    TrackInfoOkListener103594(Radio103594 activity) {
        radio = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
