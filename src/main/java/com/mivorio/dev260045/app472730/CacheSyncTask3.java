/*
 * Reconciles the cache service's entries with the activity's playlist on a background thread, then
 * refreshes the list adapter on the UI thread if any entry changed. doInBackground clears complete
 * flags that the cache check does not confirm, may start queued downloads, resets entries that are
 * no longer current to STOPPED, and marks the service's current track as streaming, playing or
 * paused. Its Boolean result tells onPostExecute whether to call notifyDataSetChanged.
 */
package com.mivorio.dev260045.app472730;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask3 extends AsyncTask {
    /**
     * Has no constructor parameter, so the caller must assign it before the task executes.
     */
    Radio103623 radio;

    protected final Object doInBackground(Object params[]) {
        // With no playlist or no bound cache service there is nothing to reconcile, so the result
        // is false and the adapter is not touched.
        if(radio.playlist == null || radio.audioCacheService == null)
            return Boolean.valueOf(false);
        // Both settings are read once per run, so a change made during the loop takes effect on
        // the next run.
        boolean useAutoDownload = AppSettings.isCacheEnabled();
        boolean autoDownload = AppSettings.isAutoDownloadEnabled();
        boolean changed = false;
        // Without a playback service only the complete-flag check applies, because no track can be
        // identified as current.
        if(radio.audioService != null) {
            boolean isSamePlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
            // When the service holds a different playlist, current is AudioItem.empty(), and the
            // isSamePlaylist tests below stop any track from counting as current.
            AudioItem currentItem = isSamePlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
            int count = radio.playlist.size();
            // isCancelled is checked on each pass so a cancelled task stops early. AsyncTask then
            // calls onCancelled instead of onPostExecute, so the partial result is dropped.
            for(int i = 0; i < count && !isCancelled(); i++) {
                AudioItem item = radio.playlist.getItem(i);
                if(item == null)
                    continue;
                String key = item.getUri();
                boolean isSameAsCurrent = item.isSameAs(currentItem);
                if(radio.audioCacheService.hasItem(key)) {
                    CacheItem cacheItem = radio.audioCacheService.getItem(key);
                    // A complete entry has its complete flag cleared unless caching is on and the
                    // track's file is in the cache.
                    if(cacheItem.isDownloaded()) {
                        boolean autoCleanup = false;
                        if(useAutoDownload && radio.isCached(key))
                            autoCleanup = true;
                        if(!autoCleanup) {
                            radio.audioCacheService.setDownloadComplete(key, false);
                            changed = true;
                        }
                    }
                    CacheState status = cacheItem.getState();
                    // A queued entry goes to startDownload only when auto-download is on, the item
                    // is downloadable and its source is not live. This branch does not set
                    // changed, so on its own it never refreshes the list.
                    if(autoDownload && status == CacheState.QUEUED) {
                        if(item.isDownloadable() && !item.getSource().isLive())
                            radio.audioCacheService.startDownload(item.getUri(), false, false);
                    } else if((status == CacheState.PLAYING || status == CacheState.STREAMING) && (!isSamePlaylist || !isSameAsCurrent)) {
                        // Example: the service moves from track 2 to track 3. Track 2 still reads
                        // PLAYING and becomes STOPPED here, and track 3 is marked by the block
                        // below.
                        radio.audioCacheService.setStatus(key, CacheState.STOPPED);
                        changed = true;
                    }
                }
                // Runs even when the track has no cache entry, because it sits outside the hasItem
                // check. A current track that is neither playing nor paused keeps its entry
                // unchanged.
                if(isSamePlaylist && isSameAsCurrent)
                    if(radio.audioService.isPlaying()) {
                        if(radio.audioService.isStreaming()) {
                            radio.audioCacheService.setStatus(key, CacheState.STREAMING);
                            changed = true;
                        } else {
                            radio.audioCacheService.setStatus(key, CacheState.PLAYING);
                            changed = true;
                        }
                    } else if(radio.audioService.isPaused()) {
                        radio.audioCacheService.setStatus(key, CacheState.PAUSED);
                        changed = true;
                    }
            }
        } else {
            // No service is bound, so this loop only clears unconfirmed complete flags and leaves
            // every status as it is.
            int count = radio.playlist.size();
            for(int i = 0; i < count && !isCancelled(); i++) {
                AudioItem item = radio.playlist.getItem(i);
                if(item == null)
                    continue;
                String key = item.getUri();
                if(radio.audioCacheService.hasItem(key)) {
                    CacheItem cacheItem = radio.audioCacheService.getItem(key);
                    if(cacheItem.isDownloaded()) {
                        boolean autoCleanup = false;
                        if(useAutoDownload && radio.isCached(key))
                            autoCleanup = true;
                        if(!autoCleanup) {
                            radio.audioCacheService.setDownloadComplete(key, false);
                            changed = true;
                        }
                    }
                }
            }
        }

        return Boolean.valueOf(changed);
    }

    protected final void onCancelled() {
    }

    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean)result;
        // A cancelled task leaves the adapter untouched.
        if(isCancelled())
            return;
        if(changed.booleanValue()) {
            // The refresh is skipped when no adapter is set. The cast assumes the list adapter is
            // a BaseAdapter.
            BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
}
