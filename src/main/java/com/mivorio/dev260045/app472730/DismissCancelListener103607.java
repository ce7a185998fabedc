/*
 * Clears Radio103607's showingTrackInfo flag when the attached dialog is cancelled, doing on
 * cancel what DialogClickListener2 does on a click.
 */
package com.mivorio.dev260045.app472730;

import android.content.DialogInterface;

final class DismissCancelListener103607 implements DialogInterface.OnCancelListener {

    final Radio103607 activity;

    DismissCancelListener103607(final Radio103607 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        this.activity.showingTrackInfo = false;
    }
}
