/*
 * Connects a Radio103619 activity to the playback service and lines up the two playlists. On
 * connect it stores the service, sets serviceBound and refreshes the playback controls. It then
 * either hands the activity's playlist to a service that has none, or adopts the service's
 * instance when it is equivalent and points the list adapter at it. onServiceDisconnected changes
 * only serviceBound and leaves audioService as it is.
 */
package com.mivorio.dev260045.app472730;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioConnection implements ServiceConnection {
    final Radio103619 radio;


    AudioConnection(Radio103619 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected( ComponentName name, IBinder service ) {
        // The binder is cast to ServiceBinder, so a binder of any other type throws
        // ClassCastException here.
        this.radio.audioService = (AudioService) ( (ServiceBinder) service ).getService();
        this.radio.serviceBound = true;
        this.radio.refreshPlaybackUi();
        if ( this.radio.audioService != null ) {
            // Blinking starts only when the service is paused on this activity's playlist, and
            // only if progressTicker exists.
            if ( this.radio.isServicePlayingPlaylist() ) {
                if ( this.radio.audioService.getState() == PlaybackState.Paused ) {
                    if ( this.radio.progressTicker != null ) {
                        this.radio.progressTicker.startBlinking();
                    }
                }
            }
        }
        if ( this.radio.playlist != null && this.radio.audioService != null ) {
            Playlist playerPlaylist = this.radio.audioService.getPlaylist();
            // Hand our playlist to an empty service, or adopt the service's one when it matches ours
            if ( playerPlaylist == null || playerPlaylist.size() == 0 ) {
                this.radio.audioService.setPlaylist(this.radio.playlist );
                this.radio.audioService.updatePlaylist();
                this.radio.audioService.setAutoStart( false );
            } else if ( this.radio.playlist.isEquivalent( playerPlaylist ) ) {
                this.radio.playlist = playerPlaylist;
                this.radio.audioService.updatePlaylist();
                this.radio.audioService.setAutoStart( false );
                PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();
                if ( adapter != null ) {
                    adapter.setPlaylist( playerPlaylist );
                }
            }
            // A pending initial sync plays track 0 once and clears the flag. It runs after
            // whichever branch was taken, including when the service kept a different,
            // non-equivalent playlist.
            if ( this.radio.pendingInitialSync ) {
                this.radio.playTrackAt( 0 );
                this.radio.pendingInitialSync = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.radio.serviceBound = false;
    }
}
