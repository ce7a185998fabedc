/*
 * A broadcast receiver that holds a reference to the list activity and takes no action on any
 * intent it receives.
 */
package com.mivorio.dev260045.app472730;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio103522$AudioCacheServiceReceiver
		extends BroadcastReceiver {
	Radio103522 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
