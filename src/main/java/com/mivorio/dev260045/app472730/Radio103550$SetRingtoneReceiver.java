/*
 * Listens for the ringtone service's success and error broadcasts. Both branches are empty, so
 * neither outcome changes the activity, and the activity reference from the constructor is kept
 * but not read.
 */
package com.mivorio.dev260045.app472730;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio103550$SetRingtoneReceiver extends BroadcastReceiver
{
    final Radio103550 activity;

    public Radio103550$SetRingtoneReceiver(Radio103550 target)
    {
        activity = target;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        final String action = intent.getAction();

        if ("com.mivorio.dev260045.app472730.SetRingtoneService.RINGTONE_SET".equals(action))
        {
        }
        else if ("com.mivorio.dev260045.app472730.SetRingtoneService.ERROR".equals(action))
        {
        }
    }
}
