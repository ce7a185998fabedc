/*
 * On cancel of the dialog it is attached to, a non-null infoTask is cancelled with cancel(true),
 * then infoTask and pendingItem are cleared and dialog 3 is removed. Without a task the call does
 * nothing.
 */
package com.mivorio.dev260045.app472730;

import android.content.DialogInterface;

/**
 * Cancels the running track info task when the loading dialog is cancelled.
 */
final class CancelTaskListener103647 implements DialogInterface.OnCancelListener
{
    final Radio103647 activity;

    CancelTaskListener103647(Radio103647 paramRadio103647)
    {
        activity = paramRadio103647;
    }

    @Override
    public final void onCancel(DialogInterface paramDialogInterface)
    {
        if (activity.infoTask != null)
        {
            activity.infoTask.cancel(true);
            activity.infoTask = null;
            activity.pendingItem = null;
            activity.removeDialog(3);
        }
    }
}
