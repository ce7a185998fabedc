/*
 * Keeps the activity that registered it and, on each broadcast, tests the action against
 * SetRingtoneService's ringtone-set and error names; neither test changes any state or view.
 */
package com.mivorio.dev260045.app472730;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio103611$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio103611 activity;

    public Radio103611$SetRingtoneReceiver(Radio103611 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if (!"com.mivorio.dev260045.app472730.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev260045.app472730.SetRingtoneService.ERROR".equals(action);
        }
    }
}
