/*
 * Background task for Radio103568 that brings the cache service's entries in line with the
 * playlist and the playback service. Each playlist item that has a cache entry is checked. A
 * downloaded entry loses its complete flag if caching is off or its file is gone. With a playback
 * service present, stale live states are reset and the current item gets its live state. The
 * worker returns whether anything changed, and onPostExecute then redraws the list on the UI
 * thread.
 */
package com.mivorio.dev260045.app472730;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask103568 extends AsyncTask {
    /**
     * Must be assigned before execute, because this class never sets it and doInBackground
     * dereferences it straight away.
     */
    Radio103568 radio;

    @Override
    protected final Object doInBackground(Object params[]) {
        boolean changed = false;
        if(radio.playlist == null || radio.cacheService == null)
        {
            if(radio.playlist != null)
            {
                AudioCacheService cacheService = radio.cacheService;
            }

        } else
        {
            // Both settings are read once per run, so a change made during a run takes effect only
            // on the next run.
            boolean cacheEnabled = AppSettings.isCacheEnabled();
            boolean autoDownload = AppSettings.isAutoDownloadEnabled();
            if(radio.audioService != null)
            {
                // For a foreign playlist currentItem becomes the empty item, and every later
                // current-item check also requires samePlaylist, so no entry here takes a state
                // from another playlist.
                boolean samePlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
                AudioItem currentItem;
                if(!samePlaylist)
                    currentItem = AudioItem.empty();
                else
                    currentItem = radio.audioService.getCurrentItem();
                boolean updated = false;
                int index = 0;
                int count = radio.playlist.size();
                // isCancelled is tested before each item, so a cancel stops the loop between
                // items; entries already changed stay changed.
                while(index < count && !isCancelled()) 
                {
                    AudioItem audioItem = radio.playlist.getItem(index);
                    if(audioItem != null)
                    {
                        String id = audioItem.getUri();
                        boolean isCurrent = audioItem.isSameAs(currentItem);
                        if(radio.cacheService.hasItem(id))
                        {
                            CacheItem cacheItem = radio.cacheService.getItem(id);
                            // Example: with caching off, keep is false, so every downloaded entry
                            // is marked not complete regardless of its file.
                            if(cacheItem.isDownloaded())
                            {
                                boolean keep;
                                if(cacheEnabled)
                                    keep = radio.isCachedFile(id);
                                else
                                    keep = false;
                                if(!keep)
                                {
                                    radio.cacheService.setDownloadComplete(id, false);
                                    updated = true;
                                }
                            }
                            CacheState state = cacheItem.getState();
                            // A queued item starts downloading only when auto download is on and
                            // the item is downloadable and not a live stream.
                            if(autoDownload && state == CacheState.QUEUED)
                            {
                                if(audioItem.isDownloadable() && !audioItem.getSource().isLive())
                                    radio.cacheService.startDownload(audioItem.getUri(), false, false);
                            } else
                            if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent))
                            {
                                radio.cacheService.setStatus(id, CacheState.STOPPED);
                                updated = true;
                            }
                        }
                        // The current item gets STREAMING or PLAYING while playing, or PAUSED
                        // while paused; when the service is neither, its status is not touched
                        // here.
                        if(samePlaylist && isCurrent)
                        {
                            if(radio.audioService.isPlaying())
                            {
                                if(radio.audioService.isStreaming())
                                {
                                    radio.cacheService.setStatus(id, CacheState.STREAMING);
                                    updated = true;
                                } else
                                {
                                    radio.cacheService.setStatus(id, CacheState.PLAYING);
                                    updated = true;
                                }
                            } else
                            if(radio.audioService.isPaused())
                            {
                                radio.cacheService.setStatus(id, CacheState.PAUSED);
                                updated = true;
                            }
                        }
                    }
                    index++;
                }
                changed = updated;
            } else
            {
                // Without a playback service only the downloaded-flag check runs, and play states
                // are left as they are.
                int count = radio.playlist.size();
                boolean updated = false;
                for(int index = 0; index < count && !isCancelled(); index++)
                {
                    AudioItem audioItem = radio.playlist.getItem(index);
                    if(audioItem != null)
                    {
                        String id = audioItem.getUri();
                        if(radio.cacheService.hasItem(id))
                        {
                            CacheItem cacheItem = radio.cacheService.getItem(id);
                            if(cacheItem.isDownloaded())
                            {
                                boolean keep;
                                if(cacheEnabled)
                                    keep = radio.isCachedFile(id);
                                else
                                    keep = false;
                                if(!keep)
                                {
                                    radio.cacheService.setDownloadComplete(id, false);
                                    updated = true;
                                }
                            }
                        }
                    }
                }
                changed = updated;
            }
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        // An uncancelled run that reported a change is the only case that refreshes the adapter.
        Boolean result = (Boolean)obj;
        if(!isCancelled() && result.booleanValue())
        {
            // notifyDataSetChanged makes the list redraw its rows with the new cache states; a
            // null adapter is skipped.
            BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

}
