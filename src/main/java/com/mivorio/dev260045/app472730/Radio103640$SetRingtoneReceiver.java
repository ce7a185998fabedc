/*
 * Receiver that the activity registers in onStart for the ringtone service's set and error
 * broadcasts; it holds the activity passed to its constructor.
 */
package com.mivorio.dev260045.app472730;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This class receives broadcast intents from
 * SetRingtoneService.
 */
public class Radio103640$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio103640 owner;

    public Radio103640$SetRingtoneReceiver(Radio103640 owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        final String action = intent.getAction();
        // Tells the two registered actions apart; any other action falls through both checks.
        if ("com.mivorio.dev260045.app472730.SetRingtoneService.RINGTONE_SET".equals(action)) {

        } else if ("com.mivorio.dev260045.app472730.SetRingtoneService.ERROR".equals(action)) {

        }
    }
}
