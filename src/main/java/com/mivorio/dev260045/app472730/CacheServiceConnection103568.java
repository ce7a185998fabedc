/*
 * Links Radio103568 to AudioCacheService. Connecting stores the service, sets audioReady and
 * switches to the station's cache file, and disconnecting clears both the flag and the field.
 */
package com.mivorio.dev260045.app472730;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Radio103568's connection to AudioCacheService, which is pointed at the station's own cache file.
 */
final class CacheServiceConnection103568 implements ServiceConnection {
  final Radio103568 radio;

  CacheServiceConnection103568(Radio103568 radio) {
    this.radio = radio;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder) {
    radio.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
    radio.audioReady = true;
    // Runs after the field is assigned, since the call goes through radio.cacheService.
    radio.cacheService.switchCache("Radio103568_cache.dat");
  }

  @Override
  public final void onServiceDisconnected(ComponentName name) {
    radio.audioReady = false;
    // The field is cleared as well, so code that tests it for null sees the loss.
    radio.cacheService = null;
  }
}
