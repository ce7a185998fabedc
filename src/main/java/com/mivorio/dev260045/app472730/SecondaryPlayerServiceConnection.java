package com.mivorio.dev260045.app472730;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SecondaryPlayerServiceConnection implements ServiceConnection {

	final Radio103564 radio;

	SecondaryPlayerServiceConnection(Radio103564 radio) {
		this.radio = radio;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		// Assumes the binder is a ServiceBinder; any other binder throws ClassCastException here.
		radio.audioService = (AudioService) ((ServiceBinder) service).getService();
		// audioServiceBound is cleared on disconnect, while audioService keeps its last reference.
		radio.audioServiceBound = true;
		radio.updatePlaybackUi();
		if(radio.audioService != null && radio.isPlayingPlaylist()
				&& radio.audioService.getState() == PlaybackState.Paused) {
			radio.startProgressIndicator();
		}

		// Only sync when both a playlist and the service are available.
		if(radio.playlist != null && radio.audioService != null) {
			final Playlist curPlaylist = radio.audioService.getPlaylist();
			// A non-empty service playlist replaces the local one. The local playlist is pushed
			// only when the service's is null or empty.
			if(curPlaylist != null && curPlaylist.size() != 0) {
				if(radio.playlist.isEquivalent(curPlaylist)) {
					// Take over the service's playlist.
					radio.playlist = curPlaylist;

					radio.audioService.updatePlaylist();
					radio.audioService.setAutoStart(false);
					final PlaylistAdapter listAdapter = (PlaylistAdapter) radio.getListAdapter();
					if(listAdapter != null) {
						listAdapter.setPlaylist(curPlaylist);
					}
				}
			} else {
				// Service has no playlist loaded, hand it ours.
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.updatePlaylist();
				radio.audioService.setAutoStart(false);
			}

			// Saved preferences are applied only after the sync, so they act on the playlist
			// finally in use.
			if(radio.restorePending) {
				radio.playTrack(0);
				radio.restorePending = false;
			}
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		radio.audioServiceBound = false;
	}
}
