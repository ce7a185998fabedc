/*
 * Binds the cache service to a Radio103649 activity. On connect it stores the service, sets
 * serviceConnected and switches the service to this activity's cache file. On disconnect it clears
 * serviceConnected and the cache state.
 */
package com.mivorio.dev260045.app472730;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection for binding to cache service. Executes cache service related functions
 * on connected/disconnected.
 */
final class CacheServiceConnection11 implements ServiceConnection {

 final Radio103649 radio;
 CacheServiceConnection11(Radio103649 _radio) {
  radio = _radio;
 }
 /**
  * @see android.content.ServiceConnection#onServiceConnected(android.content.ComponentName,
  *      android.os.IBinder)
  */
 public final void onServiceConnected(ComponentName className, IBinder binder) {
   // Any binder that is not a ServiceBinder fails this cast, so serviceConnected stays unchanged.
   this.radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
   this.radio.serviceConnected = true;
   // The file name differs from the one Radio171488 uses, so the two activities keep separate
   // cache files.
   this.radio.audioCacheService.switchCache("Radio103649_cache.dat");
 }

 public final void onServiceDisconnected(ComponentName className) {
   this.radio.serviceConnected = false;
   Radio103649.clearCacheState(radio);
 }
}
