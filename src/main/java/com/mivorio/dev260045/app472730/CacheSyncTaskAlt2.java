/*
 * Brings the cache service's per-track entries into line with the activity's playlist off the UI
 * thread, then refreshes the list on the UI thread if anything changed. Each entry may lose its
 * complete flag, have a queued download started, be stopped once it stops being current, or take
 * the service's playing, streaming or paused state. The radio field must be assigned before the
 * task executes, because the constructor takes no arguments.
 */
package com.mivorio.dev260045.app472730;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTaskAlt2 extends AsyncTask {

    protected final Object doInBackground(Object params[]) {
        // A missing playlist or cache service makes the run a no-op returning false.
        if(radio.playlist == null || radio.audioCacheService == null)
            return Boolean.valueOf(false);
        // The settings are sampled once, so the whole pass uses the same values.
        boolean useAutoDownload = AppSettings.isCacheEnabled();
        boolean autoDownload = AppSettings.isAutoDownloadEnabled();
        boolean changed = false;
        if(radio.audioService != null) {
            boolean isSamePlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
            // With a different playlist in the service, current becomes AudioItem.empty(). The
            // isSamePlaylist conditions below then keep every track from being treated as current.
            AudioItem currentItem = isSamePlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
            int count = radio.playlist.size();
            // Checking isCancelled on each pass lets cancellation cut the loop short. AsyncTask
            // then skips onPostExecute.
            for(int i = 0; i < count && !isCancelled(); i++) {
                AudioItem item = radio.playlist.getItem(i);
                if(item == null)
                    continue;
                String key = item.getUri();
                boolean isSameAsCurrent = item.isSameAs(currentItem);
                if(radio.audioCacheService.hasItem(key)) {
                    CacheItem cacheItem = radio.audioCacheService.getItem(key);
                    // The complete flag is kept only when caching is enabled and isCached confirms
                    // the key. Otherwise it is cleared and the list is marked changed.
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
                    // Starting a queued download does not set changed, so this alone does not
                    // trigger a list refresh. Live or non-downloadable items are never started.
                    if(autoDownload && status == CacheState.QUEUED) {
                        if(item.isDownloadable() && !item.getSource().isLive())
                            radio.audioCacheService.startDownload(item.getUri(), false, false);
                    } else if((status == CacheState.PLAYING || status == CacheState.STREAMING) && (!isSamePlaylist || !isSameAsCurrent)) {
                        // Applies to an entry still marked PLAYING or STREAMING when it is not the
                        // service's current track, or when the service is on another playlist.
                        radio.audioCacheService.setStatus(key, CacheState.STOPPED);
                        changed = true;
                    }
                }
                // This is outside the hasItem check, so the current track's status is set even
                // without an existing entry. If the service is neither playing nor paused, nothing
                // is written.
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
            // With no playback service bound, only the complete-flag check runs.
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
        // After cancellation the adapter is left alone.
        if(isCancelled())
            return;
        if(changed.booleanValue()) {
            // No adapter means nothing to refresh. A set adapter must be a BaseAdapter for the
            // cast.
            BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    /**
     * Must be set by the creator before execute.
     */
    Radio103628 radio;

    CacheSyncTaskAlt2() {
    }
}
