/*
 * Handles the playlist manager's result broadcasts for the activity. A loaded or expanded playlist
 * replaces the activity's playlist, gets repeat off and the activity's current shuffle order, is
 * pushed to the audio service and is shown in the list. A load that produced nothing falls back to
 * an expand, and an expand error only stops the refresh animation. The new list is not carried in
 * the intent; it is read from Radio103643_PlaylistManager.getCurrentPlaylist, a static slot that
 * expandPlaylist and savePlaylist also write.
 */
package com.mivorio.dev260045.app472730;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio103643$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio103643 activity;
	
    public Radio103643$PlaylistManagerReceiver(final Radio103643 activity) {
    	this.activity = activity;
	}

	@Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        if ("com.mivorio.dev260045.app472730.Radio103643.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        	// Computed before the playlist field is replaced, so it compares the service's list
        	// with the old playlist. It is also true when the service has no playlist yet, and in
        	// that case the service is given the new list again below.
        	boolean samePlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
        	final RepeatMode repeat = RepeatMode.OFF;
        	// Read before the assignment so the order of the old playlist carries over to the new
        	// one; without an old playlist, the service's order or SEQUENTIAL is used.
        	final ShuffleMode shuffle = activity.currentOrder();
        	Playlist loadedPlaylist = Radio103643_PlaylistManager.getCurrentPlaylist();
        	if (loadedPlaylist != null) {
        		activity.playlist = loadedPlaylist;
        		activity.playlist.setRepeatMode(repeat);
				activity.playlist.setShuffleMode(shuffle);
				
				activity.syncServicePlaylist(activity.playlist);
				activity.updateList(activity.getListView());
				// Only the load path saves here; the expand request already asks the manager to
				// save after expanding.
				activity.savePlaylist();
				if (samePlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}
        		
				Radio103643.usesAlbumArt();
				Radio103643.usesTimeDisplay();
				activity.refreshPlaybackUi();
				
    			// Paused playback of this list makes the time display blink.
    			if (activity.audioService != null && activity.isPlayingThisPlaylist()) {
            		final PlaybackState playState = activity.audioService.getState();
            		if (playState == PlaybackState.Paused) {
            			activity.hideProgressIndicator();
            		}
    			}
    			Radio103643.usesAudioCache();
        	}
        } else if ("com.mivorio.dev260045.app472730.Radio103643.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        	// A load that produced no playlist starts a fresh expand from the resource arrays.
        	activity.expandPlaylist();
        } else if ("com.mivorio.dev260045.app472730.Radio103643.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
        	boolean samePlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
        	final RepeatMode repeat = RepeatMode.OFF;
        	final ShuffleMode shuffle = activity.currentOrder();
        	Playlist newPlaylist = Radio103643_PlaylistManager.getCurrentPlaylist();
        	if (newPlaylist != null) {
        		activity.playlist = newPlaylist;
        		activity.playlist.setRepeatMode(repeat);
				activity.playlist.setShuffleMode(shuffle);
				
				activity.syncServicePlaylist(activity.playlist);
				activity.updateList(activity.getListView());
				if (samePlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}
				Radio103643.usesAudioCache();
			}
        	
        	// The refresh animation stops whether or not a playlist came back.
        	activity.hideProgress();
        } else if ("com.mivorio.dev260045.app472730.Radio103643.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        	// Nothing to do here.
        } else if ("com.mivorio.dev260045.app472730.Radio103643.PlaylistManager.broadcast.ERROR".equals(action)) {
            final String strStatus = intent.getStringExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.STATUS");
            if (strStatus != null) {
				// valueOf throws for a status name that is not in PlaylistStatus.
				PlaylistStatus status = PlaylistStatus.valueOf(strStatus);
				switch (status) {
				case ERROR_EXPANDING:
					activity.hideProgress();
					break;
					
				default:
					break;
				}
            }
        }
    }    	
}
