/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts; both branches are empty,
 * so neither result changes the activity.
 */
package com.mivorio.dev260045.app472730;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio103581$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio103581 radio;

    public Radio103581$SetRingtoneReceiver(Radio103581 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev260045.app472730.SetRingtoneService.RINGTONE_SET".equals(action)) {
            ; // nothing to do
        } else if ("com.mivorio.dev260045.app472730.SetRingtoneService.ERROR".equals(action)) {
            ; // nothing to do
        }
    }
}
