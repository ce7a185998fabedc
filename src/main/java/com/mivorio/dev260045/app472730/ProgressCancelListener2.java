/*
 * When the dialog is cancelled, this calls cancel(true) on the activity's infoTask, drops the task
 * and the pending item, and removes dialog 3. If there is no infoTask, it does nothing.
 */
package com.mivorio.dev260045.app472730;

import android.content.DialogInterface;

final class ProgressCancelListener2
    implements android.content.DialogInterface.OnCancelListener
{

    final Radio103619 activity;

    ProgressCancelListener2(Radio103619 radio)
    {
        activity = radio;
    }

    @Override
    public void onCancel(DialogInterface dialoginterface)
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
