package com.mivorio.dev260045.app472730;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that aligns each playlist item's cache entry with network state and the playing
 * item. It returns whether anything changed, so the list redraws only when needed.
 */
final class CacheStatusTaskB extends AsyncTask
{
	Radio103538 radio;

	@Override
	protected final Object doInBackground(final Object[] p1)
	{
		boolean changed;
		// Needs both a playlist and the cache service; otherwise it reports no change.
		if (radio.playlist != null && radio.cacheService != null) {
			boolean isWiFi = NetworkState.a();
			boolean isEnqueuedEnabled = NetworkState.b();
			if (radio.audioService != null) {
				boolean isThisPlaylist = radio.playlist.b(radio.audioService.t());
				AudioItem playingItem;
				if (isThisPlaylist) {
					playingItem = radio.audioService.z();
				} else {
					// The playing item only matters when this playlist is the one playing, because
					// every later check also tests isThisPlaylist.
					playingItem = AudioItem.a();
				}
				int count = radio.playlist.c();
				int idx = 0;
				changed = false;
				// A cancel stops the loop early, and items not yet visited keep their old state.
				while (idx < count && !isCancelled()) {
					AudioItem item = radio.playlist.b(idx);
					if (item != null) {
						String medium = item.b();
						boolean isPlayingItem = item.a(playingItem);
						if (radio.cacheService.b(medium)) {
							CacheItem cacheItem = radio.cacheService.a(medium);
							// The c() flag is turned off when not on Wi-Fi, or when this medium
							// shouldn't be cached as MP3.
							if ((cacheItem.c()) && ((!isWiFi) || (!radio.shouldCacheAsMp3(medium)))) {
								radio.cacheService.a(medium, false);
								changed = true;
							}
							CacheState state = cacheItem.b();
							// Queued entries are re-requested without setting changed, so these
							// alone never trigger a redraw.
							if (isEnqueuedEnabled && state == CacheState.QUEUED) {
								if ((item.l()) && (!item.e().b())) {
									radio.cacheService.a(item.b(), false, false);
								}
							} else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isThisPlaylist || !isPlayingItem)) {
								radio.cacheService.a(medium, CacheState.STOPPED);
								changed = true;
							}
						}
						// The current item becomes STREAMING or PLAYING while B() holds, PAUSED
						// when only C() holds, and otherwise keeps its state.
						if (isThisPlaylist && isPlayingItem) {
							if (radio.audioService.B()) {
								if (radio.audioService.F()) {
									radio.cacheService.a(medium, CacheState.STREAMING);
									changed = true;
								} else {
									radio.cacheService.a(medium, CacheState.PLAYING);
									changed = true;
								}
							} else if (radio.audioService.C()) {
								radio.cacheService.a(medium, CacheState.PAUSED);
								changed = true;
							}
						}
					}
					idx = idx + 1;
				}
			} else {
				// Without the audio service only stale cache entries are cleared
				int count = radio.playlist.c();
				int idx = 0;
				changed = false;
				while (idx < count && !isCancelled()) {
					AudioItem item = radio.playlist.b(idx);
					if (item != null) {
						String medium = item.b();
						if (radio.cacheService.b(medium) && radio.cacheService.a(medium).c() && ((!isWiFi) || (!radio.shouldCacheAsMp3(medium)))) {
							radio.cacheService.a(medium, false);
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
		// A cancelled task never refreshes the list, even when entries were already changed.
		if (!isCancelled() && changed) {
			BaseAdapter listAdapter = (BaseAdapter) radio.getListAdapter();
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
		}
	}

}
