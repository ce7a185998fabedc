package com.mivorio.dev260045.app472730;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the audio service and reconciles the two playlists once connected.
 */
final class AudioServiceConnectionC implements ServiceConnection {
    final Radio103619 radio;


    AudioServiceConnectionC(Radio103619 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected( ComponentName name, IBinder service ) {
        // The binder must be a ServiceBinder holding an AudioService. Any other binder throws
        // ClassCastException.
        this.radio.audioService = (AudioService) ( (ServiceBinder) service ).getService();
        this.radio.serviceBound = true;
        Radio103619.updateUi();
        this.radio.refreshPlaybackUi();
        if ( this.radio.audioService != null ) {
            // The paused player UI is restored only when the service is on this activity's
            // playlist.
            if ( this.radio.isServicePlayingPlaylist() ) {
                if ( this.radio.audioService.getState() == PlaybackState.Paused ) {
                    Radio103619.restorePlaybackUi( this.radio );
                }
            }
        }
        if ( this.radio.playlist != null && this.radio.audioService != null ) {
            Playlist playerPlaylist = this.radio.audioService.getPlaylist();
            // Hand our playlist to an empty service, or adopt the service's one when it matches ours
            if ( playerPlaylist == null || playerPlaylist.size() == 0 ) {
                this.radio.audioService.setPlaylist(this.radio.playlist );
                this.radio.audioService.notifyPlaylistChanged();
                this.radio.audioService.setMode( Radio103619.getCurrentMode() );
            } else if ( this.radio.playlist.hasSameContent( playerPlaylist ) ) {
                // Adopting the service's instance keeps the activity, adapter and player on one
                // shared object.
                this.radio.playlist = playerPlaylist;
                this.radio.audioService.notifyPlaylistChanged();
                this.radio.audioService.setMode( Radio103619.getCurrentMode() );
                Radio103619.getCurrentMode();
                PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();
                if ( adapter != null ) {
                    adapter.setPlaylist( playerPlaylist );
                }
            }
            Radio103619.getCurrentMode();
            // A different, non-empty service playlist is left as is, and the pending initial sync
            // still runs.
            if ( this.radio.pendingInitialSync ) {
                Radio103619.syncPlaylist( this.radio );
                Radio103619.restorePlaylistState( this.radio );
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the bound flag is cleared. audioService keeps its last reference.
        this.radio.serviceBound = false;
    }
}
