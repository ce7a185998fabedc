/*
 * Completes the bind to the playback service for Radio103530. It stores the service, marks it
 * connected and refreshes the playback UI before reconciling playlists. If the service has no
 * playlist or an empty one, the activity's playlist is given to it. If the service already holds
 * an equivalent one, the activity adopts the service's instance and the list adapter is pointed at
 * it. Any other playlist in the service is left alone.
 */
package com.mivorio.dev260045.app472730;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection {
	final Radio103530 radio;

	PlaybackServiceConnection(Radio103530 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
		this.radio.audioService = ((AudioService) ((ServiceBinder) ibinder).getService());
		this.radio.serviceConnected = true;
		this.radio.refreshPlaybackUi();
		Playlist playlist;
		// Blinking resumes only when the paused playback belongs to this activity's playlist.
		if (this.radio.audioService != null && this.radio.isPlayingThisPlaylist() && this.radio.audioService.getState() == PlaybackState.Paused) {
			this.radio.progressIndicator.startBlinking();
		}
		if (this.radio.playlist != null && this.radio.audioService != null) {
			playlist = this.radio.audioService.getPlaylist();
			if (playlist == null || playlist.size() == 0) {
				this.radio.audioService.setPlaylist(this.radio.playlist);
				this.radio.audioService.updatePlaylist();
				  this.radio.audioService.setAutoStart(Radio103530.sAllowAutoplay);
			} else if (this.radio.playlist.isEquivalent(playlist)) {
				this.radio.playlist = playlist;
				this.radio.audioService.updatePlaylist();
				  this.radio.audioService.setAutoStart(Radio103530.sAllowAutoplay);
				PlaylistAdapter playlistadapter = (PlaylistAdapter) this.radio.getListAdapter();
				if (playlistadapter != null) {
					playlistadapter.setPlaylist(playlist);
				}
			}
			// Track 0 is played once, and the flag cleared, only after the playlists have been
			// reconciled.
			if (this.radio.needsSelectionRestore) {
				this.radio.playTrack(0);
				this.radio.needsSelectionRestore = false;
			}
		}
		  return;
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname) {
		this.radio.serviceConnected = false;
	}
}
