/*
 * Receives the binding callbacks for the audio cache service for Radio103607, storing the service
 * and a bound flag on the activity and pointing the service at this activity's own cache file.
 */
package com.mivorio.dev260045.app472730;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection6 implements ServiceConnection {

    final Radio103607 activity;

    CacheServiceConnection6(final Radio103607 activity) {
        this.activity = activity;
    }

    public final void onServiceConnected(final ComponentName name,
            final IBinder service) {
        // The binder is expected to be a ServiceBinder wrapping an AudioCacheService; any other
        // binder throws ClassCastException here.
        this.activity.cacheService = (AudioCacheService) ((ServiceBinder) service)
                .getService();
        this.activity.isServiceBound = true;
        // Called through the field just assigned, so the assignment must come first.
        this.activity.cacheService.switchCache("Radio103607_cache.dat");
    }

    public final void onServiceDisconnected(final ComponentName name) {
        this.activity.isServiceBound = false;
        // The bound flag is cleared before the activity's static helper runs its own cleanup.
        Radio103607.onCacheDisconnected(this.activity);
    }
}
