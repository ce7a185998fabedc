/*
 * Receives the audio cache service binding for the activity, keeping the service reference and the
 * restored flag in step: set on connect and cleared on disconnect.
 */
package com.mivorio.dev260045.app472730;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt3 implements ServiceConnection {

    final Radio103632 radio;

    CacheServiceConnectionAlt3(Radio103632 radio) {
        super();
        this.radio = radio;
    }

    public void onServiceConnected(ComponentName name, IBinder binder) {
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        radio.restored = true;
        // The cache file is switched only after audioCacheService is assigned, so the call goes to
        // the service just bound.
        radio.audioCacheService.switchCache("Radio103632_cache.dat");
    }

    public void onServiceDisconnected(ComponentName name) {
        // The flag and the reference are cleared together, so neither reports a cache service
        // after the binding drops.
        radio.restored = false;
        radio.audioCacheService = null;
    }
}
