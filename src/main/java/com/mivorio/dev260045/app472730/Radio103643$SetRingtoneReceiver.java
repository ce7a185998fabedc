/*
 * Keeps the activity given at construction. For each broadcast it reads the action, compares it
 * with the ringtone-set and error action strings, and returns without changing the activity.
 */
package com.mivorio.dev260045.app472730;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio103643$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio103643 activity;
	
    public Radio103643$SetRingtoneReceiver(final Radio103643 activity) {
    	this.activity = activity;
	}

	@Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        if (!"com.mivorio.dev260045.app472730.SetRingtoneService.RINGTONE_SET".equals(action)) {
        	"com.mivorio.dev260045.app472730.SetRingtoneService.ERROR".equals(action);
        }
    }    	
}
