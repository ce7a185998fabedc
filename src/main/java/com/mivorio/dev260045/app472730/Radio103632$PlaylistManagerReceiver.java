/*
 * Handles the playlist manager's broadcasts for the owning list screen. A LOADED or EXPANDED
 * result takes the playlist from the manager's static current playlist. It sets repeat OFF and the
 * activity's shuffle mode, passes the playlist to the audio service, and rebuilds the list from
 * it. NOT_LOADED falls back to expanding the playlist from resources. The refresh spinner started
 * by expandPlaylist is hidden on EXPANDED or on an ERROR_EXPANDING status. The activity registers
 * this receiver in onStart and unregisters it in onStop.
 */
package com.mivorio.dev260045.app472730;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** BroadcastReceiver to handle Playlist Manager intents.
 * 
 * Receives the messages from the Playlist Manager that require the list adapter to be notified.
 */
public class Radio103632$PlaylistManagerReceiver extends BroadcastReceiver {
	/** Owner. */
    final Radio103632 radio;
    
    public Radio103632$PlaylistManagerReceiver(final Radio103632 owner) {
        super();
        this.radio = owner;
    }
    @Override
    public void onReceive(final Context context, final Intent intent) {
		String action = intent.getAction();
        if ("com.mivorio.dev260045.app472730.Radio103632.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            
            // Computed before radio.playlist is replaced below, so it compares the service's
            // playlist with the old list. It is true only when the service is bound and holds
            // either no playlist or that old list.
            final boolean updatePlaylist = this.radio.audioService != null &&
                    (this.radio.audioService.getPlaylist() == null || this.radio.audioService.getPlaylist().isSamePlaylist(this.radio.playlist));

            // The playlist manager has loaded the playlist from file.
            final RepeatMode playlistMode = RepeatMode.OFF;
            // getPlaybackMode reads the still-current old playlist first, so the new list inherits
            // its shuffle setting.
            final ShuffleMode shuffleMode = this.radio.getPlaybackMode();
            final RepeatMode repeatMode = playlistMode;

            // The manager's result is read from its static current playlist, not from the intent.
            // A null playlist skips every step below, including the now-playing refresh.
            final Playlist list = Radio103632_PlaylistManager.getCurrentPlaylist();

            if (list != null) {
            	// From here on, radio.playlist is the loaded list, so syncServicePlaylist sees the
            	// same object as both this.playlist and its argument.
            	this.radio.playlist = list;
            	this.radio.playlist.setRepeatMode(repeatMode);
            	this.radio.playlist.setShuffleMode(shuffleMode);
            	
            	// Hands the list to a bound service and carries over the service's current track
            	// and playback state where the lists match.
            	this.radio.syncServicePlaylist(this.radio.playlist);
            	
            	this.radio.updateListAdapter(this.radio.getListView());
            	// The loaded list is saved straight back through the manager. The expand path does
            	// not do this because expandPlaylist asks the manager to save after expanding.
            	this.radio.savePlaylist();
            	// Replaces the service's playlist only when the service was already following this
            	// screen's list or had none.
            	if (updatePlaylist) {
        			this.radio.audioService.setPlaylist(this.radio.playlist);
                	this.radio.audioService.updatePlaylist();
            	}
            	this.radio.updateNowPlaying();
                // A paused service restarts the time blinking, which a recreated screen would
                // otherwise not show.
                if (this.radio.audioService != null && this.radio.isPlayingPlaylist()) {
                	PlaybackState state = this.radio.audioService.getState();
                    switch (state) {
                    case Paused:
                        if (this.radio.progressTimer != null) {
                        	this.radio.progressTimer.startBlinking();
                        }
                        break;
                    }
                }
        	}
        } else if ("com.mivorio.dev260045.app472730.Radio103632.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // When no saved playlist could be loaded, it is built from the resource arrays
            // instead. expandPlaylist shows the refresh spinner until EXPANDED or an error
            // arrives.
            this.radio.expandPlaylist();
        } else if ("com.mivorio.dev260045.app472730.Radio103632.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Evaluated before the playlist is swapped, for the same reason as in the LOADED
            // branch.
            final boolean updatePlaylist = this.radio.audioService != null &&
                    (this.radio.audioService.getPlaylist() == null || this.radio.audioService.getPlaylist().isSamePlaylist(this.radio.playlist));

            final RepeatMode playlistMode = RepeatMode.OFF;
            final ShuffleMode shuffleMode = this.radio.getPlaybackMode();
        	RepeatMode repeatMode = playlistMode;

            final Playlist list = Radio103632_PlaylistManager.getCurrentPlaylist();

            if (list != null) {
            	this.radio.playlist = list;
            	this.radio.playlist.setRepeatMode(repeatMode);
            	this.radio.playlist.setShuffleMode(shuffleMode);
            	
            	this.radio.syncServicePlaylist(this.radio.playlist);
            	
            	this.radio.updateListAdapter(this.radio.getListView());
        		if (updatePlaylist) {
        			this.radio.audioService.setPlaylist(this.radio.playlist);
                	this.radio.audioService.updatePlaylist();
        		}
            }
			
            // The spinner is hidden even when the manager returned no playlist.
            this.radio.hideRefreshProgress();
        } else if ("com.mivorio.dev260045.app472730.Radio103632.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing to do once the playlist is saved.
        } else if ("com.mivorio.dev260045.app472730.Radio103632.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusCode = intent.getStringExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.STATUS");
            if (statusCode != null) {
                // valueOf throws IllegalArgumentException if the status extra names no
                // PlaylistStatus.
                PlaylistStatus code = PlaylistStatus.valueOf(statusCode);
                switch (code) {
                // Only an expansion failure ends the refresh spinner; other error codes change
                // nothing on screen.
                case ERROR_EXPANDING:
        		    this.radio.hideRefreshProgress();
                    break;
                default:
                    break;
                }
            }
        }
    }
}
