/*
 * Binds the cache service to a Radio171488 activity. On connect it stores the service, sets
 * serviceBusy and points the service at this activity's cache file. On disconnect it clears
 * serviceBusy and the activity's cache state.
 */
package com.mivorio.dev260045.app472730;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection for binding to cache service. Executes cache service related functions
 * on connected/disconnected.
 */
final class CacheServiceAltConnection implements ServiceConnection {
	
	final Radio171488 radio; 
 CacheServiceAltConnection(Radio171488 _radio) {
	radio = _radio;
 }
 /**
  * @see android.content.ServiceConnection#onServiceConnected(android.content.ComponentName,
  *      android.os.IBinder)
  */
 public final void onServiceConnected(ComponentName className, IBinder binder) {
	 // The binder must be a ServiceBinder, or this cast throws ClassCastException before any flag
	 // is set.
	 radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
	 radio.serviceBusy = true;
	 radio.audioCacheService.switchCache("Radio171488_cache.dat");
 }

 public final void onServiceDisconnected(ComponentName className) {
	 radio.serviceBusy = false;
	 Radio171488.clearCacheState(radio);
 }
}
