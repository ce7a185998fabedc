/*
 * Handles the bind to the cache service for Radio103534. Connecting stores the service, sets bound
 * and calls switchCache with "Radio103534_cache.dat". Disconnecting clears bound and infoTask and
 * leaves cacheService as it was.
 */
package com.mivorio.dev260045.app472730;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt implements ServiceConnection {
	final Radio103534 radio;

	CacheServiceConnectionAlt(Radio103534 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
		this.radio.cacheService = ((AudioCacheService) ((ServiceBinder) ibinder).getService());
		this.radio.bound = true;
		this.radio.cacheService.switchCache("Radio103534_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname) {
		this.radio.bound = false;
		this.radio.infoTask = null;
	}
}
