/*
 * Background task that checks the cache service's record for each playlist entry against local
 * files and the audio service's playback, then refreshes the list if any record changed.
 * doInBackground walks the entries in order. A complete entry that fails the local check is reset,
 * a queued entry may start downloading, and a stale PLAYING or STREAMING mark becomes STOPPED. The
 * current item then takes PLAYING, STREAMING or PAUSED from the service. It returns true when any
 * record changed, and onPostExecute then calls notifyDataSetChanged.
 */
package com.mivorio.dev260045.app472730;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class LoadTask2 extends AsyncTask
{

    /**
     * The constructor leaves this null, so the caller must assign it before execute; otherwise
     * doInBackground throws NullPointerException.
     */
    Radio103619 activity;

    LoadTask2()
    {
    }

    @Override
    protected Object doInBackground(Object aobj[])
    {
        boolean flag;
        // Without both a playlist and a cache service, no record is touched and the result is
        // false.
        if (activity.playlist != null && activity.cacheService != null)
        {
            // Read once per pass. When caching is off the file check is skipped, so every complete
            // entry is marked not cached.
            boolean online = AppSettings.isCacheEnabled();
            boolean downloadAllowed = AppSettings.isAutoDownloadEnabled();
            if (activity.audioService != null)
            {
                // When a different playlist is playing, an empty item stands in for the current
                // item.
                boolean playingThisPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                AudioItem currentItem;
                if (playingThisPlaylist)
                {
                    currentItem = activity.audioService.getCurrentItem();
                } else
                {
                    currentItem = AudioItem.empty();
                }
                int count = activity.playlist.size();
                flag = false;
                // isCancelled is checked before each entry, so cancel stops the walk between
                // entries; null entries are skipped.
                for (int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem audioitem = activity.playlist.getItem(i);
                    if (audioitem != null)
                    {
                        String s = audioitem.getUri();
                        boolean isCurrent = audioitem.isSameAs(currentItem);
                        if (activity.cacheService.hasItem(s))
                        {
                            CacheItem cacheitem = activity.cacheService.getItem(s);
                            // For example, a complete entry whose file check fails, or any
                            // complete entry while caching is off, is marked not cached.
                            if (cacheitem.isDownloaded() && !(online && activity.isCachedLocally(s)))
                            {
                                activity.cacheService.setDownloadComplete(s, false);
                                flag = true;
                            }
                            CacheState state = cacheitem.getState();
                            // A queued entry starts downloading only when auto download is on, the
                            // item is downloadable and its source is not live. Otherwise the
                            // queued entry is left as it is.
                            if (downloadAllowed && state == CacheState.QUEUED)
                            {
                                if (audioitem.isDownloadable() && !audioitem.getSource().isLive())
                                {
                                    activity.cacheService.startDownload(audioitem.getUri(), false, false);
                                }
                            } else
                            if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!playingThisPlaylist || !isCurrent))
                            {
                                // For example, an entry marked PLAYING while another playlist
                                // plays, or while a different entry is current, is set to STOPPED
                                // here.
                                activity.cacheService.setStatus(s, CacheState.STOPPED);
                                flag = true;
                            }
                        }
                        // This runs after the stop step. The current item's mark is rewritten from
                        // the service: playing gives STREAMING or PLAYING, paused gives PAUSED,
                        // and any other state leaves the mark unchanged.
                        if (playingThisPlaylist && isCurrent)
                        {
                            if (activity.audioService.isPlaying())
                            {
                                if (activity.audioService.isStreaming())
                                {
                                    activity.cacheService.setStatus(s, CacheState.STREAMING);
                                    flag = true;
                                } else
                                {
                                    activity.cacheService.setStatus(s, CacheState.PLAYING);
                                    flag = true;
                                }
                            } else
                            if (activity.audioService.isPaused())
                            {
                                activity.cacheService.setStatus(s, CacheState.PAUSED);
                                flag = true;
                            }
                        }
                    }
                }
            } else
            {
                // Without an audio service only the stale-download check runs; no play status is
                // changed.
                int count = activity.playlist.size();
                flag = false;
                for (int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem audioitem = activity.playlist.getItem(i);
                    if (audioitem != null)
                    {
                        String s = audioitem.getUri();
                        if (activity.cacheService.hasItem(s) && activity.cacheService.getItem(s).isDownloaded() && !(online && activity.isCachedLocally(s)))
                        {
                            activity.cacheService.setDownloadComplete(s, false);
                            flag = true;
                        }
                    }
                }
            }
        } else
        {
            if (activity.playlist != null)
            {
                AudioCacheService audiocacheservice = activity.cacheService;
            }
            flag = false;
        }
        // The boxed result is read by onPostExecute, which runs on the UI thread.
        return new Boolean(flag);
    }

    @Override
    protected void onCancelled()
    {
    }

    @Override
    protected void onPostExecute(Object obj)
    {
        Boolean result = (Boolean)obj;
        // A cancelled task or a pass with no changes leaves the list alone, and a null adapter is
        // skipped.
        if (!isCancelled() && result.booleanValue())
        {
            BaseAdapter baseadapter = (BaseAdapter)activity.getListAdapter();
            if (baseadapter != null)
            {
                baseadapter.notifyDataSetChanged();
            }
        }
    }
}
