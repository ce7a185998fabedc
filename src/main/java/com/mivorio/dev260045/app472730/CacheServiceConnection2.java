/*
 * Handles the bind to the cache service for Radio103530. On connect it stores the service, sets
 * pendingBind and calls switchCache with "Radio103530_cache.dat". On disconnect it clears
 * pendingBind and metadataTask but keeps the service reference.
 */
package com.mivorio.dev260045.app472730;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection {
	final Radio103530 radio;

	CacheServiceConnection2(Radio103530 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
		this.radio.audioCacheService = ((AudioCacheService) ((ServiceBinder) ibinder).getService());
		this.radio.pendingBind = true;
		this.radio.audioCacheService.switchCache("Radio103530_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname) {
		this.radio.pendingBind = false;
		this.radio.metadataTask = null;
	}
}
