/*
 * Links Radio103615 to the cache service. A connect stores the service, sets audioServiceBound and
 * selects the activity's own cache file. A disconnect clears the flag and the reference.
 */
package com.mivorio.dev260045.app472730;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionB implements ServiceConnection {
    final Radio103615 radio;


    CacheServiceConnectionB(Radio103615 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected( ComponentName className, IBinder service ) {
        this.radio.audioCacheService = (AudioCacheService) ( (ServiceBinder) service ).getService();
        this.radio.audioServiceBound = true;
        // The cache file is switched on every connect, so each rebind selects this activity's file
        // again.
        this.radio.audioCacheService.switchCache( "Radio103615_cache.dat" );
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.radio.audioServiceBound = false;
        // The activity drops the service after the flag is cleared.
        this.radio.audioCacheService = null;
    }
}
