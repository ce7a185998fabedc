/*
 * When the watched dialog is cancelled on Radio103550, stops trackInfoTask with cancel(true),
 * clears it and pendingTrackItem, and removes dialog 3. If no task is set, nothing happens.
 */
package com.mivorio.dev260045.app472730;

import android.content.DialogInterface;

final class TrackInfoLoaderCancelListener2 implements DialogInterface.OnCancelListener {
    final Radio103550 radio;

    TrackInfoLoaderCancelListener2(final Radio103550 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            radio.trackInfoTask = null;
            radio.pendingTrackItem = null;
            radio.removeDialog(3);
        }
    }
}
