/*
 * Receives ringtone service broadcasts for the list activity, keeping the activity passed to its
 * constructor. onReceive only compares the intent's action with the RINGTONE_SET and ERROR action
 * names.
 */
package com.mivorio.dev260045.app472730;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio103526$SetRingtoneReceiver extends BroadcastReceiver
{
    final Radio103526 activity;
    
    public Radio103526$SetRingtoneReceiver(final Radio103526 activity)
    {
        this.activity = activity;
    }
    
    @Override 
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if (!"com.mivorio.dev260045.app472730.SetRingtoneService.RINGTONE_SET".equals(action))
        {
            "com.mivorio.dev260045.app472730.SetRingtoneService.ERROR".equals(action);
        }
    }
}
