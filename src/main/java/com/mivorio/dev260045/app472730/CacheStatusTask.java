/*
 * Brings the cache entries for each playlist item in line with the cache and audio services on a
 * background thread, then refreshes the list on the UI thread. doInBackground clears download
 * flags that should no longer hold, starts queued downloads when auto-download is on, and sets the
 * current item's play state. Its Boolean result goes to onPostExecute, which redraws the list only
 * when something changed.
 */
package com.mivorio.dev260045.app472730;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStatusTask extends AsyncTask
{
	/**
	 * No constructor sets this field, so whoever creates the task must assign it before execute;
	 * the first line of doInBackground dereferences it.
	 */
	Radio103534 radio;

	@Override
	protected final Object doInBackground(final Object[] p1)
	{
		boolean changed;
		if (radio.playlist != null && radio.cacheService != null) {
			boolean isWiFi = AppSettings.isCacheEnabled();
			boolean isEnqueuedEnabled = AppSettings.isAutoDownloadEnabled();
			if (radio.audioService != null) {
				boolean isThisPlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
				AudioItem playingItem;
				// When the service plays another playlist, playingItem is AudioItem.empty(), and
				// isThisPlaylist being false also skips the current-item block below.
				if (isThisPlaylist) {
					playingItem = radio.audioService.getCurrentItem();
				} else {
					playingItem = AudioItem.empty();
				}
				int count = radio.playlist.size();
				int idx = 0;
				changed = false;
				// isCancelled is checked before each item, so a cancel stops the scan between
				// items and keeps whatever changed holds so far.
				while (idx < count && !isCancelled()) {
					AudioItem item = radio.playlist.getItem(idx);
					if (item != null) {
						String medium = item.getUri();
						boolean isPlayingItem = item.isSameAs(playingItem);
						if (radio.cacheService.hasItem(medium)) {
							CacheItem cacheItem = radio.cacheService.getItem(medium);
							// The isDownloaded() flag is turned off when not on Wi-Fi, or when this medium
							// shouldn't be cached as MP3.
							if ((cacheItem.isDownloaded()) && ((!isWiFi) || (!Radio103534.isCached(radio, medium)))) {
								radio.cacheService.setDownloadComplete(medium, false);
								changed = true;
							}
							CacheState state = cacheItem.getState();
							// A queued entry only starts a download, for downloadable non-live
							// items, and does not set changed. A PLAYING or STREAMING entry that
							// is not the current item is reset to STOPPED. Example: if item 0 is
							// PLAYING and item 1 is now current and playing without streaming,
							// item 0 becomes STOPPED and item 1 becomes PLAYING.
							if (isEnqueuedEnabled && state == CacheState.QUEUED) {
								if ((item.isDownloadable()) && (!item.getSource().isLive())) {
									radio.cacheService.startDownload(item.getUri(), false, false);
								}
							} else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isThisPlaylist || !isPlayingItem)) {
								radio.cacheService.setStatus(medium, CacheState.STOPPED);
								changed = true;
							}
						}
						// The current item becomes STREAMING or PLAYING while isPlaying() holds, PAUSED
						// when only isPaused() holds, and otherwise keeps its state.
						if (isThisPlaylist && isPlayingItem) {
							if (radio.audioService.isPlaying()) {
								if (radio.audioService.isStreaming()) {
									radio.cacheService.setStatus(medium, CacheState.STREAMING);
									changed = true;
								} else {
									radio.cacheService.setStatus(medium, CacheState.PLAYING);
									changed = true;
								}
							} else if (radio.audioService.isPaused()) {
								radio.cacheService.setStatus(medium, CacheState.PAUSED);
								changed = true;
							}
						}
					}
					idx = idx + 1;
				}
			} else {
				// Without the audio service only stale cache entries are cleared
				int count = radio.playlist.size();
				int idx = 0;
				changed = false;
				while (idx < count && !isCancelled()) {
					AudioItem item = radio.playlist.getItem(idx);
					if (item != null) {
						String medium = item.getUri();
						if (radio.cacheService.hasItem(medium) && radio.cacheService.getItem(medium).isDownloaded() && ((!isWiFi) || (!Radio103534.isCached(radio, medium)))) {
							radio.cacheService.setDownloadComplete(medium, false);
							changed = true;
						}
					}
					idx = idx + 1;
				}
			}
		} else {
			if (radio.playlist != null) {
				AudioCacheService service = radio.cacheService;
			}
			changed = false;
		}
		return new Boolean(changed);
	}

	@Override
	protected final void onCancelled()
	{
	}

	@Override
	protected final void onPostExecute(final Object param)
	{
		Boolean changed = (Boolean) param;
		// This runs on the UI thread; the list is redrawn only for a run that was not cancelled
		// and changed something, and a null adapter is skipped.
		if (!isCancelled() && changed) {
			BaseAdapter listAdapter = (BaseAdapter) radio.getListAdapter();
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
		}
	}

}
