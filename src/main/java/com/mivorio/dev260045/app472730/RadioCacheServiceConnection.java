/*
 * Service connection that gives the Radio103623 activity the bound AudioCacheService and sets
 * playerBound, then clears both on disconnect.
 */
package com.mivorio.dev260045.app472730;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioCacheServiceConnection
    implements ServiceConnection
{

    final Radio103623 activity;

    RadioCacheServiceConnection(Radio103623 radio)
    {
        activity = radio;
    }

    @Override
    public void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The cast throws ClassCastException unless the binder is a ServiceBinder.
        activity.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        activity.playerBound = true;
        // Points the cache at this activity's own file, separate from the file chosen by
        // Radio103619's connection.
        activity.audioCacheService.switchCache("Radio103623_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName componentname)
    {
        activity.playerBound = false;
        activity.audioCacheService = null;
    }
}
