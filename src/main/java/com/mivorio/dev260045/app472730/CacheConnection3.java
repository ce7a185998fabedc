/*
 * Service connection that hands the bound AudioCacheService to the Radio103619 activity and clears
 * it again when the service disconnects.
 */
package com.mivorio.dev260045.app472730;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection3
    implements ServiceConnection
{

    final Radio103619 activity;

    CacheConnection3(Radio103619 radio)
    {
        activity = radio;
    }

    @Override
    public void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder must be a ServiceBinder; any other binder makes this cast throw
        // ClassCastException.
        activity.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        activity.cacheServiceBound = true;
        // Selects this activity's own cache file as soon as the service is bound.
        activity.cacheService.switchCache("Radio103619_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName componentname)
    {
        activity.cacheServiceBound = false;
        activity.cacheService = null;
    }
}
