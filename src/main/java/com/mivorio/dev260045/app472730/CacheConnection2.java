package com.mivorio.dev260045.app472730;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection2
    implements ServiceConnection {
    final Radio103594 radio;

    CacheConnection2(Radio103594 activity) {
        radio = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        radio.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        // This class sets pendingRefresh true on connect and false on disconnect.
        radio.pendingRefresh = true;
        // The cache file is switched on every connect, right after the service reference is
        // stored.
        radio.cacheService.switchCache("Radio103594_cache.dat");
        Radio103594.getPlaybackOptions();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // The flag is cleared before unbinding.
        radio.pendingRefresh = false;
        radio.unbindCacheService();
        Radio103594.getPlaybackOptions();
    }
}
