package com.mivorio.dev260045.app472730;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Async task to synchronize cache state with playlist
 */
final class CacheSyncTask5 extends AsyncTask {
 /**
  * Read without a null check, so it has to be assigned before the task runs.
  */
 Radio103647 radio;

 /**
  * Perform background operation of refreshing cache state for all items in the playlist.
  *
  * @see android.os.AsyncTask#doInBackground(Object[])
  *
  */
 @Override
 protected final Object doInBackground(Object[] params) {
   // This is the result passed to onPostExecute. It is true whenever a persistent flag or a state
   // was written, so the list is redrawn only after a change.
   boolean cacheStateUpdated = false;

   // Without a playlist or a cache service there is nothing to sync. The task returns false, so no
   // redraw follows.
   if ((this.radio.playlist == null) || (this.radio.cacheService == null)) {
     return Boolean.valueOf(cacheStateUpdated);
   }

   // Both values are read once per run, so a network or mode change during the loop takes effect
   // on the next run.
   boolean networkAvailable = AppSettings.isCacheEnabled();
   boolean cacheModeOfflinePlayback = AppSettings.isAutoDownloadEnabled();

   if (this.radio.audioService != null) {

     boolean fromPlaylist = this.radio.playlist.isSamePlaylist(this.radio.audioService.getPlaylist());
     // When the service plays a different playlist, an empty item is used, so no entry of this
     // playlist matches as current.
     AudioItem currentItem = (fromPlaylist ? this.radio.audioService.getCurrentItem() : AudioItem.empty());
     int playlistCount = this.radio.playlist.size();

     // Cancellation is checked before each item. A cancelled run stops early, and onPostExecute
     // ignores its result.
     for (int i = 0; (i < playlistCount) && !isCancelled(); i++) {
       AudioItem playlistItem = this.radio.playlist.getItem(i);
       if (playlistItem != null) {
         String playlistItemId = playlistItem.getUri();
         boolean currentItemMatches = playlistItem.isSameAs(currentItem);

         if (this.radio.cacheService.hasItem(playlistItemId)) {

           CacheItem cacheItem = this.radio.cacheService.getItem(playlistItemId);
           // clear the persistent flag unless online and the item is pinned
           if (cacheItem.isDownloaded()) {
             boolean keepCache = (networkAvailable && this.radio.isDifferentFromLast(playlistItemId));

             if (!keepCache) {
               this.radio.cacheService.setDownloadComplete(playlistItemId, false);
               cacheStateUpdated = true;
             }
           }

           // reset playing or streaming state to stopped if the item is not the current one
           CacheState status = cacheItem.getState();
           // A queued item is only acted on in offline playback mode. Otherwise QUEUED falls
           // through and stays unchanged.
           if (cacheModeOfflinePlayback && (status == CacheState.QUEUED)) {
             // queued item: start the download if it is not complete yet
             if (playlistItem.isDownloadable() && !playlistItem.getSource().isLive()) {
               // Starting a download does not set cacheStateUpdated, so a download start alone
               // triggers no redraw.
               this.radio.cacheService.startDownload(playlistItem.getUri(), false, false);
             }
           } else if (((status == CacheState.PLAYING) || (status == CacheState.STREAMING))
                   && (!fromPlaylist || !currentItemMatches)) {
             // Stale PLAYING or STREAMING marks on items that are not current are reset, so only
             // one item shows as active.
             this.radio.cacheService.setStatus(playlistItemId, CacheState.STOPPED);
             cacheStateUpdated = true;
           }
         }

         // for the current item, mirror the state of the service
         if (!fromPlaylist || !currentItemMatches) {
           // do nothing
         } else if (this.radio.audioService.isPlaying()) {
           // This runs whether or not hasItem was true above. The current item gets the service
           // state written even if its flags were just changed.
           if (this.radio.audioService.isStreaming()) {
             this.radio.cacheService.setStatus(playlistItemId, CacheState.STREAMING);
           } else {
             this.radio.cacheService.setStatus(playlistItemId, CacheState.PLAYING);
           }
           cacheStateUpdated = true;
         } else if (this.radio.audioService.isPaused()) {
           this.radio.cacheService.setStatus(playlistItemId, CacheState.PAUSED);
           cacheStateUpdated = true;
         }
       }
     }
   } else {
     // service not connected, only the persistent flags are checked
     int playlistCount = this.radio.playlist.size();
     // With no audio service, no item can be current, so playback states are left as they are.
     for (int i = 0; (i < playlistCount) && !isCancelled(); i++) {
       AudioItem playlistItem = this.radio.playlist.getItem(i);
       if (playlistItem != null) {
         String playlistItemId = playlistItem.getUri();

         if (this.radio.cacheService.hasItem(playlistItemId)) {

           // clear the persistent flag unless online and the item is pinned
           CacheItem cacheItem = this.radio.cacheService.getItem(playlistItemId);
           if (cacheItem.isDownloaded()) {
             boolean keepCache = (networkAvailable
               && this.radio.isDifferentFromLast(playlistItemId));
             if (!keepCache) {
               this.radio.cacheService.setDownloadComplete(playlistItemId, false);
               cacheStateUpdated = true;
             }
           }
         }
       }
     }
   }

   return Boolean.valueOf(cacheStateUpdated);
 }

 /**
  * Nothing to clean up on cancel.
  *
  * @see android.os.AsyncTask#onCancelled()
  */
 @Override
 protected final void onCancelled() {
 }

 /**
  * Handle the result of the update operation by updating the list adapter if anything changed.
  *
  * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
  */
 @Override
 protected final void onPostExecute(Object result) {
   // doInBackground returns a Boolean on every path, so this cast and the unboxing hold.
   Boolean cacheStateUpdated = (Boolean) result;
   if (!isCancelled() && cacheStateUpdated.booleanValue()) {
     // The cast requires getListAdapter to return a BaseAdapter.
     BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
     if (adapter != null) {
       adapter.notifyDataSetChanged();
     }
   }
 }
}
