/*
 * Tracks Radio103636's cache-service binding: on connect it stores the service, sets
 * autoPlayPending and switches the service to this screen's cache file; on disconnect it clears
 * both.
 */
package com.mivorio.dev260045.app472730;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection9 implements ServiceConnection {
    final Radio103636 radio;

    CacheServiceConnection9(Radio103636 radio2) {
        this.radio = radio2;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The binder must be a ServiceBinder whose getService yields an AudioCacheService; any
        // other type throws ClassCastException here.
        this.radio.audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        this.radio.autoPlayPending = true;
        this.radio.audioCacheService.switchCache("Radio103636_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.radio.autoPlayPending = false;
        this.radio.audioCacheService = null;
    }
}
