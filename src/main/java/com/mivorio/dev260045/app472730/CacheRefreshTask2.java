package com.mivorio.dev260045.app472730;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that brings radio's cache entry states in line with the audio service. Returns
 * true only when a download flag or status was written, so the list is redrawn only then.
 */
final class CacheRefreshTask2 extends AsyncTask<Void, Void, Boolean> {

	/**
	 * Must be assigned before execute(), because doInBackground reads it without a null check.
	 */
	Radio103550 radio;

	@Override
	protected void onCancelled() {
	}

	@Override
	protected Boolean doInBackground(Void ... params) {
		boolean result = false;

		// Without both a playlist and the cache service nothing is touched and the result stays
		// false.
		if(radio.playlist != null && radio.cacheService != null) {
			// Network state is read once per run, so a change during the loop is only seen on the
			// next run.
			final boolean netAvailable = AppSettings.isCacheEnabled();
			final boolean shouldCacheReady = AppSettings.isAutoDownloadEnabled();

			if(radio.audioService != null) {
				// The service is bound so its playback state can be queried too.

				// The current song is only compared against when the service plays this playlist.
				final boolean isPlayingPlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
				// When another playlist is playing, isPlaying does not matter, because every use
				// below also depends on isPlayingPlaylist.
				final AudioItem current = isPlayingPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();

				final int numSongs = radio.playlist.size();
				// isCancelled() is checked before each item, so cancel stops the loop between
				// items and keeps the updates already made.
				for(int i=0; i<numSongs && !isCancelled(); i++) {
					final AudioItem audioItem = radio.playlist.getItem(i);
					if(audioItem != null) {
						final String id = audioItem.getUri();
						// Is this the playing song?
						final boolean isPlaying = audioItem.isSameAs(current);

						if(radio.cacheService.hasItem(id)) {
							final CacheItem item = radio.cacheService.getItem(id);
							if(item.isDownloaded()) {
								// The cache is only checked when the network is available.
								final boolean isOutdated = netAvailable ? radio.isCachedFile(id) : false;
								if(!isOutdated) {
									radio.cacheService.setDownloadComplete(id, false);
									result = true;
								}
							}

							final CacheState cacheStatus = item.getState();
							// queueDownload does not set result, so queueing alone never refreshes
							// the list.
							if(shouldCacheReady && cacheStatus == CacheState.QUEUED){
								if(audioItem.isDownloadable() && !audioItem.getSource().isLive()) {
									radio.cacheService.startDownload(audioItem.getUri(), false, false);
								}
							} else if((cacheStatus == CacheState.PLAYING || cacheStatus == CacheState.STREAMING)
									&& (!isPlayingPlaylist || !isPlaying)) {
								// This song is no longer the one being played.
								radio.cacheService.setStatus(id, CacheState.STOPPED);
								result = true;
							}
						}

						// Runs even for songs without a cache entry. A song that is neither
						// playing nor paused keeps whatever status it had before.
						if(isPlayingPlaylist && isPlaying) {
							if(radio.audioService.isPlaying()) {
								if(radio.audioService.isStreaming()) {
									radio.cacheService.setStatus(id, CacheState.STREAMING);
									result = true;
								} else {
									radio.cacheService.setStatus(id, CacheState.PLAYING);
									result = true;
								}
							} else if(radio.audioService.isPaused()) {
								radio.cacheService.setStatus(id, CacheState.PAUSED);
								result = true;
							}
						}
					} // if(audioItem
				} // for(
			} else {
				// The service is currently not bound, only the cache entries are checked.
				final int numSongs = radio.playlist.size();
				for(int i=0; i<numSongs && !isCancelled(); i++) {
					final AudioItem audioItem = radio.playlist.getItem(i);
					if(audioItem != null) {
						final String id = audioItem.getUri();
						if(radio.cacheService.hasItem(id)) {
							final CacheItem item = radio.cacheService.getItem(id);
							if(item.isDownloaded()) {
								final boolean isOutdated = netAvailable ? radio.isCachedFile(id) : false;
								if(!isOutdated) {
									radio.cacheService.setDownloadComplete(id, false);
									result = true;
								}
							}
						}
					} // if(audioItem
				} // for(
			}
		}

		return Boolean.valueOf(result);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// getListAdapter must return a BaseAdapter or the cast below throws. notifyDataSetChanged
		// is called from onPostExecute, which runs on the UI thread.
		if(!isCancelled() && result.booleanValue()) {
			// Something changed, refresh the list.
			final BaseAdapter listAdapter = (BaseAdapter) radio.getListAdapter();
			if(listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
		}
	}
} // class
