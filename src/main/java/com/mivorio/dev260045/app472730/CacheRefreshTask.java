/*
 * Runs in the background to bring the cache service's records for Radio103530's playlist in line
 * with current settings and playback, then refreshes the list only if a record changed. Downloaded
 * records are always checked against isCacheEnabled and isCached. When the playback service is
 * bound, queued items may also start downloading, and play states are moved onto the service's
 * current item. The Boolean result reaches onPostExecute on the UI thread, which calls
 * notifyDataSetChanged on the adapter. The radio field must be set before execute, since the
 * constructor leaves it null and doInBackground reads it at once.
 */
package com.mivorio.dev260045.app472730;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask {
	Radio103530 radio;

	CacheRefreshTask() {
	}

	@Override
	protected final Object doInBackground(Object params[]) {
		// Set to 1 whenever a cache record is altered, and returned as a Boolean so the UI refresh
		// happens only when needed.
		byte changed;
		changed = 0;
		if (radio.playlist != null && radio.audioCacheService != null) {
			boolean storageReadable = AppSettings.isCacheEnabled();
			boolean storageWritable = AppSettings.isAutoDownloadEnabled();
			if (radio.audioService != null) {
				// The current item counts only when the service holds the same playlist; otherwise
				// currentItem is AudioItem.empty() and playlistPlaying is false, so no item is
				// treated as current.
				boolean playlistPlaying = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
				AudioItem currentItem = null;
				if (playlistPlaying) {
					currentItem = radio.audioService.getCurrentItem();
				} else {
					currentItem = AudioItem.empty();
				}
				int count = radio.playlist.size();
				// isCancelled is checked before each item, so a cancel stops the scan between
				// items; records already changed keep their new values.
				for (int index = 0; index < count && !isCancelled(); index++) {
					AudioItem audioitem = radio.playlist.getItem(index);
					if (audioitem != null) {
						String s = audioitem.getUri();
						boolean current = audioitem.isSameAs(currentItem);
						if (radio.audioCacheService.hasItem(s)) {
							CacheItem cacheitem = radio.audioCacheService.getItem(s);
							if (cacheitem.isDownloaded()) {
								boolean keepCached;
								// A downloaded record is kept only when isCacheEnabled is true and
								// radio.isCached(s) confirms it; with the setting off, every
								// downloaded record is marked not downloaded.
								if (storageReadable && radio.isCached(s))
									keepCached = true;
								else
									keepCached = false;
								if (!keepCached) {
									radio.audioCacheService.setDownloadComplete(s, false);
									changed = 1;
								}
							}
							CacheState cachestate = cacheitem.getState();
							// A QUEUED item starts downloading only when isAutoDownloadEnabled is
							// true, the item is downloadable and its source is not live; otherwise
							// it stays queued.
							if (storageWritable && cachestate == CacheState.QUEUED) {
								if (audioitem.isDownloadable() && !audioitem.getSource().isLive())
									radio.audioCacheService.startDownload(audioitem.getUri(), false, false);
							} else if (cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) {
								// A PLAYING or STREAMING mark on any item that is not the
								// service's current one is reset to STOPPED, leaving at most one
								// playing item in the list.
								if (!playlistPlaying || !current) {
									radio.audioCacheService.setStatus(s, CacheState.STOPPED);
									changed = 1;
								}
							}
						}
						// The current item's state is written whether or not the cache already had
						// a record for it: STREAMING or PLAYING while playing, PAUSED when paused,
						// and left unchanged otherwise.
						if (playlistPlaying && current)
							if (radio.audioService.isPlaying()) {
								if (radio.audioService.isStreaming()) {
									radio.audioCacheService.setStatus(s, CacheState.STREAMING);
									changed = 1;
								} else {
									radio.audioCacheService.setStatus(s, CacheState.PLAYING);
									changed = 1;
								}
							} else if (radio.audioService.isPaused()) {
								radio.audioCacheService.setStatus(s, CacheState.PAUSED);
								changed = 1;
							}
					}
				}

			} else {
				// With no playback service, only the download check runs; queued downloads and
				// play states are left as they are.
				int count = radio.playlist.size();
				for (int index = 0; index < count && !isCancelled(); index++) {
					AudioItem audioitem = radio.playlist.getItem(index);
					if (audioitem != null) {
						String s = audioitem.getUri();
						if (radio.audioCacheService.hasItem(s)
								&& radio.audioCacheService.getItem(s).isDownloaded()) {
							boolean keepCached;
							if (storageReadable && radio.isCached(s))
								keepCached = true;
							else
								keepCached = false;
							if (!keepCached) {
								radio.audioCacheService.setDownloadComplete(s, false);
								changed = 1;
							}
						}
					}
				}
			}
		} else {
			if (radio.playlist != null) {
				AudioCacheService audiocacheservice = radio.audioCacheService;
			}
		}

		return new Boolean(changed != 0);
	}

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(Object obj) {
		boolean flag = ((Boolean) obj).booleanValue();
		// A cancelled task skips the refresh even when changes were made.
		if (!isCancelled() && flag) {
			BaseAdapter baseadapter = (BaseAdapter) radio.getListAdapter();
			if (baseadapter != null)
				baseadapter.notifyDataSetChanged();
		}
	}
}
