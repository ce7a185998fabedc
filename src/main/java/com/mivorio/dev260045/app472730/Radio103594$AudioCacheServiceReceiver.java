/*
 * Receives broadcasts on behalf of Radio103594 and, whatever the action, just calls the activity's
 * static isCacheEnabled check, which returns false.
 */
package com.mivorio.dev260045.app472730;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio103594$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio103594 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio103594.isCacheEnabled();
    }
}
