/*
 * Broadcast receiver for the ringtone-setting service, registered by the activity in onStart and
 * unregistered in onStop; it matches two actions, one for a ringtone being set and one for an
 * error.
 */
package com.mivorio.dev260045.app472730;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio103542$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio103542 activity;

    public Radio103542$SetRingtoneReceiver(Radio103542 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev260045.app472730.SetRingtoneService.RINGTONE_SET".equals(action)) {
        }
        else if ("com.mivorio.dev260045.app472730.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
