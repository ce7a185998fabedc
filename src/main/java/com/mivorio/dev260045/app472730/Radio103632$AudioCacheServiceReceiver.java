package com.mivorio.dev260045.app472730;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** BroadcastReceiver for audio cache intents.
 * The radio list does not react to them.
 */
public class Radio103632$AudioCacheServiceReceiver extends BroadcastReceiver {
    /** Owning activity. */
    Radio103632 radio;
    
    /**
     * Ignores every intent.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
    }
}
