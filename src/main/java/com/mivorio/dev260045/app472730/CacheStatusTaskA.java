/*
 * Background pass that brings the cache service's entries for Radio103611's playlist in line with
 * the player and the files on disk. It returns true when it wrote any change, and onPostExecute
 * then refreshes the list adapter on the UI thread. With a player bound, it does four things: it
 * clears stale downloaded flags, starts queued downloads, stops entries that are no longer
 * current, and stamps the current item as streaming, playing or paused. Without a player, only the
 * downloaded flags are checked. The radio field must be set before execute, because the
 * constructor leaves it null.
 */
package com.mivorio.dev260045.app472730;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStatusTaskA extends AsyncTask {
    /**
     * The caller assigns this after construction. Both doInBackground and onPostExecute
     * dereference it.
     */
    Radio103611 radio;

    CacheStatusTaskA() {
        super();
    }

    @Override
    protected final Object doInBackground( Object[] objects ) {
        String url;
        CacheState currentState;
        // With no playlist or no cache service there is nothing to reconcile, so the result is
        // false and the adapter is not refreshed.
        if ( this.radio.playlist == null || this.radio.cacheService == null ) {
            if ( this.radio.playlist != null ) {
                AudioCacheService audioCacheService = this.radio.cacheService;
            }
            return new Boolean( false );
        }
        boolean userCache = AppSettings.isCacheEnabled();
        boolean streaming = AppSettings.isAutoDownloadEnabled();
        boolean markedChanged = false;
        boolean playingCurrent;
        AudioItem currentItem;
        if ( this.radio.audioService != null ) {
            // playingCurrent tells whether the player holds this same playlist. If it does not,
            // items are compared against AudioItem.empty() instead of the player's current item.
            playingCurrent = this.radio.playlist.isSamePlaylist( this.radio.audioService.getPlaylist() );
            currentItem = playingCurrent ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
            int count = this.radio.playlist.size();
            int i = 0;
            while ( i < count ) {
                // Cancellation is checked once per item, so a cancelled pass stops partway and
                // keeps the changes already written.
                if ( isCancelled() ) {
                    break;
                }
                AudioItem item = this.radio.playlist.getItem( i );
                if ( item != null ) {
                    url = item.getUri();
                    boolean current = item.isSameAs( currentItem );
                    if ( this.radio.cacheService.hasItem( url ) ) {
                        CacheItem audioCacheItem = this.radio.cacheService.getItem( url );
                        // A downloaded entry keeps its flag only when caching is enabled and
                        // isCachedFile finds the file. With caching off the ternary yields false,
                        // so every downloaded entry is reset.
                        if ( audioCacheItem.isDownloaded() && ( userCache ? Radio103611.isCachedFile( this.radio, url ) : false ) == false) {
                            this.radio.cacheService.setDownloadComplete( url, false );
                            markedChanged = true;
                        }
                        currentState = audioCacheItem.getState();
                        if ( streaming && currentState == CacheState.QUEUED ) {
                            if ( item.isDownloadable() && !item.getSource().isLive() ) {
                                this.radio.cacheService.startDownload( item.getUri(), false, false );
                            }
                        } else if ( ( currentState == CacheState.PLAYING || currentState == CacheState.STREAMING ) && ( !playingCurrent || !current ) ) {
                            this.radio.cacheService.setStatus( url, CacheState.STOPPED );
                            markedChanged = true;
                        }
                    }
                    // The current item is restamped on every pass, even without a cache entry. As
                    // a result markedChanged is true whenever the player is playing or paused. If
                    // it is neither, the state is left alone.
                    if ( playingCurrent && current ) {
                        if ( this.radio.audioService.isPlaying() ) {
                            if ( this.radio.audioService.isStreaming() ) {
                                this.radio.cacheService.setStatus( url, CacheState.STREAMING );
                                markedChanged = true;
                            } else {
                                this.radio.cacheService.setStatus( url, CacheState.PLAYING );
                                markedChanged = true;
                            }
                        } else if ( this.radio.audioService.isPaused() ) {
                            this.radio.cacheService.setStatus( url, CacheState.PAUSED );
                            markedChanged = true;
                        }
                    }
                }
                i++;
            }
        } else {
            // Without a player no playback state is touched. Here playingCurrent only holds the
            // entry's downloaded flag.
            int count = this.radio.playlist.size();
            for ( int i = 0; i < count; i++ ) {
                if ( isCancelled() ) {
                    break;
                }
                AudioItem item = this.radio.playlist.getItem( i );
                if ( item != null ) {
                    url = item.getUri();
                    if ( this.radio.cacheService.hasItem( url ) ) {
                        playingCurrent = this.radio.cacheService.getItem( url ).isDownloaded();
                        if ( playingCurrent && ( userCache ? Radio103611.isCachedFile( this.radio, url ) : false ) == false) {
                            this.radio.cacheService.setDownloadComplete( url, false );
                            markedChanged = true;
                        }
                    }
                }
            }
        }
        return new Boolean( markedChanged );
    }

    /**
     * Nothing is rolled back on cancel. Changes already written to the cache service stay.
     */
    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute( Object obj ) {
        // The adapter refresh is skipped when the task was cancelled or no entry changed.
        if ( !isCancelled() && ( (Boolean) obj ).booleanValue() ) {
            BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
            if ( adapter != null ) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
