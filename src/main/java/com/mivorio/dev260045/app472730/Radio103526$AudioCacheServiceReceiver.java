/*
 * Broadcast receiver tied to the list activity; each broadcast it receives triggers the activity's
 * static supportsDownloads check, which returns false.
 */
package com.mivorio.dev260045.app472730;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio103526$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Radio103526 activity;
    
    @Override 
    public void onReceive(Context context, Intent intent)
    {
        Radio103526.supportsDownloads();
    }
}
