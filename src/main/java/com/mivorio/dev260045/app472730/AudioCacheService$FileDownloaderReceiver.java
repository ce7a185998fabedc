/*
 * Turns the download service's progress broadcasts into status updates on the owning service's
 * cache map and relays some of them as the service's own broadcasts. Every branch acts only on a
 * non-empty FROM_URI that the map already holds; broadcasts for unknown URLs are ignored.
 * DOWNLOADING and DOWNLOADED pass on the URL and TO_PATH, and DOWNLOADED also passes the AUTOPLAY
 * flag. CANCELLED only updates the status, while ERROR also sends an error broadcast.
 */
package com.mivorio.dev260045.app472730;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver
{
	final AudioCacheService service;
	public AudioCacheService$FileDownloaderReceiver (AudioCacheService service) {
		super ();
		this.service = service;
	}

    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
	    String downloadUrl;
      if ("com.mivorio.dev260045.app472730.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
        downloadUrl = intent.getStringExtra("com.mivorio.dev260045.app472730.extra.FROM_URI");
        if ((downloadUrl != null) && (downloadUrl.length() > 0) && (service.cache.hasItem(downloadUrl))) {
          String filePath = intent.getStringExtra("com.mivorio.dev260045.app472730.extra.TO_PATH");
          service.cache.setStatus(downloadUrl, CacheState.DOWNLOADING);
          service.broadcastDownloading(downloadUrl, filePath);
        }
      }
      if ("com.mivorio.dev260045.app472730.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
	      downloadUrl = intent.getStringExtra("com.mivorio.dev260045.app472730.extra.FROM_URI");
        if ((downloadUrl != null) && (downloadUrl.length() > 0) && (service.cache.hasItem(downloadUrl))) {
          String filePath = intent.getStringExtra("com.mivorio.dev260045.app472730.extra.TO_PATH");
          // The item is flagged complete before its status changes, so isDownloaded is already
          // true once the status reads DOWNLOADED.
          service.cache.setDownloadComplete(downloadUrl, true);
          service.cache.setStatus(downloadUrl, CacheState.DOWNLOADED);
	        boolean autoplay = intent.getBooleanExtra("com.mivorio.dev260045.app472730.extra.AUTOPLAY", false);
	        // download only sends the service's DOWNLOADED broadcast with these values; no new
	        // download is started.
	        service.download(downloadUrl, filePath, autoplay);
        }
      } else if ("com.mivorio.dev260045.app472730.FileDownloader.broadcast.CANCELLED".equals(action)) {

        downloadUrl = intent.getStringExtra("com.mivorio.dev260045.app472730.extra.FROM_URI");
        if ((downloadUrl != null) && (downloadUrl.length() > 0) && (service.cache.hasItem(downloadUrl))) {
          service.cache.setStatus(downloadUrl, CacheState.CANCELLED);
        }
      } else if ("com.mivorio.dev260045.app472730.FileDownloader.broadcast.ERROR".equals(action)) {
	      downloadUrl = intent.getStringExtra("com.mivorio.dev260045.app472730.extra.FROM_URI");
        if ((downloadUrl != null) && (downloadUrl.length() > 0) && (service.cache.hasItem(downloadUrl))) {
          service.cache.setStatus(downloadUrl, CacheState.ERROR);
	        String errorMessage = intent.getStringExtra("com.mivorio.dev260045.app472730.extra.ERROR_MESSAGE");
          // A missing or empty message produces the plain error broadcast, which has an empty FILE
          // extra; otherwise the message text itself goes out as the FILE extra.
          if ((errorMessage == null) || (errorMessage.length() <= 0)) {
            service.broadcastError();
            return;
          } else {
	          service.broadcastErrorFile(errorMessage);
	          return;
          }
        }
      }
    }
}
