/*
 * Reconciles the cache entries of the radio's playlist with the playback service off the UI
 * thread, then refreshes the list if anything changed. doInBackground returns a Boolean that
 * becomes true once any status or download flag is written. onPostExecute notifies the list
 * adapter only for true and only if the task was not cancelled. The radio field gets no
 * constructor argument and must be assigned before execute, since the background pass dereferences
 * it at once.
 */
package com.mivorio.dev260045.app472730;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask4 extends AsyncTask {
    Radio103632 radio;

    CacheSyncTask4() {
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed;
        // Nothing is written and false is returned unless both a playlist and the cache service
        // are present.
        if (this.radio.playlist != null && this.radio.audioCacheService != null) {
            boolean cacheCheckEnabled = AppSettings.isCacheEnabled();
            boolean autoDownloadEnabled = AppSettings.isAutoDownloadEnabled();
            if (this.radio.audioService != null) {
                // The service's current item is used only when it is playing this same playlist;
                // otherwise AudioItem.empty() becomes the comparison target.
                boolean samePlaylist = this.radio.playlist.isSamePlaylist(this.radio.audioService.getPlaylist());
                AudioItem currentItem = samePlaylist ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
                int size = this.radio.playlist.size();
                changed = false;
                // isCancelled is checked on every step, so a cancelled task stops early with the
                // change flag gathered so far.
                for (int i = 0; i < size && !isCancelled(); i++) {
                    AudioItem audioItem = this.radio.playlist.getItem(i);
                    if (audioItem != null) {
                        String url = audioItem.getUri();
                        boolean isCurrent = audioItem.isSameAs(currentItem);
                        if (this.radio.audioCacheService.hasItem(url)) {
                            CacheItem item = this.radio.audioCacheService.getItem(url);
                            // A downloaded entry has its download-complete flag cleared unless
                            // cache checking is on and isDifferentHtml reports true for its url;
                            // with cache checking off, every downloaded entry is cleared.
                            if (item.isDownloaded() && !(cacheCheckEnabled && this.radio.isDifferentHtml(url))) {
                                this.radio.audioCacheService.setDownloadComplete(url, false);
                                changed = true;
                            }
                            CacheState state = item.getState();
                            // A queued entry goes to startDownload only when auto-download is on
                            // and the item is streamable and not cached yet.
                            if (autoDownloadEnabled && state == CacheState.QUEUED) {
                                if (audioItem.isDownloadable() && !audioItem.getSource().isLive()) {
                                    this.radio.audioCacheService.startDownload(audioItem.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                                this.radio.audioCacheService.setStatus(url, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current item's status is written from the live service state even
                        // without a cache entry; when the service is neither playing nor paused it
                        // is left as it was.
                        if (samePlaylist && isCurrent) {
                            if (this.radio.audioService.isPlaying()) {
                                if (this.radio.audioService.isStreaming()) {
                                    this.radio.audioCacheService.setStatus(url, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.radio.audioCacheService.setStatus(url, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.radio.audioService.isPaused()) {
                                this.radio.audioCacheService.setStatus(url, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // Without a playback service only the download-complete pass runs; queued, playing
                // and streaming states are not touched.
                int size = this.radio.playlist.size();
                changed = false;
                for (int i = 0; i < size && !isCancelled(); i++) {
                    AudioItem audioItem = this.radio.playlist.getItem(i);
                    if (audioItem != null) {
                        String url = audioItem.getUri();
                        if (this.radio.audioCacheService.hasItem(url) && this.radio.audioCacheService.getItem(url).isDownloaded()
                                && !(cacheCheckEnabled && this.radio.isDifferentHtml(url))) {
                            this.radio.audioCacheService.setDownloadComplete(url, false);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            if (this.radio.playlist != null) {
                AudioCacheService service = this.radio.audioCacheService;
            }
            changed = false;
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean bool = (Boolean) result;
        // A cancelled task's result is dropped, and a missing adapter is tolerated.
        if (!isCancelled() && bool.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
