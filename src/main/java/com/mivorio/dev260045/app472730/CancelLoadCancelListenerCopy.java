/*
 * Cancelling the progress dialog interrupts the running track info task and resets its task and
 * pending item.
 */
package com.mivorio.dev260045.app472730;

import android.content.DialogInterface;

final class CancelLoadCancelListenerCopy implements DialogInterface.OnCancelListener
{
    CancelLoadCancelListenerCopy(Radio103526 activity)
    {
        radio = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        // Without a running task the call does nothing, so the dialog is not removed here.
        if (radio.trackInfoTask != null)
        {
            radio.trackInfoTask.cancel(true);
            Radio103526.clearTrackInfoTask(radio);
            Radio103526.clearPendingTrackItem(radio);
            radio.removeDialog(3); // track info progress dialog
        }
    }

    final Radio103526 radio;
}
