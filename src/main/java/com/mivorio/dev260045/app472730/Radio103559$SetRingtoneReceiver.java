/*
 * Listens for the ringtone service's set and error broadcasts on behalf of a Radio103559 activity,
 * which registers it in onStart and unregisters it in onStop; onReceive reads the action but
 * changes nothing for either result.
 */
package com.mivorio.dev260045.app472730;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio103559$SetRingtoneReceiver extends BroadcastReceiver {

    final Radio103559 activity;

    public Radio103559$SetRingtoneReceiver(Radio103559 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if(!"com.mivorio.dev260045.app472730.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev260045.app472730.SetRingtoneService.ERROR".equals(action);
        }
    }
}
