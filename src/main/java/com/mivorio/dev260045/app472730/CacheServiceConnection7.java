package com.mivorio.dev260045.app472730;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the audio cache service and points that service at this activity's own
 * cache file.
 */
final class CacheServiceConnection7
    implements ServiceConnection
{

    final Radio103619 activity;

    CacheServiceConnection7(Radio103619 radio)
    {
        activity = radio;
    }

    @Override
    public void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        activity.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        activity.serviceBoundFlag = true;
        // Runs only after the field above is assigned, because the call goes through
        // activity.cacheService.
        activity.cacheService.switchCache("Radio103619_cache.dat");
        Radio103619.getTag();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentname)
    {
        activity.serviceBoundFlag = false;
        Radio103619.onCacheServiceDisconnected(activity);
        Radio103619.getTag();
    }
}
