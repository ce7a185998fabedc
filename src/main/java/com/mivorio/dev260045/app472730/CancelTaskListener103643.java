/*
 * Cancels the activity's running task when the dialog it listens to is cancelled. It clears
 * currentTask and pendingItem and removes dialog 3. If no task is set, nothing happens.
 */
package com.mivorio.dev260045.app472730;

import android.content.DialogInterface;

final class CancelTaskListener103643 implements DialogInterface.OnCancelListener
{
  final Radio103643 activity;

  CancelTaskListener103643(Radio103643 paramRadio103643)
  {
    activity = paramRadio103643;
  }

  @Override
  public final void onCancel(DialogInterface paramDialogInterface)
  {
    if (activity.currentTask != null)
    {
      activity.currentTask.cancel(true);
      activity.currentTask = null;
      activity.pendingItem = null;
      activity.removeDialog(3);
    }
  }
}
