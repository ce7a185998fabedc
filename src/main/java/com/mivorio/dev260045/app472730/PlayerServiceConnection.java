package com.mivorio.dev260045.app472730;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection
{
	final Radio103538 radio;

	PlayerServiceConnection(final Radio103538 radio103538)
	{
		radio = radio103538;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder binder)
	{
		// The binder must be a ServiceBinder; any other type throws ClassCastException here.
		radio.audioService = ((AudioService) ((ServiceBinder) binder).getService());
		radio.serviceBound = true;
		radio.refreshPlaybackUi();
		if ((radio.audioService != null) && (radio.isPlayingThisPlaylist())) {
			if (radio.audioService.getState() == PlaybackState.Paused) {
				radio.progressPoller.startBlinking();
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
						radio.audioService.setAutoStart(Radio103538.keepScreenOn);
						PlaylistAdapter currAdapter = (PlaylistAdapter) radio.getListAdapter();
						if (currAdapter != null) {
							currAdapter.setPlaylist(existing);
						}
					}
				} else {
					// No playlist set in the audio service, set it to the current one.
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.updatePlaylist();
					radio.audioService.setAutoStart(Radio103538.keepScreenOn);
				}
				// Track 0 is started, and the flag cleared, only when needsSync is set, and
				// only after the playlist is settled.
				if (radio.needsSync) {
					radio.playTrack(0);
					radio.needsSync = false;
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
