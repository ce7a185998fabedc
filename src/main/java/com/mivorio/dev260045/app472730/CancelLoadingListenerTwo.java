/*
 * When the dialog is cancelled, this stops the activity's running currentTask and forgets the
 * pending item. If currentTask is null, it does nothing.
 */
package com.mivorio.dev260045.app472730;

import android.content.DialogInterface;

final class CancelLoadingListenerTwo
    implements android.content.DialogInterface.OnCancelListener
{

    final Radio103623 activity;

    CancelLoadingListenerTwo(Radio103623 radio)
    {
        activity = radio;
    }

    @Override
    public void onCancel(DialogInterface dialoginterface)
    {
        if (activity.currentTask != null)
        {
            activity.currentTask.cancel(true);
            activity.currentTask = null;
            activity.pendingItem = null;
            // removeDialog drops the managed dialog, so the next showDialog(3) builds it anew
            // instead of reusing it.
            activity.removeDialog(3);
        }
    }
}
