/*
 * Cancel listener for Radio103594's dialog 3 that stops the running track-info task and clears its
 * pending state.
 */
package com.mivorio.dev260045.app472730;

import android.content.DialogInterface;

final class LoadCancelListener
    implements DialogInterface.OnCancelListener {
    final Radio103594 radio;

    LoadCancelListener(Radio103594 activity) {
        radio = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no running task, cancelling does nothing.
        if(radio.trackInfoTask != null) {
            // cancel(true) may interrupt a task already running. The two clears then drop the task
            // and item references before the dialog is removed.
            radio.trackInfoTask.cancel(true);
            Radio103594.clearTrackInfoTask(radio);
            Radio103594.clearGettingTrackInfoItem(radio);
            radio.removeDialog(3);
        }
    }
}
