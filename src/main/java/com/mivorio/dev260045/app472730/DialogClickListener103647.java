package com.mivorio.dev260045.app472730;

import android.content.DialogInterface;

/**
 * Handler for when the user closes the track information dialog by a button click.
 */
final class DialogClickListener103647 implements DialogInterface.OnClickListener
{
    final Radio103647 activity;

    DialogClickListener103647(Radio103647 paramRadio103647)
    {
        activity = paramRadio103647;
    }

    /**
     * Invoked when the user closes the dialog by pressing its button.  This handler resets the
     * showingTrackInfo field to <code>false</code>.
     */
    @Override
    public final void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
        // The button index in paramInt is ignored, so every button has the same effect on the
        // flag. Cancels are handled by DismissCancelListener103647.
        activity.showingTrackInfo = false;
    }
}
