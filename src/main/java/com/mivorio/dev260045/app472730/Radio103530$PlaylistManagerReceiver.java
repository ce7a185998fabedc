/*
 * Reacts to the playlist manager service's broadcasts on behalf of the radio list activity. A
 * loaded or expanded broadcast adopts the manager's current playlist, with repeat forced off and
 * the activity's shuffle mode kept. It then pushes that playlist to the playback service and to
 * the list. A load also saves the playlist and refreshes the playback controls. A not-loaded
 * broadcast starts an expansion, and the end of an expansion, or an expansion error, hides the
 * refresh progress.
 */
package com.mivorio.dev260045.app472730;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio103530$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio103530 activity;

	
	public Radio103530$PlaylistManagerReceiver(Radio103530 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();		
		if ("com.mivorio.dev260045.app472730.Radio103530.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			
			// Computed before the activity's playlist is replaced: true when the service has no
			// playlist or holds the same one as the old activity playlist.
			boolean wasPlaying = this.activity.audioService != null ? this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist) : false;
			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode mode = this.activity.getPlaylistMode();
			Playlist p__ = Radio103530_PlaylistManager.getCurrentPlaylist();
			// A null current playlist leaves the activity's list as it was.
			if (p__ != null) {
				this.activity.playlist = p__;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setShuffleMode(mode);
				this.activity.syncServicePlaylist(this.activity.playlist);
				this.activity.refreshListAdapter(this.activity.getListView());
				// Only the loaded path saves here; the expand request from expandPlaylist already
				// carries the save-after-expanding extra.
				this.activity.savePlaylist();
				if (wasPlaying) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.updatePlaylist();
				}
				this.activity.refreshPlaybackUi();
				// A paused service on this playlist resumes blinking, matching the receiver's
				// Paused handling.
				if ((this.activity.audioService != null) && (this.activity.isPlayingThisPlaylist())
						&& (this.activity.audioService.getState() == PlaybackState.Paused)) {
					if (this.activity.progressIndicator != null)
						this.activity.progressIndicator.startBlinking();
				}
			}
		} else if ("com.mivorio.dev260045.app472730.Radio103530.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			this.activity.expandPlaylist();
		} else if ("com.mivorio.dev260045.app472730.Radio103530.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean wasPlaying = this.activity.audioService != null ? this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist) : false;
			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode mode = this.activity.getPlaylistMode();
			Playlist p__ = Radio103530_PlaylistManager.getCurrentPlaylist();
			if (p__ != null) {
				this.activity.playlist = p__;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setShuffleMode(mode);
				this.activity.syncServicePlaylist(this.activity.playlist);
				this.activity.refreshListAdapter(this.activity.getListView());
				if (wasPlaying) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.updatePlaylist();
				}
			}
			// Runs even when no playlist came back, so the progress clears after every expansion
			// broadcast.
			this.activity.hideRefreshProgress();
		} else if ("com.mivorio.dev260045.app472730.Radio103530.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusName = intent.getStringExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				// valueOf throws on an unrecognised status name; only ERROR_EXPANDING has any
				// effect.
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				switch (status) {
				case ERROR_EXPANDING:
					this.activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
