/*
 * Reconciles the cache entries for Radio103615's playlist with the bound player and with the
 * cached files, off the UI thread. doInBackground reports whether it wrote anything, and
 * onPostExecute uses that result to decide whether the list adapter redraws. The pass reads the
 * playlist, the cache service and the player, all through the radio field. That field must be
 * assigned before execute, because the constructor does not set it.
 */
package com.mivorio.dev260045.app472730;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStatusTaskB2 extends AsyncTask {
    /**
     * Assigned by the caller before the task runs. Every method here reaches the activity through
     * it.
     */
    Radio103615 radio;

    CacheStatusTaskB2() {
    }

    @Override
    protected final Object doInBackground( Object[] objects ) {
        String url;
        CacheState currentState;
        // A missing playlist or a missing cache service ends the pass at once with false, so no
        // cache state changes and the list is not redrawn.
        if ( this.radio.playlist == null || this.radio.audioCacheService == null ) {
            if ( this.radio.playlist != null ) {
                AudioCacheService audioCacheService = this.radio.audioCacheService;
            }
            return new Boolean( false );
        }
        boolean userCache = AppSettings.isCacheEnabled();
        boolean streaming = AppSettings.isAutoDownloadEnabled();
        boolean markedChanged = false;
        boolean playingCurrent;
        AudioItem currentItem;
        // With a bound player, states are also synced to what it is playing. Without one, only
        // downloaded flags are cleared.
        if ( this.radio.audioService != null ) {
            // When the player holds another playlist, current is tested against AudioItem.empty(),
            // and playingCurrent stays false for the whole loop.
            playingCurrent = this.radio.playlist.isSamePlaylist( this.radio.audioService.getPlaylist() );
            currentItem = playingCurrent ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
            int count = this.radio.playlist.size();
            int i = 0;
            while ( i < count ) {
                // Checked before each item. A cancel mid-list leaves earlier items updated and
                // later ones untouched.
                if ( isCancelled() ) {
                    break;
                }
                AudioItem item = this.radio.playlist.getItem( i );
                if ( item != null ) {
                    url = item.getUri();
                    boolean current = item.isSameAs( currentItem );
                    if ( this.radio.audioCacheService.hasItem( url ) ) {
                        CacheItem audioCacheItem = this.radio.audioCacheService.getItem( url );
                        // An entry stays downloaded only if caching is on and the activity still
                        // finds its cached file. Otherwise the flag is cleared.
                        if ( audioCacheItem.isDownloaded() && ( userCache ? this.radio.isCached( url ) : false ) == false) {
                            this.radio.audioCacheService.setDownloadComplete( url, false );
                            markedChanged = true;
                        }
                        currentState = audioCacheItem.getState();
                        // Queued entries start caching only while auto-download is enabled, and only
                        // for downloadable, non-live items.
                        if ( streaming && currentState == CacheState.QUEUED ) {
                            if ( item.isDownloadable() && !item.getSource().isLive() ) {
                                this.radio.audioCacheService.startDownload( item.getUri(), false, false );
                            }
                        } else if ( ( currentState == CacheState.PLAYING || currentState == CacheState.STREAMING ) && ( !playingCurrent || !current ) ) {
                            this.radio.audioCacheService.setStatus( url, CacheState.STOPPED );
                            markedChanged = true;
                        }
                    }
                    // The current item's state is written on every pass whenever the player is
                    // playing or paused, so the result is true in those cases even if nothing
                    // differed. Streaming takes precedence over plain playing.
                    if ( playingCurrent && current ) {
                        if ( this.radio.audioService.isPlaying() ) {
                            if ( this.radio.audioService.isStreaming() ) {
                                this.radio.audioCacheService.setStatus( url, CacheState.STREAMING );
                                markedChanged = true;
                            } else {
                                this.radio.audioCacheService.setStatus( url, CacheState.PLAYING );
                                markedChanged = true;
                            }
                        } else if ( this.radio.audioService.isPaused() ) {
                            this.radio.audioCacheService.setStatus( url, CacheState.PAUSED );
                            markedChanged = true;
                        }
                    }
                }
                i++;
            }
        } else {
            int count = this.radio.playlist.size();
            for ( int i = 0; i < count; i++ ) {
                if ( isCancelled() ) {
                    break;
                }
                AudioItem item = this.radio.playlist.getItem( i );
                if ( item != null ) {
                    url = item.getUri();
                    if ( this.radio.audioCacheService.hasItem( url ) ) {
                        // Here playingCurrent is reused to hold the entry's downloaded flag.
                        playingCurrent = this.radio.audioCacheService.getItem( url ).isDownloaded();
                        // With caching disabled the ternary is false, so each downloaded entry has
                        // its flag cleared.
                        if ( playingCurrent && ( userCache ? this.radio.isCached( url ) : false ) == false) {
                            this.radio.audioCacheService.setDownloadComplete( url, false );
                            markedChanged = true;
                        }
                    }
                }
            }
        }
        return new Boolean( markedChanged );
    }

    /**
     * Cancellation keeps whatever the pass has already written. There is no cleanup step.
     */
    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute( Object obj ) {
        // Redraws only when the pass ran to completion and reported a change.
        if ( !isCancelled() && ( (Boolean) obj ).booleanValue() ) {
            BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
            if ( adapter != null ) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
