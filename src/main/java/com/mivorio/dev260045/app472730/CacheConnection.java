/*
 * Binds the activity to the audio cache service. On connect it stores the service, marks it bound
 * and points it at this activity's own cache file; on disconnect it clears both fields.
 */
package com.mivorio.dev260045.app472730;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection implements ServiceConnection {
    final Radio103581 radio;

    CacheConnection(Radio103581 activity) {
        radio = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // A binder that is not a ServiceBinder, or a service that is not an AudioCacheService,
        // throws ClassCastException here.
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        radio.cacheBound = true;
        // switchCache runs only after the reference and flag are set, so the activity already
        // holds a usable service when the cache changes.
        radio.audioCacheService.switchCache("Radio103581_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.cacheBound = false;
        // The bound flag is cleared before the service reference is dropped.
        radio.audioCacheService = null;
    }
}
