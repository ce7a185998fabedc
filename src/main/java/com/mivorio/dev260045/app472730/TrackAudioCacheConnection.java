/*
 * Binds Radio103594 to the audio cache service. On connect it stores the service and switches it
 * to the activity's own cache file; on disconnect it calls clearCacheStore on the activity.
 */
package com.mivorio.dev260045.app472730;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class TrackAudioCacheConnection
    implements ServiceConnection {
    final Radio103594 radio;

    TrackAudioCacheConnection(Radio103594 activity) {
        radio = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // A binder that is not a ServiceBinder, or a service that is not an AudioCacheService,
        // throws ClassCastException here.
        radio.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        // This class sets playTrackRequested true on connect and false on disconnect.
        radio.playTrackRequested = true;
        // The switch happens after the service is stored, so the activity already holds the
        // reference when the cache file changes.
        radio.cacheService.switchCache("Radio103594_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.playTrackRequested = false;
        Radio103594.clearCacheStore(radio);
    }
}
