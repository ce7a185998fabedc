/*
 * Reconciles Radio103607's playlist against its audio cache service and player on a background
 * thread, then redraws the list on the UI thread when any record changed. doInBackground copies
 * the player and cache references into locals once. For each item it clears download-complete
 * flags that Radio103607.isItemActive does not confirm, starts queued downloads under
 * auto-download, resets stale playing or streaming states to STOPPED, and sets the player's
 * current item to its live state. The boolean result goes to onPostExecute. The activity field
 * must be assigned before execute.
 */
package com.mivorio.dev260045.app472730;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTaskAlt extends AsyncTask<Object, Object, Object> {

    /**
     * Not assigned in this class; doInBackground reads it without a null check.
     */
    Radio103607 activity;

    @Override
    protected final Object doInBackground(final Object... unused) {
        // Set by status and download-flag writes only; starting a download does not count as a
        // change.
        boolean changed = false;

        // Only proceed if the cache service is bound and we have a valid
        // playlist
        if (activity.playlist != null && activity.cacheService != null) {
            // Read once per run, so setting changes made during the task apply only to the next
            // task.
            final boolean trackWifi = AppSettings.isCacheEnabled();
            final boolean autoDownload = AppSettings.isAutoDownloadEnabled();
            // The locals keep the references taken at the start, so the loop uses the same player
            // and cache even if the activity's fields change while the task runs.
            final AudioService svc = activity.audioService;
            if (svc != null) {
                final boolean playlistMatch = activity.playlist.isSamePlaylist(
                        svc.getPlaylist());
                // On a playlist mismatch, the empty item makes isActive false for every entry, so
                // each playing or streaming entry is stopped.
                final AudioItem current = playlistMatch ?
                        svc.getCurrentItem() : AudioItem.empty();
                final int size = activity.playlist.size();
                final AudioCacheService cache = activity.cacheService;
                // A cancel is seen between items, and the task returns whatever changed so far.
                for (int i = 0; i < size && !isCancelled(); i++) {
                    final AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        final String key = item.getUri();
                        boolean isActive = item.isSameAs(current);

                        if (cache.hasItem(key)) {
                            // Get the cache state 
                            final CacheItem cacheItem = cache.getItem(key);
                        
                            // A downloaded entry keeps its complete flag only when the cache
                            // setting is on and isItemActive confirms the key. Example: with the
                            // setting off, every downloaded entry is reset and changed becomes
                            // true.
                            if (cacheItem.isDownloaded() && !(trackWifi && Radio103607.isItemActive(activity, key))) {
                                cache.setDownloadComplete(key, false);
                                changed = true;
                            }
                            
                            final CacheState cacheState = cacheItem.getState();
                            // Queued entries start only if they are downloadable and not live.
                            // With auto-download off, a QUEUED entry reaches the else-if and is
                            // left unchanged.
                            if (autoDownload && cacheState == CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.getSource().isLive()) {
                                    cache.startDownload(item.getUri(), false, false);
                                }
                            } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!playlistMatch || !isActive)) {
                                // Any entry still marked as playing or streaming that is not the
                                // player's active item is reset.
                                cache.setStatus(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }

                        // If the service is playing the same track, then update
                        // the item state based on whether the service is
                        // playing, paused or streaming.
                        if (playlistMatch && isActive) {
                            // This runs even when hasItem was false, so the active key gets a
                            // status write anyway. If the player is neither playing nor paused,
                            // nothing is written.
                            if (svc.isPlaying()) {
                                if (svc.isStreaming()) {
                                    // Stream
                                    cache.setStatus(key, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    // Play
                                    cache.setStatus(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (svc.isPaused()) {
                                cache.setStatus(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // Update the download state of all items
                final int size = activity.playlist.size();
                final AudioCacheService cache = activity.cacheService;
                // Without a player, no item is active, so playback states are not touched and only
                // the download flags are checked.
                for (int i = 0; i < size && !isCancelled(); i++) {
                    final AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        final String key = item.getUri();
                        if (cache.hasItem(key)) {
                            // Get the cache state 
                            final CacheItem cacheItem = cache.getItem(key);
                            if (cacheItem.isDownloaded() && !(trackWifi && Radio103607.isItemActive(activity, key))) {
                                cache.setDownloadComplete(key, false);
                                changed = true;
                            }
                        }
                    }
                }
            }
        } else {
            if (activity.playlist != null) {
                final AudioCacheService service = activity.cacheService;
            }
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(final Object result) {
        final boolean changed = ((Boolean) result).booleanValue();
        // Redraws only for an uncancelled run that wrote something; a null adapter is skipped.
        if (!isCancelled() && changed) {
            final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
