package com.mivorio.dev260045.app472730;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection5 implements ServiceConnection {

	final Radio103559 radio;

	CacheServiceConnection5(Radio103559 radio) {
		this.radio = radio;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		radio.pendingRefresh = true;
		// Selects this activity's cache file on every connect, including reconnects.
		radio.audioCacheService.switchCache("Radio103559_cache.dat");
		radio.getXmitVolume();
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		// Losing the cache service also stops the sync task through killSyncTask.
		radio.pendingRefresh = false;
		radio.killSyncTask();
		radio.getXmitVolume();
	}
}
