package com.mivorio.dev260045.app472730;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for cache service broadcasts. It takes no action.
 */
public class Radio103619$AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio103619 activity;
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Cache broadcasts need no handling in this activity.
    }

}
