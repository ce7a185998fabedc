/*
 * Dialog button handler that clears the activity's showingTrackInfo flag, whichever button was
 * pressed.
 */
package com.mivorio.dev260045.app472730;

import android.content.DialogInterface;

final class DialogDismissListener
    implements DialogInterface.OnClickListener {
    final Radio103581 radio;

    DialogDismissListener(Radio103581 activity) {
        radio = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
