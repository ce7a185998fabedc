/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts for Radio103564. Its
 * onReceive reads the action but changes no activity state for either one.
 */
package com.mivorio.dev260045.app472730;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio103564$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio103564 activity;

    public Radio103564$SetRingtoneReceiver(final Radio103564 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();

        if (!"com.mivorio.dev260045.app472730.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev260045.app472730.SetRingtoneService.ERROR".equals(action);
        }
    }
}
