/*
 * Connects a Radio103564 screen to the audio cache service. On connect it stores the service, sets
 * audioCacheBound and switches the service to that screen's own cache file. On disconnect it
 * clears the flag and cancels any running backgroundTask.
 */
package com.mivorio.dev260045.app472730;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheServiceConnection implements ServiceConnection {

	final Radio103564 radio;

	AudioCacheServiceConnection(Radio103564 radio) {
		this.radio = radio;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		radio.audioCacheBound = true;
		// The switch goes through radio.audioCacheService, so it must follow the assignment above.
		radio.audioCacheService.switchCache("Radio103564_cache.dat");
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		radio.audioCacheBound = false;
		if(radio.backgroundTask != null) {
			// cancel(true) allows the running task's thread to be interrupted, and the field is
			// then nulled.
			radio.backgroundTask.cancel(true);
			radio.backgroundTask = null;
		}
	}
}
