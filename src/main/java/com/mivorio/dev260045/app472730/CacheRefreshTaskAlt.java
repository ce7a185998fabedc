/*
 * Background pass for Radio103640 that aligns each playlist item's cache entry with the settings
 * and the audio service. It returns true when any entry changed, so onPostExecute can redraw the
 * list. Downloaded entries lose their complete flag when caching is off or isCached is false for
 * their uri. With a service bound, queued entries may start downloading, stale playing or
 * streaming entries are stopped, and the service's current item gets PLAYING, STREAMING or PAUSED.
 * Without a service only the download check runs. isCancelled is checked before each item.
 */
package com.mivorio.dev260045.app472730;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTaskAlt extends AsyncTask {
    Radio103640 radio;

    protected final void onCancelled() {
    }

    CacheRefreshTaskAlt() {
    }

    protected final Object doInBackground(Object[] params) {
        boolean isCurrentTrack;
        boolean isCurrentState;
        boolean updated = false;
        // With no playlist or no cache service the task returns false without touching anything.
        if (this.radio.playlist == null || this.radio.cacheService == null) {
            return new Boolean(updated);
        }
        boolean cacheEnabled = AppSettings.isCacheEnabled();
        boolean queueEnabled = AppSettings.isAutoDownloadEnabled();
        if (this.radio.audioService != null) {
            if (this.radio.playlist.isSamePlaylist(this.radio.audioService.getPlaylist())) {
                isCurrentTrack = true;
            } else {
                isCurrentTrack = false;
            }
            // If the service is on another playlist, AudioItem.empty() is compared instead, so no
            // item below counts as current.
            AudioItem currentTrack = isCurrentTrack ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
            int count2 = this.radio.playlist.size();
            int i3 = 0;
            while (true) {
                if (i3 >= count2 || isCancelled()) {
                    break;
                }
                AudioItem item3 = this.radio.playlist.getItem(i3);
                if (item3 != null) {
                    String itemId3 = item3.getUri();
                    if (item3.isSameAs(currentTrack)) {
                        isCurrentState = true;
                    } else {
                        isCurrentState = false;
                    }
                    if (this.radio.cacheService.hasItem(itemId3)) {
                        CacheItem cached2 = this.radio.cacheService.getItem(itemId3);
                        // Example: with caching on and isCached true the flag stays. With caching
                        // off, every downloaded entry is cleared whatever isCached returns.
                        if (cached2.isDownloaded() && (!cacheEnabled || !this.radio.isCached(itemId3))) {
                            this.radio.cacheService.setDownloadComplete(itemId3, false);
                            updated = true;
                        }
                        CacheState state = cached2.getState();
                        // Starting a download does not set updated, so it alone causes no redraw.
                        // A QUEUED entry with auto-download off falls to the next test, which
                        // cannot match it.
                        if (queueEnabled && state == CacheState.QUEUED) {
                            if (item3.isDownloadable() && !item3.getSource().isLive()) {
                                this.radio.cacheService.startDownload(item3.getUri(), false, false);
                            }
                        } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isCurrentTrack || !isCurrentState)) {
                            // A PLAYING or STREAMING entry is stopped unless it is the current
                            // item of the service's own playlist. Example: same playlist but
                            // another item current gives STOPPED.
                            this.radio.cacheService.setStatus(itemId3, CacheState.STOPPED);
                            updated = true;
                        }
                    }
                    // The current item mirrors the service, with streaming taking precedence over
                    // playing. A service neither playing nor paused leaves the status as is.
                    if (isCurrentTrack && isCurrentState) {
                        if (this.radio.audioService.isPlaying()) {
                            if (this.radio.audioService.isStreaming()) {
                                this.radio.cacheService.setStatus(itemId3, CacheState.STREAMING);
                                updated = true;
                            } else {
                                this.radio.cacheService.setStatus(itemId3, CacheState.PLAYING);
                                updated = true;
                            }
                        } else if (this.radio.audioService.isPaused()) {
                            this.radio.cacheService.setStatus(itemId3, CacheState.PAUSED);
                            updated = true;
                        }
                    }
                }
                i3++;
            }
        } else {
            // Without an audio service there is no current item, so only the download-flag check
            // runs.
            int count3 = this.radio.playlist.size();
            int i4 = 0;
            boolean updated3 = false;
            while (i4 < count3 && !isCancelled()) {
                AudioItem item4 = this.radio.playlist.getItem(i4);
                if (item4 != null) {
                    String itemId4 = item4.getUri();
                    if (this.radio.cacheService.hasItem(itemId4)) {
                        CacheItem cached3 = this.radio.cacheService.getItem(itemId4);
                        if (cached3.isDownloaded() && (!cacheEnabled || !this.radio.isCached(itemId4))) {
                            this.radio.cacheService.setDownloadComplete(itemId4, false);
                            updated3 = true;
                        }
                    }
                }
                i4++;
            }
            updated = updated3;
        }
        return new Boolean(updated);
    }

    protected final void onPostExecute(Object result) {
        Boolean updated = (Boolean) result;
        // A cancelled task skips the redraw even if entries changed; onCancelled does nothing
        // either.
        if (!isCancelled() && updated.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
