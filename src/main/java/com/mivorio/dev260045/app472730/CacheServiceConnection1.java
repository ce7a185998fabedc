/*
 * Connects Radio103542 to the audio cache service. On connect it stores the service, sets
 * serviceFlag and opens this screen's cache file. On disconnect it clears serviceFlag and drops
 * trackInfoTask.
 */
package com.mivorio.dev260045.app472730;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection1 implements ServiceConnection {
    final Radio103542 radio;

    CacheServiceConnection1(final Radio103542 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder binder) {
        // The binder must be a ServiceBinder that holds an AudioCacheService, or the cast throws.
        radio.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        radio.serviceFlag = true;
        // The file name belongs to this screen; CacheServiceConnection4 uses
        // Radio103550_cache.dat.
        radio.cacheService.switchCache("Radio103542_cache.dat");
        Radio103542 radio = this.radio;
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        radio.serviceFlag = false;
        radio.trackInfoTask = null;
        Radio103542 radio = this.radio;
    }
}
