/*
 * Handles the result broadcasts of the cache saving service for the file the owning service is
 * saving right now. SAVED, CANCELLED and ERROR are each relayed as the service's own broadcast and
 * clear the saving state. After any of the three, a file name that switchCache left in
 * pendingFileName is loaded and the pending name is cleared, so a cache switch goes ahead even
 * when the save did not succeed.
 */
package com.mivorio.dev260045.app472730;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver
{
	final AudioCacheService service;
	public AudioCacheService$AudioCacheSaverReceiver (AudioCacheService service) {
		super ();
		this.service = service;
	}

    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      String filename;
      if ("com.mivorio.dev260045.app472730.AudioCacheSaver.broadcast.SAVED".equals(action))
      {
        filename = intent.getStringExtra("com.mivorio.dev260045.app472730.extra.FILENAME");
        // A reply without a name, or for a file other than savingFileName, is dropped and leaves
        // any pending load waiting.
        if ((filename == null) || (!filename.equals(service.savingFileName))) {
          return;
        }
        service.broadcastSaved(filename);
        service.saving = false;
        service.savingFileName = "";
        // With nothing pending this was a plain save and the flow ends here. When switching from
        // "a.dat" to "b.dat", the flow reaches this point after "a.dat" is saved and now loads
        // "b.dat".
        if ((service.pendingFileName == null) || (service.pendingFileName.length() <= 0)) {
          return;
        }
        service.loadCache(service.pendingFileName);
        service.pendingFileName = "";
        return;
      }
      if ("com.mivorio.dev260045.app472730.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
        filename = intent.getStringExtra("com.mivorio.dev260045.app472730.extra.FILENAME");
        if ((filename == null) || (!filename.equals(service.savingFileName))) {
          return;
        }
        service.broadcastCancelled(filename);
        service.saving = false;
        service.savingFileName = "";
        if ((service.pendingFileName == null) || (service.pendingFileName.length() <= 0)) {
          return;
        }
        service.loadCache(service.pendingFileName);
        service.pendingFileName = "";
        return;
      }
      if ("com.mivorio.dev260045.app472730.AudioCacheSaver.broadcast.ERROR".equals(action)) {
        filename = intent.getStringExtra("com.mivorio.dev260045.app472730.extra.FILENAME");
        if ((filename == null) || (!filename.equals(service.savingFileName))) {
          return;
        }
        service.broadcastError();
        service.saving = false;
        service.savingFileName = "";
        if ((service.pendingFileName == null) || (service.pendingFileName.length() <= 0)) {
          return;
        }
        service.loadCache(service.pendingFileName);
        service.pendingFileName = "";
      }
    }
}
