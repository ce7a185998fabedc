/*
 * Handles the audio cache service binding for Radio103611 and mirrors the connect and disconnect
 * state into the activity's cacheService and cacheServiceBound fields.
 */
package com.mivorio.dev260045.app472730;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt2 implements ServiceConnection {

    final Radio103611 activity;

    CacheServiceConnectionAlt2(final Radio103611 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(final ComponentName name,
            final IBinder service) {
        // The cast assumes a ServiceBinder that wraps an AudioCacheService; any other binder
        // throws ClassCastException.
        activity.cacheService = (AudioCacheService) ((ServiceBinder) service)
                .getService();
        activity.cacheServiceBound = true;
        // Each activity selects its own cache file name, here the one for Radio103611, after the
        // reference is stored.
        activity.cacheService.switchCache("Radio103611_cache.dat");

    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        // The flag is cleared first, then clearTrackInfoLoader runs on the activity.
        activity.cacheServiceBound = false;
        Radio103611.clearTrackInfoLoader(activity);

    }
}
