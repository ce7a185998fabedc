/*
 * Clears Radio103611's showingTrackInfo on any button click, because the which argument is
 * ignored.
 */
package com.mivorio.dev260045.app472730;

import android.content.DialogInterface;

final class ClickFlagListenerA implements DialogInterface.OnClickListener {
    final Radio103611 radio;


    ClickFlagListenerA(Radio103611 radio) {
        this.radio = radio;
    }

    @Override
    public void onClick( DialogInterface dialog, int which ) {
        this.radio.showingTrackInfo = false;
    }
}
