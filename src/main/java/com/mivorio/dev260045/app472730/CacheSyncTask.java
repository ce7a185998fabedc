/*
 * Background task that reconciles the cache entries of a Radio103559 playlist with the settings
 * and the playback service, then refreshes the list if anything changed. doInBackground walks
 * every playlist item and resets the download-complete mark on downloaded entries. When the player
 * is bound, it also starts queued downloads, stops stale PLAYING or STREAMING marks and sets the
 * current item's live state. Each change sets the result flag, which onPostExecute reads on the UI
 * thread.
 */
package com.mivorio.dev260045.app472730;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {

	/**
	 * Must be set before execute: doInBackground dereferences it without a null check.
	 */
	Radio103559 radio;

	@Override
	protected void onCancelled() {
	}

	@Override
	protected Boolean doInBackground(Void ... params) {
		boolean result = false;

		// Without a playlist or cache service nothing is checked and false is returned, so the
		// list is not refreshed.
		if(radio.playlist != null && radio.audioCacheService != null) {
			final boolean netAvailable = AppSettings.isCacheEnabled();
			final boolean shouldCacheReady = AppSettings.isAutoDownloadEnabled();

			if(radio.audioService != null) {
				// The service is bound so its playback state can be queried too.

				// The current song is only compared against when the service plays this playlist.
				final boolean isPlayingPlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
				// When the service plays a different playlist, current is the empty item, and the
				// later isPlayingPlaylist checks keep every item here from being treated as
				// playing.
				final AudioItem current = isPlayingPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();

				final int numSongs = radio.playlist.size();
				// The loop stops at the next item once cancellation is requested; entries already
				// updated keep their new state.
				for(int i=0; i<numSongs && !isCancelled(); i++) {
					final AudioItem audioItem = radio.playlist.getItem(i);
					if(audioItem != null) {
						final String id = audioItem.getUri();
						// Is this the playing song?
						final boolean isPlaying = audioItem.isSameAs(current);

						if(radio.audioCacheService.hasItem(id)) {
							final CacheItem item = radio.audioCacheService.getItem(id);
							if(item.isDownloaded()) {
								// The cache is only checked when the network is available.
								final boolean isOutdated = netAvailable ? radio.isCached(id) : false;
								// With netAvailable false, isOutdated is always false, so every
								// downloaded entry is reset; with it true, only entries for which
								// isCached returns false are reset.
								if(!isOutdated) {
									radio.audioCacheService.setDownloadComplete(id, false);
									result = true;
								}
							}

							final CacheState cacheStatus = item.getState();
							// A queued entry starts downloading only with auto-download on, and
							// never for live or non-downloadable items; this branch leaves result
							// unchanged.
							if(shouldCacheReady && cacheStatus == CacheState.QUEUED){
								if(audioItem.isDownloadable() && !audioItem.getSource().isLive()) {
									radio.audioCacheService.startDownload(audioItem.getUri(), false, false);
								}
							} else if((cacheStatus == CacheState.PLAYING || cacheStatus == CacheState.STREAMING)
									&& (!isPlayingPlaylist || !isPlaying)) {
								// This song is no longer the one being played.
								radio.audioCacheService.setStatus(id, CacheState.STOPPED);
								result = true;
							}
						}

						// Only the current item of the playing playlist gets a live state; if the
						// service is neither playing nor paused, its entry is left as it is.
						if(isPlayingPlaylist && isPlaying) {
							if(radio.audioService.isPlaying()) {
								// Streaming takes precedence: a playing item is marked STREAMING
								// when isStreaming is true, otherwise PLAYING.
								if(radio.audioService.isStreaming()) {
									radio.audioCacheService.setStatus(id, CacheState.STREAMING);
									result = true;
								} else {
									radio.audioCacheService.setStatus(id, CacheState.PLAYING);
									result = true;
								}
							} else if (radio.audioService.isPaused()) {
								radio.audioCacheService.setStatus(id, CacheState.PAUSED);
								result = true;
							}
						}
					}
				}
			} else {
				// The service is currently not bound, only the cache entries are checked.
				final int numSongs = radio.playlist.size();
				// This is the same cancel-aware walk, limited to the download-complete reset
				// because no playback state can be read.
				for(int i=0; i<numSongs && !isCancelled(); i++) {
					final AudioItem audioItem = radio.playlist.getItem(i);
					if(audioItem != null) {
						final String id = audioItem.getUri();
						if(radio.audioCacheService.hasItem(id)) {
							final CacheItem item = radio.audioCacheService.getItem(id);
							if(item.isDownloaded()) {
								final boolean isOutdated = netAvailable ? radio.isCached(id) : false;
								if(!isOutdated) {
									radio.audioCacheService.setDownloadComplete(id, false);
									result = true;
								}
							}
						}
					}
				}
			}
		}

		return Boolean.valueOf(result);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// The list is redrawn only when at least one entry changed and the task was not cancelled.
		if(!isCancelled() && result.booleanValue()) {
			// Something changed, refresh the list.
			final BaseAdapter listAdapter = (BaseAdapter) radio.getListAdapter();
			if(listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
		}
	}
}
