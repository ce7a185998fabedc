/*
 * Clears Radio103615's showingTrackInfo for any dialog button, because which is never read.
 */
package com.mivorio.dev260045.app472730;

import android.content.DialogInterface;

final class ClickFlagListenerB implements DialogInterface.OnClickListener {
    final Radio103615 radio;


    ClickFlagListenerB(Radio103615 radio) {
        this.radio = radio;
    }

    @Override
    public void onClick( DialogInterface dialog, int which ) {
        this.radio.showingTrackInfo = false;
    }
}
