/*
 * Receives the audio cache service binding for the activity: on connect it stores the service and
 * marks it bound, and on disconnect it clears both.
 */
package com.mivorio.dev260045.app472730;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection8 implements ServiceConnection {

    final Radio103628 radio;

    CacheServiceConnection8(Radio103628 radio) {
        super();
        this.radio = radio;
    }

    public void onServiceConnected(ComponentName name, IBinder binder) {
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        radio.cacheBound = true;
        // Selects the cache file named after this activity class as soon as the binding exists, so
        // later cache calls work on that file.
        radio.audioCacheService.switchCache("Radio103628_cache.dat");
    }

    public void onServiceDisconnected(ComponentName name) {
        // Clearing both the flag and the reference means later code sees no cache service.
        radio.cacheBound = false;
        radio.audioCacheService = null;
    }
}
