/*
 * Receives a broadcast and, for any intent, calls Radio103643.usesAudioCache and does nothing with
 * its result.
 */
package com.mivorio.dev260045.app472730;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio103643$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio103643 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Radio103643.usesAudioCache();
	}

}
