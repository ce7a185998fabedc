/*
 * When the attached dialog is cancelled while Radio103607 holds an info task, cancels that task,
 * runs the activity's cancel-loading and clear helpers, and removes dialog 3.
 */
package com.mivorio.dev260045.app472730;

import android.content.DialogInterface;

final class CancelTaskListener3 implements DialogInterface.OnCancelListener {

    final Radio103607 activity;

    CancelTaskListener3(final Radio103607 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        // With no task stored, cancelling the dialog does nothing, and dialog 3 is not removed by
        // this listener.
        if (this.activity.infoTask != null) {
            this.activity.infoTask.cancel(true);
            Radio103607.cancelInfoLoading(this.activity);
            Radio103607.clearTrackInfo(this.activity);
            this.activity.removeDialog(3);
        }
    }
}
