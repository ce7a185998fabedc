/*
 * Receiver registered by the list activity for SetRingtoneService's RINGTONE_SET and ERROR
 * actions; it tells the two apart by action string but takes no action for either.
 */
package com.mivorio.dev260045.app472730;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio103522$SetRingtoneReceiver
		extends BroadcastReceiver {
	final Radio103522 activity;

	public Radio103522$SetRingtoneReceiver(Radio103522 radio103522) {
		activity = radio103522;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev260045.app472730.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev260045.app472730.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
