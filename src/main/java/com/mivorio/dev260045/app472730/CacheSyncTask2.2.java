package com.mivorio.dev260045.app472730;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Reconciles cache-service entries with the activity's playlist off the UI thread. It returns a
 * Boolean saying whether any entry changed, so the list is redrawn only when needed.
 */
final class CacheSyncTask2 extends AsyncTask<Object, Object, Object> {

    /**
     * Must be assigned before execute(). doInBackground dereferences it without a null check.
     */
    Radio103599 activity;

    @Override
    protected final Object doInBackground(Object... unused) {
        boolean changed = false;
        // With no playlist or no cache service, no entry is touched and the result stays false.
        if (activity.playlist == null || activity.cacheService == null) {
            if (activity.playlist != null) {
                AudioCacheService service = activity.cacheService;
            }
        } else {
            final boolean trackWifi = NetworkState.shouldTrackWifi();
            final boolean autoDownload = NetworkState.shouldAutoDownload();
            AudioService svc = activity.audioService;
            if (svc != null) {
                final boolean playlistMatch = activity.playlist.matches(svc
                        .getPlaylist());
                // When the service holds a different playlist, an empty item is used, so no entry
                // counts as active.
                final AudioItem current = playlistMatch ? activity
                        .audioService.getCurrentItem() : AudioItem.empty();
                final int size = activity.playlist.size();
                // isCancelled() is checked before each item, so a cancel stops the walk between
                // entries. Entries already updated keep their new state.
                for (int i = 0; i < size && !isCancelled(); i++) {
                    final AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        final String key = item.getName();
                        final boolean isActive = item.isSameItem(current);
                        if (activity.cacheService.hasItem(key)) {
                            final CacheItem cacheItem = activity.cacheService
                                    .getItem(key);
                            // A downloaded entry is marked incomplete unless wifi tracking is on
                            // and isItemActive reports the key as active.
                            if (cacheItem.isDownloaded()
                                    && !(trackWifi && Radio103599
                                            .isItemActive(activity, key))) {
                                activity.cacheService
                                        .setDownloadComplete(key, false);
                                changed = true;
                            }
                            final CacheState cacheState = cacheItem.getStatus();
                            // A queued entry is requeued only when auto-download is on and the
                            // item is cacheable and not local. This never sets changed. Otherwise
                            // a playing or streaming entry that is not the service's current item
                            // is stopped.
                            if (autoDownload
                                    && cacheState == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getSource().isLocal()) {
                                    activity.cacheService.setQueued(
                                            item.getName(), false, false);
                                }
                            } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING)
                                    && (!playlistMatch || !isActive)) {
                                activity.cacheService.setStatus(key,
                                        CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // For the service's current item, the live state overrides anything set
                        // above. A service that is neither playing nor paused leaves the status
                        // unchanged.
                        if (playlistMatch && isActive) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.cacheService.setStatus(key,
                                            CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    activity.cacheService.setStatus(key,
                                            CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (activity.audioService.isPaused()) {
                                activity.cacheService.setStatus(key,
                                        CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // Without an audio service no entry can be active, so only the download flag is
                // reconciled.
                final int size = activity.playlist.size();
                for (int i = 0; i < size && !isCancelled(); i++) {
                    final AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        final String key = item.getName();
                        if (activity.cacheService.hasItem(key)) {
                            final CacheItem cacheItem = activity.cacheService
                                    .getItem(key);
                            if (cacheItem.isDownloaded()
                                    && !(trackWifi && Radio103599
                                            .isItemActive(activity, key))) {
                                activity.cacheService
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
        // doInBackground always returns a Boolean, so the cast holds.
        final boolean changed = ((Boolean) result).booleanValue();
        // A cancelled task never refreshes the list, even if entries changed. A null adapter is
        // skipped.
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
