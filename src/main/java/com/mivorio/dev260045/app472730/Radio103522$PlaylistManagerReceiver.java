/*
 * Applies the results of playlist manager work to the list activity. On PLAYLIST_LOADED and
 * PLAYLIST_EXPANDED it takes the manager's static current playlist, resets repeat, keeps the
 * activity's play order, syncs it to the service and redraws the list. A loaded list is also saved
 * back and the playback UI refreshed. PLAYLIST_NOT_LOADED falls back to expanding from resources,
 * and an ERROR whose status is ERROR_EXPANDING hides the refresh spinner.
 */
package com.mivorio.dev260045.app472730;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio103522$PlaylistManagerReceiver
    extends BroadcastReceiver
{

	final Radio103522 activity;
	
    public Radio103522$PlaylistManagerReceiver(Radio103522 radio103522) {
        activity = radio103522;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev260045.app472730.Radio103522.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        	// Computed before activity.playlist is replaced, so it asks whether the service held
        	// the previous list or no list at all; it is false without a service.
        	boolean activePlaylist = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
        	// Repeat is reset to OFF for every loaded list, whatever the saved preference says.
        	RepeatMode repeatMode = RepeatMode.OFF;
			// Read before the replacement, so the previous list's play order carries over to the
			// new one.
			ShuffleMode playOrder = activity.getPlayOrder();
			Playlist clonePlaylist = Radio103522_PlaylistManager.getCurrentPlaylist();
			if (clonePlaylist != null) {
				activity.playlist = clonePlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(playOrder);
				activity.syncPlaylistToService(activity.playlist);
				activity.refreshListAdapter(activity.getListView());
				// The loaded list is written back through savePlaylistFile; the expanded branch
				// below does not save here.
				activity.savePlaylistFile();
				if (activePlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}
				activity.refreshPlaybackUi();
				// Paused playback of this list starts the time blink after the refresh.
				if (activity.audioService != null && activity.isPlayingThisPlaylist() && activity.audioService.getState() == PlaybackState.Paused) {
					activity.startTimeBlink();
				}
			}
        } else if ("com.mivorio.dev260045.app472730.Radio103522.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        	// A file that could not be loaded is rebuilt by expanding the resources.
        	activity.expandPlaylistFromResources();
        } else if ("com.mivorio.dev260045.app472730.Radio103522.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
        	boolean activePlaylist = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
        	RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode playOrder = activity.getPlayOrder();
			Playlist clonePlaylist = Radio103522_PlaylistManager.getCurrentPlaylist();
			if (clonePlaylist != null) {
				activity.playlist = clonePlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(playOrder);
				activity.syncPlaylistToService(activity.playlist);
				activity.refreshListAdapter(activity.getListView());
				if (activePlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}
			}
			// Hidden even when the manager's current playlist came back null.
			activity.hideRefreshSpinner();
        } else if ("com.mivorio.dev260045.app472730.Radio103522.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.mivorio.dev260045.app472730.Radio103522.PlaylistManager.broadcast.ERROR".equals(action)) {
			final String errorStatus = intent . getStringExtra ("com.mivorio.dev260045.app472730.PlaylistManager.extra.STATUS");
        	if (errorStatus != null) {
				// valueOf throws for an unknown status name; only ERROR_EXPANDING is acted on.
				PlaylistStatus errorCode = PlaylistStatus.valueOf(errorStatus);
				switch (errorCode) {
        		case ERROR_EXPANDING:
        			activity.hideRefreshSpinner();
        			break;
        		}
        	}
        }
    }
}
