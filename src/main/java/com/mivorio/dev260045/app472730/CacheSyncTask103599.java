/*
 * Runs on a background thread to reconcile the cache service's per-item records with Radio103599's
 * playlist and its player state, then refreshes the list on the UI thread if anything was written.
 * doInBackground walks every playlist item and may clear download-complete flags, start queued
 * downloads, reset stale playing or streaming states, and stamp the player's current item with its
 * live state. The Boolean it returns tells onPostExecute whether to call notifyDataSetChanged. The
 * activity field is not assigned in this class, so the caller must set it before execute.
 */
package com.mivorio.dev260045.app472730;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask103599 extends AsyncTask<Object, Object, Object> {

    /**
     * Dereferenced in doInBackground without a null check, so it must be assigned before the task
     * starts.
     */
    Radio103599 activity;

    @Override
    protected final Object doInBackground(Object... unused) {
        // Becomes true on any status or download-flag write, but not when a download is started.
        boolean changed = false;
        // Without both a playlist and a cache service, nothing is reconciled and the result is
        // false.
        if (activity.playlist == null || activity.audioCacheService == null) {
            if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }
        } else {
            // Both settings are read once per run, so a change made while the task runs only takes
            // effect on the next task.
            final boolean trackWifi = AppSettings.isCacheEnabled();
            final boolean autoDownload = AppSettings.isAutoDownloadEnabled();
            // With a player, full reconciliation runs; without one, only the download-complete
            // check runs.
            AudioService svc = activity.audioService;
            if (svc != null) {
                // If the activity's playlist is not the player's, current is an empty item, so no
                // entry counts as active and every playing or streaming entry is stopped.
                final boolean playlistMatch = activity.playlist.isSamePlaylist(svc
                        .getPlaylist());
                final AudioItem current = playlistMatch ? activity
                        .audioService.getCurrentItem() : AudioItem.empty();
                final int size = activity.playlist.size();
                // isCancelled is checked before each item, so a cancel stops the loop between
                // items and returns whatever changed up to that point.
                for (int i = 0; i < size && !isCancelled(); i++) {
                    final AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        final String key = item.getUri();
                        final boolean isActive = item.isSameAs(current);
                        if (activity.audioCacheService.hasItem(key)) {
                            final CacheItem cacheItem = activity.audioCacheService
                                    .getItem(key);
                            // A downloaded entry is marked incomplete unless wifi tracking is on
                            // and isCached reports the key's file as present.
                            if (cacheItem.isDownloaded()
                                    && !(trackWifi && activity.isCached(key))) {
                                activity.audioCacheService
                                        .setDownloadComplete(key, false);
                                changed = true;
                            }
                            final CacheState cacheState = cacheItem.getState();
                            // Queued entries start only when they are downloadable and not live.
                            // Example: with auto-download off, a QUEUED entry falls to the else-if
                            // and, being neither PLAYING nor STREAMING, is left unchanged.
                            if (autoDownload
                                    && cacheState == CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.getSource().isLive()) {
                                    activity.audioCacheService.startDownload(
                                            item.getUri(), false, false);
                                }
                            } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING)
                                    && (!playlistMatch || !isActive)) {
                                // A playing or streaming state on any entry other than the
                                // player's active one is stale and is reset to STOPPED.
                                activity.audioCacheService.setStatus(key,
                                        CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // This block sits outside the hasItem check, so setStatus is called for
                        // the active key even when hasItem returned false.
                        if (playlistMatch && isActive) {
                            // When the player is playing, isStreaming chooses STREAMING over
                            // PLAYING. A player that is neither playing nor paused leads to no
                            // write, and changed is left as it was.
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.audioCacheService.setStatus(key,
                                            CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    activity.audioCacheService.setStatus(key,
                                            CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (activity.audioService.isPaused()) {
                                activity.audioCacheService.setStatus(key,
                                        CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // With no player there is no active item, so states are left alone and only the
                // download flags are checked.
                final int size = activity.playlist.size();
                for (int i = 0; i < size && !isCancelled(); i++) {
                    final AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        final String key = item.getUri();
                        if (activity.audioCacheService.hasItem(key)) {
                            final CacheItem cacheItem = activity.audioCacheService
                                    .getItem(key);
                            if (cacheItem.isDownloaded()
                                    && !(trackWifi && activity.isCached(key))) {
                                activity.audioCacheService
                                        .setDownloadComplete(key, false);
                                changed = true;
                            }
                        }
                    }
                }
            }
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        // Unboxes the Boolean built at the end of doInBackground.
        final boolean changed = ((Boolean) result).booleanValue();
        // The list is redrawn only when the task was not cancelled and something was written. A
        // null adapter is skipped.
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
