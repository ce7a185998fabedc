package com.mivorio.dev260045.app472730;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Task responsible for manipulating the audio cache table from a background thread.
 */
final class CacheRefreshTask103643 extends AsyncTask<Object, Object, Object>
{
  /**
   * Must be set before execute, because doInBackground dereferences it without a null check.
   */
  Radio103643 activity;

  /**
   * Processes the cache table in the background to reflect the state of the {@link AudioService} instance and the
   * current {@link Playlist} in memory.  If the playlist or the cache service is <code>null</code>, then the task
   * returns quickly, without having done anything.
   *
   * @param objects An array currently unused for this task.
   * @return A java.lang.Boolean object indicating whether or not the cache was updated.
   */
  @Override
  protected final Object doInBackground(final Object[] objects)
  {
    // Always returns a Boolean, because onPostExecute casts the result to one. The early return
    // boxes false.
    boolean updated = false;
    if (activity.playlist == null || activity.audioCacheService == null)
    {
      // If the playlist or cache service is missing, then the task should not process anything.
      return updated;
    }

    boolean cacheEnabled = AppSettings.isCacheEnabled();
    boolean streamingOnly = AppSettings.isAutoDownloadEnabled();
    if (activity.audioService != null)
    {
      boolean isSessionPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
      // Outside the session playlist, items are compared with AudioItem.empty() instead of the
      // service's track.
      AudioItem currentItem = (isSessionPlaylist) ? activity.audioService.getCurrentItem() : AudioItem.empty();

      final int trackCount = activity.playlist.size();
      // Stops early once cancelled. Updates already made stay in the cache.
      for (int i = 0; i < trackCount && !isCancelled(); i++)
      {
        final AudioItem item = activity.playlist.getItem(i);
        if (item == null)
        {
          continue;
        }

        final String assetId = item.getUri();
        final boolean isTrack = item.isSameAs(currentItem);

        // Check to see if the data needs to be invalidated.
        boolean isCached = activity.audioCacheService.hasItem(assetId);
        if (isCached)
        {
          CacheItem dbItem = activity.audioCacheService.getItem(assetId);
          // Cached data is dropped when caching is off or when the item's file is not in the cache.
          if ((dbItem.isDownloaded())
              && ((!cacheEnabled)
              || (!activity.isCached(assetId))))
          {
            activity.audioCacheService.setDownloadComplete(assetId, false);
            updated = true;
          }

          CacheState state = dbItem.getState();
          // With auto download on, a queued downloadable non-stream item is requested again. This does not
          // set updated, so on its own it does not refresh the list.
          if (streamingOnly && state == CacheState.QUEUED)
          {
            if (item.isDownloadable() && !item.getSource().isLive())
            {
              activity.audioCacheService.startDownload(item.getUri(), false, false);
            }
          }
          else if ((state == CacheState.PLAYING)
              || (state == CacheState.STREAMING))
          {
            // If this item is marked as playing but it is not the current track OR the session playlist
            // no longer matches, change the value.
            if ((!isSessionPlaylist)
                || (!isTrack))
            {
              activity.audioCacheService.setStatus(assetId, CacheState.STOPPED);
              updated = true;
            }
          }
        }

        // If this is the current track and the session playlist still matches, mark it as playing, streaming or
        // paused.
        if (isSessionPlaylist
            && isTrack)
        {
          // This runs after the STOPPED check, so the current track ends up playing, streaming or
          // paused. updated is set whenever it plays or is paused, even if the state was already
          // that, so the list refreshes on every such run.
          if (activity.audioService.isPlaying())
          {
            if (activity.audioService.isStreaming())
            {
              activity.audioCacheService.setStatus(assetId, CacheState.STREAMING);
              updated = true;
            }
            else
            {
              activity.audioCacheService.setStatus(assetId, CacheState.PLAYING);
              updated = true;
            }
          }
          else if (activity.audioService.isPaused())
          {
            activity.audioCacheService.setStatus(assetId, CacheState.PAUSED);
            updated = true;
          }
        }
      }
    }
    else
    {
      // If there is no audio service, this just invalidates records for items that are still cached in the db but
      // no longer should be.
      final int trackCount = activity.playlist.size();
      // Without an audio service no playback state changes. Only the cached flag is cleared.
      for (int i = 0; i < trackCount && !isCancelled(); i++)
      {
        final AudioItem item = activity.playlist.getItem(i);
        if (item == null)
        {
          continue;
        }
        // Check to see if the data needs to be invalidated.
        String assetId = item.getUri();
        if (activity.audioCacheService.hasItem(assetId)
            && activity.audioCacheService.getItem(assetId).isDownloaded()
            && ((!cacheEnabled)
            || (!activity.isCached(assetId))))
        {
          activity.audioCacheService.setDownloadComplete(assetId, false);
          updated = true;
        }
      }
    }
    return new Boolean(updated);
  }

  @Override
  protected final void onCancelled()
  {
    // Just let the task expire
  }

  @Override
  protected final void onPostExecute(final Object o)
  {
    // If the task went to completion, and results were returned, update the adapter.
    final Boolean b = (Boolean) o;
    // A cancelled run, or one that changed nothing, leaves the adapter untouched.
    if ((!isCancelled()) && (b))
    {
      final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
      if (adapter != null)
      {
        adapter.notifyDataSetChanged();
      }
    }
  }
}
