/*
 * Ignores every broadcast it receives; onReceive takes no action, and the radio field it holds is
 * not read.
 */
package com.mivorio.dev260045.app472730;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio103534$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Radio103534 radio;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts need no handling here
	}
}
