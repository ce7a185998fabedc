/*
 * Receives broadcasts on behalf of the Radio103564 held in activity, but its onReceive takes no
 * action on any intent it gets.
 */
package com.mivorio.dev260045.app472730;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio103564$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio103564 activity;

    @Override
    public void onReceive(final Context context, final Intent intent) {
    }
}
