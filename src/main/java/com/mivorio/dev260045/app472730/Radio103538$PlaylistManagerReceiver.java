/*
 * Reacts to playlist manager broadcasts for the radio activity by taking the playlist the manager
 * holds in its static slot and installing it on the activity, its list adapter and, where needed,
 * on AudioService. The loaded and expanded paths share the same steps: record whether the service
 * uses the old playlist, swap, reset repeat to OFF while keeping shuffle, sync with the service,
 * then rebuild the adapter. Only the loaded path also saves and refreshes the playback UI.
 */
package com.mivorio.dev260045.app472730;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * LOADED and EXPANDED swap in the manager's playlist, and NOT_LOADED falls back to expanding.
 * Among errors only ERROR_EXPANDING is handled, by hiding the progress.
 */
public class Radio103538$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio103538 radio;

    public Radio103538$PlaylistManagerReceiver(Radio103538 radio) {
    	super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev260045.app472730.Radio103538.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        	Playlist activity_playlist = radio.playlist;
            // Computed before the swap against the old playlist. A service holding no playlist
            // also counts as in use.
            boolean playlistInUse = (radio.audioService != null && 
            		(radio.audioService.getPlaylist() == null || 
            		radio.audioService.getPlaylist().isSamePlaylist(activity_playlist)));
        	// Replace before creating adapter
            RepeatMode repeatMode = RepeatMode.OFF;
            // Read before the swap, so getPlayMode still returns the old playlist's shuffle mode
            // and carries it over, while repeat always restarts at OFF.
            ShuffleMode shuffleMode = radio.getPlayMode();
            // Null when the manager holds no playlist, and then this action changes nothing.
            Playlist newPlaylist = Radio103538_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
	            radio.playlist = newPlaylist;
	            radio.playlist.setRepeatMode(repeatMode);
	            radio.playlist.setShuffleMode(shuffleMode);

	            // radio.playlist is already the new playlist here, so the matches check inside
	            // syncServicePlaylist compares the service's playlist with the new one.
	            Radio103538.syncServicePlaylist(radio, radio.playlist);

	            radio.updateListAdapter(radio.getListView());
	            // A loaded playlist is saved again right away. The expanded branch relies on
	            // SAVE_AFTER_EXPANDING instead.
	            radio.savePlaylist();
	            // This handover uses the check made against the old playlist, so the service still
	            // gets the new one when syncServicePlaylist returned early.
	            if (playlistInUse) {
	            	radio.audioService.setPlaylist(radio.playlist);
	            	radio.audioService.updatePlaylist();
	            }
	
	            radio.refreshPlaybackUi();

	            // refreshPlaybackUi only updates text and buttons, so a paused service needs the
	            // blinking started here.
	            if (radio.audioService != null && radio.isPlayingThisPlaylist()) {
    	        	if (radio.audioService.getState() == PlaybackState.Paused) {
    	        		if (radio.progressPoller != null) {
    	        			radio.progressPoller.startBlinking();
    	        		}
    	        	}
	            }
            }
        }
        else if ("com.mivorio.dev260045.app472730.Radio103538.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        	// expandPlaylist shows progress, which stays until EXPANDED or ERROR with
        	// ERROR_EXPANDING arrives.
        	radio.expandPlaylist();
        }
        else if ("com.mivorio.dev260045.app472730.Radio103538.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
        	Playlist activity_playlist = radio.playlist;
            boolean playlistInUse = (radio.audioService != null && 
            		(radio.audioService.getPlaylist() == null || 
            		radio.audioService.getPlaylist().isSamePlaylist(activity_playlist)));
        	// Replace before creating adapter
            RepeatMode repeatMode = RepeatMode.OFF;
            ShuffleMode shuffleMode = radio.getPlayMode();
        	// Same steps as the loaded branch, but with no save and no UI refresh.
        	Playlist newPlaylist = Radio103538_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist !=null ) {
            	radio.playlist = newPlaylist;
	            radio.playlist.setRepeatMode(repeatMode);
	            radio.playlist.setShuffleMode(shuffleMode);

	            Radio103538.syncServicePlaylist(radio, radio.playlist);

	            radio.updateListAdapter(radio.getListView());
	            if (playlistInUse) {
	            	radio.audioService.setPlaylist(radio.playlist);
	            	radio.audioService.updatePlaylist();
	            }
            }
            
            // Progress is hidden even when the manager returned no playlist.
            radio.hideRefreshProgress();
        }
        else if ("com.mivorio.dev260045.app472730.Radio103538.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        }
        else if ("com.mivorio.dev260045.app472730.Radio103538.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusName = intent.getStringExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.STATUS");
            if (statusName != null) {
            	PlaylistStatus status;
            	try {
            		// An unknown status name ends handling quietly instead of throwing.
            		status = PlaylistStatus.valueOf(statusName);
            	}
            	catch (IllegalArgumentException ex) {
            		return;
            	}
            	switch (status) {
            		case ERROR_EXPANDING:
            			radio.hideRefreshProgress();
            			break;
            		default:
            			break;
            	}
            }
        }
    }
}
