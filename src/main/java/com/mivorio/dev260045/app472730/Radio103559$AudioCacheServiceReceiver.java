/*
 * Receives broadcasts for a Radio103559 activity, but its onReceive ignores every intent it is
 * given, so no state changes.
 */
package com.mivorio.dev260045.app472730;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio103559$AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio103559 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts are not acted on.
    }
}
