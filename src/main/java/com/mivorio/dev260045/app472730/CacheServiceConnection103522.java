/*
 * Links Radio103522 to AudioCacheService. On each connect it stores the service, sets the flag and
 * switches the service to this station's cache file. On disconnect it clears only the flag.
 */
package com.mivorio.dev260045.app472730;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection103522 implements ServiceConnection
{
    CacheServiceConnection103522(Radio103522 activity)
    {
        radio = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service)
    {
        ServiceBinder binder = (ServiceBinder) service;
        // The binder must be a ServiceBinder holding an AudioCacheService, or the cast throws.
        radio.audioCacheService = (AudioCacheService) binder.getService();
        radio.cacheConnected = true;

        // The station's cache file replaces the current one on every connect.
        radio.audioCacheService.switchCache("Radio103522_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        // Unlike CacheServiceConnection103568, this leaves the service field set.
        radio.cacheConnected = false;
    }

    final Radio103522 radio;
}
