/*
 * When the watched dialog is cancelled on Radio103542, stops the running trackInfoLoader with
 * cancel(true), clears it and pendingItem, and removes dialog 3. If no loader is set, the cancel
 * does nothing.
 */
package com.mivorio.dev260045.app472730;

import android.content.DialogInterface;

final class TrackInfoLoaderCancelListener1 implements DialogInterface.OnCancelListener {
    final Radio103542 radio;

    TrackInfoLoaderCancelListener1(final Radio103542 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        if (radio.trackInfoLoader != null) {
            radio.trackInfoLoader.cancel(true);
            radio.trackInfoLoader = null;
            radio.pendingItem = null;
            radio.removeDialog(3);
        }
    }
}
