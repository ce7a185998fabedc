/*
 * Listens, for the Radio103594 activity, to the ringtone service's RINGTONE_SET and ERROR
 * broadcasts; onReceive only compares the action with those two names and changes no state or
 * view.
 */
package com.mivorio.dev260045.app472730;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio103594$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio103594 activity;

    public Radio103594$SetRingtoneReceiver(Radio103594 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.mivorio.dev260045.app472730.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev260045.app472730.SetRingtoneService.ERROR".equals(action);
        }
    }
}
