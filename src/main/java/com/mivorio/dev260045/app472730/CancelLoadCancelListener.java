/*
 * Cancelling the progress dialog stops an in-flight track info load and clears its task, pending
 * item and dialog.
 */
package com.mivorio.dev260045.app472730;

import android.content.DialogInterface;

final class CancelLoadCancelListener implements DialogInterface.OnCancelListener
{
    CancelLoadCancelListener(Radio103522 activity)
    {
        radio = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        // With no load task there is nothing to undo, so the dialog is not removed here.
        if (radio.trackInfoLoadTask != null)
        {
            radio.trackInfoLoadTask.cancel(true);
            radio.trackInfoLoadTask = null;
            radio.pendingTrackInfoItem = null;
            radio.removeDialog(3); // track info progress dialog
        }
    }

    final Radio103522 radio;
}
