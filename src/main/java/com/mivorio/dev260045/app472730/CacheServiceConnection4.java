/*
 * Connects Radio103550 to the audio cache service. On connect it stores the service, sets
 * serviceReady and opens this screen's cache file. On disconnect it clears serviceReady and drops
 * refreshTask.
 */
package com.mivorio.dev260045.app472730;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection4 implements ServiceConnection {
    final Radio103550 radio;

    CacheServiceConnection4(final Radio103550 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder binder) {
        // The binder must be a ServiceBinder that holds an AudioCacheService, or the cast throws.
        radio.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        radio.serviceReady = true;
        // The file name belongs to this screen; CacheServiceConnection1 uses
        // Radio103542_cache.dat.
        radio.cacheService.switchCache("Radio103550_cache.dat");
        Radio103550 radio = this.radio;
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        radio.serviceReady = false;
        radio.refreshTask = null;
        Radio103550 radio = this.radio;
    }
}
