/*
 * Connects a Radio103559 screen to the audio cache service. On connect it stores the service, sets
 * shouldRefresh and selects the screen's own cache file. On disconnect it clears shouldRefresh and
 * cancels any pending metadataTask.
 */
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
		radio.shouldRefresh = true;
		radio.audioCacheService.switchCache("Radio103559_cache.dat");
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		radio.shouldRefresh = false;
		if(radio.metadataTask != null) {
			// Passing true lets the task's thread be interrupted, and the field is then cleared.
			radio.metadataTask.cancel(true);
			radio.metadataTask = null;
		}
	}
}
