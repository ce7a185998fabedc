/*
 * Broadcast receiver type that keeps a package-visible reference to the radio list activity.
 */
package com.mivorio.dev260045.app472730;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio103542$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Radio103542 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
