/*
 * Broadcast receiver that keeps a plain field pointing at the owning activity; no constructor sets
 * it, so it must be assigned directly.
 */
package com.mivorio.dev260045.app472730;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio103640$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio103640 owner;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio103640 activity = this.owner;
    }
}
