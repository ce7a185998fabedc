/*
 * Receives the cache service when it binds, marks radio as bound and switches the service to this
 * screen's cache file; on disconnect it clears bound and infoTask.
 */
package com.mivorio.dev260045.app472730;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection3 implements ServiceConnection
{
	final Radio103538 radio;

	CacheServiceConnection3(final Radio103538 radio103538)
	{
		radio = radio103538;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder binder)
	{
		// The binder must be a ServiceBinder wrapping an AudioCacheService, or these casts throw
		// ClassCastException.
		radio.cacheService = ((AudioCacheService) ((ServiceBinder) binder).getService());
		radio.bound = true;
		radio.cacheService.switchCache("Radio103538_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName className)
	{
		radio.bound = false;
		radio.infoTask = null;
	}

}
