package com.mivorio.dev260045.app472730;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Handler for when the app connects to the {@link AudioCacheService} running in the background.
 */
final class CacheServiceConnection103647 implements ServiceConnection
{
  final Radio103647 activity;

  CacheServiceConnection103647(Radio103647 paramRadio103647)
  {
    activity = paramRadio103647;
  }

  /**
   * Invoked when the activity connects to the cache service.  This method assigns the audioCacheService reference
   * to the service returned by the binder, sets serviceBound and switches the service to this activity's cache file.
   *
   * @param className The class name of the service that is connecting.
   * @param service   The Binder object representing the audio cache service.
   */
  @Override
  public final void onServiceConnected(ComponentName className, IBinder service)
  {
    activity.cacheService = ((AudioCacheService) ((ServiceBinder) service).getService());
    activity.serviceBound = true;

    // The cache file name is fixed for this activity class, so its entries are kept in their own
    // file.
    activity.cacheService.switchCache("Radio103647_cache.dat");
  }

  /**
   * Invoked when the activity disconnects from the cache service.  This method resets serviceBound and the
   * activity's cache service state.
   *
   * @param className The metadata associated with the service that has just stopped.
   */
  @Override
  public final void onServiceDisconnected(ComponentName className)
  {
    // The bound flag is cleared before the cache service reference is reset.
    activity.serviceBound = false;

    activity.cacheService = null;
  }
}
