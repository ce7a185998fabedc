/*
 * Brings the cache service's per-item records into line with the current playlist on a background
 * thread, then refreshes the list on the UI thread if anything changed. doInBackground walks every
 * playlist item. It clears download-complete flags that no longer hold, and when an audio service
 * is bound it also sets each item's playback status from that service. The Boolean it returns says
 * whether any record was changed, and onPostExecute uses it to decide on notifyDataSetChanged. The
 * radio field must be assigned before the task runs, since no constructor sets it and it is read
 * without a null check.
 */
package com.mivorio.dev260045.app472730;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaylistCacheTask extends AsyncTask {
    Radio103542 radio;

    @Override
    protected final Object doInBackground(final Object[] params) {
        boolean changed = false;
        // Without a playlist or a cache service the task does nothing and returns false.
        if (radio.playlist != null && radio.cacheService != null) {
            final boolean cacheEnabled = AppSettings.isCacheEnabled();
            final boolean autoDownload = AppSettings.isAutoDownloadEnabled();
            if (radio.audioService != null) {
                // isServicePlaylist says whether the service holds this same playlist. If not,
                // AudioItem.empty() stands in for the current item in the isSameAs comparisons.
                final boolean isServicePlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
                final AudioItem currentItem = isServicePlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
                // isCancelled is checked before each item, so a cancel stops the loop between
                // items and keeps the updates already made.
                for (int count = radio.playlist.size(), i = 0; i < count && !this.isCancelled(); ++i) {
                    final AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        final String id = item.getUri();
                        final boolean isCurrent = item.isSameAs(currentItem);
                        if (radio.cacheService.hasItem(id)) {
                            final CacheItem cacheItem = radio.cacheService.getItem(id);
                            // A finished download is marked incomplete when caching is off or
                            // isCached returns false for the id.
                            if (cacheItem.isDownloaded() && (!cacheEnabled || !radio.isCached(id))) {
                                radio.cacheService.setDownloadComplete(id, false);
                                changed = true;
                            }
                            final CacheState state = cacheItem.getState();
                            // With auto download on, a QUEUED item starts downloading only if it
                            // is downloadable and its source is not live; starting it does not
                            // count as a change. Otherwise an item still marked PLAYING or
                            // STREAMING becomes STOPPED, unless it is the current item of the
                            // service's playlist.
                            if (autoDownload && state == CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.getSource().isLive()) {
                                    radio.cacheService.startDownload(item.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isServicePlaylist || !isCurrent)) {
                                radio.cacheService.setStatus(id, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current item then gets its live status: STREAMING or PLAYING while
                        // playing, PAUSED while paused. This runs even when the cache has no
                        // record for the id. In any other state the status is left as the steps
                        // above set it.
                        if (isServicePlaylist && isCurrent) {
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.cacheService.setStatus(id, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    radio.cacheService.setStatus(id, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (radio.audioService.isPaused()) {
                                radio.cacheService.setStatus(id, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // Without an audio service only the stale download-complete check runs, and no
                // status is touched.
                for (int count = radio.playlist.size(), i = 0; i < count && !this.isCancelled(); ++i) {
                    final AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        final String id = item.getUri();
                        if (radio.cacheService.hasItem(id) && radio.cacheService.getItem(id).isDownloaded() && (!cacheEnabled || !radio.isCached(id))) {
                            radio.cacheService.setDownloadComplete(id, false);
                            changed = true;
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
    protected final void onPostExecute(final Object o) {
        final Boolean result = (Boolean) o;
        // A cancelled task or a false result skips the refresh, and a null adapter is skipped as
        // well.
        if (!this.isCancelled() && result) {
            final BaseAdapter baseAdapter = (BaseAdapter) radio.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }
}
