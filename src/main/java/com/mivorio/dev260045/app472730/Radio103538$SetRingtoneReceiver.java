/*
 * Registered by the radio activity between onStart and onStop for two ringtone service actions. It
 * reads only the action, and any other action falls through both checks.
 */
package com.mivorio.dev260045.app472730;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listens for both ringtone service outcomes, and neither branch changes the activity.
 */
public class Radio103538$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio103538 radio;

	public Radio103538$SetRingtoneReceiver(Radio103538 radio) {
		super();
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev260045.app472730.SetRingtoneService.RINGTONE_SET".equals(action)) {
		}
		else if ("com.mivorio.dev260045.app472730.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
