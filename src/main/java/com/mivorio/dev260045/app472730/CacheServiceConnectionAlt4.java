/*
 * Binds Radio103643 to the cache service. On connect it stores the service, sets serviceBound and
 * switches the service to this screen's own cache file. On disconnect it clears both, so code that
 * tests audioCacheService for null skips its work.
 */
package com.mivorio.dev260045.app472730;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt4 implements ServiceConnection {
    final Radio103643 radio;

    CacheServiceConnectionAlt4(Radio103643 radio2) {
        this.radio = radio2;
    }

    public final void onServiceConnected(ComponentName className, IBinder service) {
        this.radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.radio.serviceBound = true;
        this.radio.audioCacheService.switchCache("Radio103643_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName className) {
        this.radio.serviceBound = false;
        this.radio.audioCacheService = null;
    }
}
