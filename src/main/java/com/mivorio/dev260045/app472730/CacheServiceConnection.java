/*
 * Connects the audio cache service: on connect it stores the service, sets trackInfoLoaded and
 * loads the cache file named here; on disconnect it clears that flag and the pending task.
 */
package com.mivorio.dev260045.app472730;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection
{
    CacheServiceConnection(Radio103526 activity)
    {
        radio = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service)
    {
        ServiceBinder binder = (ServiceBinder) service;
        radio.audioCacheService = (AudioCacheService) binder.getService();
        radio.trackInfoLoaded = true;

        // Loading happens after the field is set, so the activity already holds the service by
        // then.
        radio.audioCacheService.loadCache("Radio103526_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        radio.trackInfoLoaded = false;

        // Losing the cache service also drops the pending task.
        Radio103526.clearPendingTask(radio);
    }

    final Radio103526 radio;
}
