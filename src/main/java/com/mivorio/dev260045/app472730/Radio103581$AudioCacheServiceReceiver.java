/*
 * Handles its broadcast only by calling the activity's static usesAudioCache check, whose false
 * result is discarded, so nothing on screen changes.
 */
package com.mivorio.dev260045.app472730;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio103581$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio103581 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio103581.usesAudioCache();
    }
}
