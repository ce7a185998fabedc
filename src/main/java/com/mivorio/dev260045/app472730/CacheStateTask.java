/*
 * Runs in the background to reconcile the cache service's records for Radio103526's playlist with
 * settings and playback, and refreshes the list afterward only if a record changed. Early returns
 * split the work into three cases. With no playlist or no cache service, nothing is done. With no
 * playback service, only downloaded records are checked. Otherwise, queued downloads may also
 * start and play states move to the current item. The activity field has no constructor and must
 * be set before execute, because it is read at once.
 */
package com.mivorio.dev260045.app472730;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateTask extends AsyncTask {
	Radio103526 activity;

	@Override
	protected final Object doInBackground(Object[] paramObjects) {
		boolean changed = false;
		// If either is missing, the method returns false, so onPostExecute leaves the list
		// untouched.
		if (this.activity.playlist == null || this.activity.audioCacheService == null) {
			if (this.activity.playlist != null) {
				AudioCacheService service = this.activity.audioCacheService;
			}
			return Boolean.valueOf(changed);
		}
		boolean clearUnusedCache = AppSettings.isCacheEnabled();
		boolean autoDownload = AppSettings.isAutoDownloadEnabled();
		if (this.activity.audioService == null) {
			int count = this.activity.playlist.size();
			for (int i = 0; i < count && !isCancelled(); i++) {
				AudioItem audioItem = this.activity.playlist.getItem(i);
				if (audioItem != null) {
					String url = audioItem.getUri();
					if (this.activity.audioCacheService.hasItem(url)) {
						CacheItem cacheItem = this.activity.audioCacheService.getItem(url);
						if (cacheItem.isDownloaded()) {
							// A downloaded record stays only when clearUnusedCache is true and
							// Radio103526.isCached agrees. Example: with the setting false, every
							// downloaded record gets setDownloadComplete(url, false) and changed
							// becomes true.
							boolean protecteddata = clearUnusedCache && Radio103526.isCached(this.activity, url);
							if (!protecteddata) {
								this.activity.audioCacheService.setDownloadComplete(url, false);
								changed = true;
							}
						}
					}
				}
			}
			return Boolean.valueOf(changed);
		}
		boolean playlistPlaying = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
		// When the service holds another playlist, currentAudioItem is AudioItem.empty() and
		// playlistPlaying is false, so no item is treated as current below.
		AudioItem currentAudioItem = playlistPlaying ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
		int count = this.activity.playlist.size();
		// isCancelled is rechecked before every item, so a cancel stops between items without
		// undoing earlier changes.
		for (int i = 0; i < count && !isCancelled(); i++) {
			AudioItem audioItem = this.activity.playlist.getItem(i);
			if (audioItem != null) {
				String url = audioItem.getUri();
				boolean current = audioItem.isSameAs(currentAudioItem);
				if (this.activity.audioCacheService.hasItem(url)) {
					CacheItem cacheItem = this.activity.audioCacheService.getItem(url);
					if (cacheItem.isDownloaded()) {
						boolean protecteddata = clearUnusedCache && Radio103526.isCached(this.activity, url);
						if (!protecteddata) {
							this.activity.audioCacheService.setDownloadComplete(url, false);
							changed = true;
						}
					}
					CacheState cacheState = cacheItem.getState();
					// Auto-download needs all of these: the setting, the QUEUED state, a
					// downloadable item and a source that is not live. With the setting off, a
					// QUEUED item falls through to the next test, fails it and is left queued.
					if (autoDownload && cacheState == CacheState.QUEUED) {
						if (audioItem.isDownloadable() && !audioItem.getSource().isLive()) {
							this.activity.audioCacheService.startDownload(audioItem.getUri(), false, false);
						}
					} else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!playlistPlaying || !current)) {
						this.activity.audioCacheService.setStatus(url, CacheState.STOPPED);
						changed = true;
					}
				}
				// This runs even when the cache had no record for url. A current item that is
				// neither playing nor paused keeps whatever state it had.
				if (playlistPlaying && current) {
					if (this.activity.audioService.isPlaying()) {
						if (this.activity.audioService.isStreaming()) {
							this.activity.audioCacheService.setStatus(url, CacheState.STREAMING);
							changed = true;
						} else {
							this.activity.audioCacheService.setStatus(url, CacheState.PLAYING);
							changed = true;
						}
					} else if (this.activity.audioService.isPaused()) {
						this.activity.audioCacheService.setStatus(url, CacheState.PAUSED);
						changed = true;
					}
				}
			}
		}
		return Boolean.valueOf(changed);
	}

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(Object paramObject) {
		boolean changed = ((Boolean) paramObject).booleanValue();
		// After a cancel, no refresh happens even if some records changed.
		if (!isCancelled() && changed) {
			BaseAdapter baseAdapter = (BaseAdapter) this.activity.getListAdapter();
			if (baseAdapter != null) {
				baseAdapter.notifyDataSetChanged();
			}
		}
	}
}
