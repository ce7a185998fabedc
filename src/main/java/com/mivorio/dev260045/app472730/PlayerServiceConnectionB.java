package com.mivorio.dev260045.app472730;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnectionB implements ServiceConnection
{
	final Radio103542 radio;

	PlayerServiceConnectionB(final Radio103542 radio103542)
	{
		radio = radio103542;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder binder)
	{
		// The binder must be a ServiceBinder; any other type throws ClassCastException here.
		radio.audioService = ((AudioService) ((ServiceBinder) binder).getService());
		radio.serviceBound = true;
		radio.updateNowPlaying();
		if (radio.audioService != null && radio.isPlayingPlaylist()) {
			if (radio.audioService.getState() == PlaybackState.Paused) {
				// Playback is paused, so start updating the UI
				radio.controlsHelper.startBlinking();
			}
		}

		if (radio.playlist != null) {
			if (radio.audioService != null) {
				Playlist existing = radio.audioService.getPlaylist();
				// An absent or empty service playlist is replaced by this one. A non-empty one is
				// adopted only when playlist.isEquivalent(existing) is true.
				if (existing != null && existing.size() != 0) {
					if (radio.playlist.isEquivalent(existing)) {
						// Adopting the service's instance keeps the activity, the adapter and the
						// service on the same playlist object.
						radio.playlist = existing;
						radio.audioService.updatePlaylist();
						radio.audioService.setAutoStart(Radio103542.listEnabled);
						PlaylistAdapter currAdapter = (PlaylistAdapter) radio.getListAdapter();
						if (currAdapter != null) {
							currAdapter.setPlaylist(existing);
						}
					}
				} else {
					// No playlist set in the audio service, set it to the current one.
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.updatePlaylist();
					radio.audioService.setAutoStart(Radio103542.listEnabled);
				}
				// The saved position and the buttons are restored only when pendingSeek is set,
				// and only after the playlist is settled.
				if (radio.pendingSeek) {
					radio.playTrack(0);
					radio.pendingSeek = false;
				}
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName className)
	{
		radio.serviceBound = false;
	}

}
