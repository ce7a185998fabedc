/*
 * Completes the bind to the playback service for Radio103534. The service is stored, serviceBound
 * is set and the playback UI refreshed, then the two playlists are reconciled. An empty or missing
 * service playlist is replaced by the activity's. An equivalent one replaces the activity's own
 * and is passed to the adapter. Both cases call updatePlaylist and pass keepScreenOn to
 * setAutoStart. A playlist that is neither empty nor equivalent is left untouched.
 */
package com.mivorio.dev260045.app472730;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnectionAlt implements ServiceConnection {
	final Radio103534 radio;

	PlaybackServiceConnectionAlt(Radio103534 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
		this.radio.audioService = ((AudioService) ((ServiceBinder) ibinder).getService());
        this.radio.serviceBound = true;
		this.radio.refreshPlaybackUi();
		Playlist playlist;
		// progressPoller blinks only when the paused playback is this activity's playlist.
		if (this.radio.audioService != null && this.radio.isPlayingThisPlaylist() && this.radio.audioService.getState() == PlaybackState.Paused) {
            this.radio.progressPoller.startBlinking();
		}
		if (this.radio.playlist != null && this.radio.audioService != null) {
			playlist = this.radio.audioService.getPlaylist();
			if (playlist == null || playlist.size() == 0) {
				this.radio.audioService.setPlaylist(this.radio.playlist);
				this.radio.audioService.updatePlaylist();
				  this.radio.audioService.setAutoStart(Radio103534.keepScreenOn);
			} else if (this.radio.playlist.isEquivalent(playlist)) {
				this.radio.playlist = playlist;
				this.radio.audioService.updatePlaylist();
				  this.radio.audioService.setAutoStart(Radio103534.keepScreenOn);
				PlaylistAdapter playlistadapter = (PlaylistAdapter)this.radio.getListAdapter();
				if (playlistadapter != null) {
					playlistadapter.setPlaylist(playlist);
				}
			}
			// Track 0 is started, and the flag cleared, only when needsSync is set.
			if (this.radio.needsSync) {
                this.radio.playTrack(0);
                this.radio.needsSync = false;
			}
		}
		  return;
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname) {
        this.radio.serviceBound = false;
	}
}
