/*
 * Reconciles the cache service's records with the activity's playlist on a background thread and
 * reports whether any record changed. Downloaded entries lose that mark when caching is off or the
 * file is gone. With a playback service, queued entries start downloading under auto-download,
 * stale playing or streaming marks are stopped, and the current item gets its live status. A true
 * result makes onPostExecute refresh the list adapter unless the task was cancelled.
 */
package com.mivorio.dev260045.app472730;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class RefreshCacheStateTask extends AsyncTask
{

    @Override
    protected Object doInBackground(Object[] params)
    {
        // Nothing to reconcile without a playlist or a cache service; false means the list is not
        // redrawn.
        if (radio.playlist == null || radio.audioCacheService == null)
        {
            return new Boolean(false);
        }

        boolean changed = false;
        final boolean cacheEnabled = AppSettings.isCacheEnabled();
        final boolean autoCache = AppSettings.isAutoDownloadEnabled();
        if (radio.audioService != null)
        {
            final boolean playlistPlaying = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
            // When the service plays another playlist, entries are compared with AudioItem.empty()
            // instead of its current item.
            final AudioItem playingItem = playlistPlaying ? radio.audioService.getCurrentItem() : AudioItem.empty();
            final int numItems = radio.playlist.size();
            // isCancelled is checked before each item, so a cancel stops the pass between items.
            for (int i = 0; i < numItems && !isCancelled(); i++)
            {
                final AudioItem item = radio.playlist.getItem(i);
                if (item == null)
                {
                    continue;
                }
                final String filename = item.getUri();
                final boolean isCurrentItem = item.isSameAs(playingItem);

                if (radio.audioCacheService.hasItem(filename))
                {
                    CacheItem c = radio.audioCacheService.getItem(filename);
                    if (c.isDownloaded())
                    {
                        // An entry marked downloaded is reset to not downloaded when caching is
                        // off or its file is no longer cached.
                        if (!cacheEnabled || !radio.isFileCached(filename))
                        {
                            radio.audioCacheService.setDownloadComplete(filename, false);
                            changed = true;
                        }
                    }
                    CacheState s = c.getState();
                    if (autoCache && s == CacheState.QUEUED)
                    {
                        // Live sources and non-downloadable items stay queued even with
                        // auto-download on.
                        if (item.isDownloadable() && !item.getSource().isLive())
                        {
                            radio.audioCacheService.startDownload(item.getUri(), false, false);
                        }
                    }
                    else if (s == CacheState.PLAYING || s == CacheState.STREAMING)
                    {
                        // reset items that are no longer the one being played
                        if (!playlistPlaying || !isCurrentItem)
                        {
                            radio.audioCacheService.setStatus(filename, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                }

                // Only the item the service plays from this playlist is marked; streaming takes
                // precedence over playing, and a service neither playing nor paused leaves the
                // mark untouched.
                if (playlistPlaying && isCurrentItem)
                {
                    if (radio.audioService.isPlaying())
                    {
                        // changed is set even when the status already had this value, so a playing
                        // item makes every pass redraw the list.
                        if (radio.audioService.isStreaming())
                        {
                            radio.audioCacheService.setStatus(filename, CacheState.STREAMING);
                            changed = true;
                        }
                        else
                        {
                            radio.audioCacheService.setStatus(filename, CacheState.PLAYING);
                            changed = true;
                        }
                    }
                    else if (radio.audioService.isPaused())
                    {
                        radio.audioCacheService.setStatus(filename, CacheState.PAUSED);
                        changed = true;
                    }
                }
            }
        }
        else
        {
            // Without a playback service only the downloaded marks are checked; queued and playing
            // states are left alone.
            final int numItems = radio.playlist.size();
            for (int i = 0; i < numItems && !isCancelled(); i++)
            {
                final AudioItem item = radio.playlist.getItem(i);
                if (item == null)
                {
                    continue;
                }
                final String filename = item.getUri();

                if (radio.audioCacheService.hasItem(filename))
                {
                    CacheItem c = radio.audioCacheService.getItem(filename);
                    if (c.isDownloaded())
                    {
                        if (!cacheEnabled || !radio.isFileCached(filename))
                        {
                            radio.audioCacheService.setDownloadComplete(filename, false);
                            changed = true;
                        }
                    }
                }
            }
        }

        return new Boolean(changed);
    }

    @Override
    protected void onPostExecute(Object result)
    {
        // The background pass always returns a Boolean; the adapter is refreshed only when it is
        // true and the task was not cancelled.
        Boolean changed = (Boolean) result;
        if (!isCancelled())
        {
            if (changed)
            {
                final BaseAdapter listAdapter = (BaseAdapter) radio.getListAdapter();
                if (listAdapter != null)
                {
                    listAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Nothing to undo on cancel: changes already written to the cache service stay.
     */
    @Override
    protected void onCancelled()
    {
        return;
    }

    Radio103522 radio;
}
