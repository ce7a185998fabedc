/*
 * Handles the result broadcasts of the cache loading service and acts only on replies whose
 * FILENAME extra matches the file the owning service is loading right now. A matching LOADED reply
 * installs the parceled map as the service's cache and records its file name. Each matching reply
 * is relayed as the service's own broadcast and clears the loading state, so another load can
 * start.
 */
package com.mivorio.dev260045.app472730;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver
{
	final AudioCacheService service;
	public AudioCacheService$AudioCacheLoaderReceiver (AudioCacheService service) {
		super ();
		this.service = service;
	}

    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      String filename;
      if ("com.mivorio.dev260045.app472730.AudioCacheLoader.broadcast.LOADED".equals(action))
      {
        filename = intent.getStringExtra("com.mivorio.dev260045.app472730.extra.FILENAME");
        // Null or stale names are ignored: a late reply for "a.dat" after loading has moved to
        // "b.dat" leaves the service untouched.
        if ((filename != null) && (filename.equals(service.loadingFileName)))
        {
          service.cacheFileName = filename;
          service.cache = (AudioCacheMap)intent.getParcelableExtra("com.mivorio.dev260045.app472730.extra.AUDIO_CACHE");
          if (filename.equals(service.pendingFileName)) {
            service.pendingFileName = "";
          }
          // The loaded map replaces the one that got a listener in onCreate, so a listener is
          // attached to it here before anyone is told it has loaded.
          service.cache.setListener(new CacheLoadListener(this));
          service.broadcastLoaded(filename);
          service.loading = false;
          service.loadingFileName = "";
        }
      }
      else if ("com.mivorio.dev260045.app472730.AudioCacheLoader.broadcast.CANCELLED".equals(action))
      {
        filename = intent.getStringExtra("com.mivorio.dev260045.app472730.extra.FILENAME");
        if ((filename != null) && (filename.equals(service.loadingFileName)))
        {
          service.broadcastCancelled(filename);
          service.loading = false;
          service.loadingFileName = "";
        }
      }
      else if ("com.mivorio.dev260045.app472730.AudioCacheLoader.broadcast.ERROR".equals(action))
      {
        filename = intent.getStringExtra("com.mivorio.dev260045.app472730.extra.FILENAME");
        if ((filename != null) && (filename.equals(service.loadingFileName)))
        {
          service.broadcastError();
          service.loading = false;
          service.loadingFileName = "";
        }
      }
    }
}
