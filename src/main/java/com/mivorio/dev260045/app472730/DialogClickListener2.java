/*
 * Clears Radio103607's showingTrackInfo flag when the attached dialog reports a click, whichever
 * button index was pressed.
 */
package com.mivorio.dev260045.app472730;

import android.content.DialogInterface;

final class DialogClickListener2 implements DialogInterface.OnClickListener {

    final Radio103607 activity;

    DialogClickListener2(final Radio103607 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        this.activity.showingTrackInfo = false;
    }
}
