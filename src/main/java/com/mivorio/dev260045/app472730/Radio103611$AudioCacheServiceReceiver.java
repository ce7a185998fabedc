/*
 * Broadcast receiver whose onReceive only calls the static Radio103611.usesAudioCache query, which
 * returns false, so receiving a broadcast changes no state.
 */
package com.mivorio.dev260045.app472730;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio103611$AudioCacheServiceReceiver extends BroadcastReceiver 
{
    Radio103611 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio103611.usesAudioCache();
    }
}
