package com.mivorio.dev260045.app472730;

import android.content.DialogInterface;

/**
 * Callback handler for indicating that the track info dialog has been cancelled.
 */
final class DismissCancelListener103647 implements DialogInterface.OnCancelListener
{
    final Radio103647 activity;

    DismissCancelListener103647(Radio103647 paramRadio103647)
    {
        activity = paramRadio103647;
    }

    @Override
    public final void onCancel(DialogInterface paramDialogInterface)
    {
        // A cancel clears the flag, the same way the button handler in DialogClickListener103647
        // does.
        activity.showingTrackInfo = false;
    }
}
