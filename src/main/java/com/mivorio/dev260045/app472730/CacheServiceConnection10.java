/*
 * Binds Radio103640 to the cache service. On connect it stores the service, sets pendingFlag and
 * switches the service to this screen's own cache file. On disconnect it clears both, so code that
 * tests cacheService for null, such as the refresh task, skips its work.
 */
package com.mivorio.dev260045.app472730;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection10 implements ServiceConnection {
    final Radio103640 radio;

    CacheServiceConnection10(Radio103640 radio2) {
        this.radio = radio2;
    }

    public final void onServiceConnected(ComponentName className, IBinder service) {
        this.radio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.radio.pendingFlag = true;
        this.radio.cacheService.switchCache("Radio103640_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName className) {
        this.radio.pendingFlag = false;
        this.radio.cacheService = null;
    }
}
