/*
 * Receiver that reacts to no broadcast: onReceive only copies the activity field into a local and
 * returns, so nothing changes.
 */
package com.mivorio.dev260045.app472730;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio103550$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Radio103550 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        final Radio103550 localActivity = activity;
    }
}
