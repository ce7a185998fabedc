/*
 * Broadcast receiver that holds the radio list activity in a package-visible field and reads it
 * whenever a broadcast arrives.
 */
package com.mivorio.dev260045.app472730;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio103530$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio103530 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Radio103530 radio = this.activity;
	}
}
