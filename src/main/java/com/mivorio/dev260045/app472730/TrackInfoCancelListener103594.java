package com.mivorio.dev260045.app472730;

import android.content.DialogInterface;

/**
 * Radio103594's TrackInfoCancelListener (several stations create a class of that name).
 */
final class TrackInfoCancelListener103594
    implements DialogInterface.OnCancelListener {
    final Radio103594 radio;

    TrackInfoCancelListener103594(Radio103594 activity) {
        radio = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
