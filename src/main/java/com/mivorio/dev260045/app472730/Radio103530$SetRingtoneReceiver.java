/*
 * Receives the ringtone service's result broadcasts for the radio list activity, which registers
 * it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev260045.app472730;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio103530$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio103530 activity;

	public Radio103530$SetRingtoneReceiver(Radio103530 activity) {
		this.activity = activity;
	}

	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// The action tells apart the RINGTONE_SET success broadcast and the ERROR broadcast.
		boolean success = "com.mivorio.dev260045.app472730.SetRingtoneService.RINGTONE_SET".equals(action);

		boolean failure = "com.mivorio.dev260045.app472730.SetRingtoneService.ERROR".equals(action);
	}
}
