/*
 * Holds the activity it was built for and accepts ringtone broadcasts without acting on them.
 */
package com.mivorio.dev260045.app472730;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio103619$SetRingtoneReceiver extends BroadcastReceiver {

    final Radio103619 activity;
    
    public Radio103619$SetRingtoneReceiver(Radio103619 _activity) {
        activity = _activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Ringtone results need no handling in this activity.
    }

}
