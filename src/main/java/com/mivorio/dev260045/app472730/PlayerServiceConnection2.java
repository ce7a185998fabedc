/*
 * Connects a Radio103559 screen to the playback service and syncs their playlists. On connect it
 * stores the service, updates now-playing, and blinks the progress indicator if the screen's own
 * playlist is paused. It then adopts the service's playlist when that is non-empty and equivalent,
 * or hands the service the screen's playlist when the service has none. A pending restore then
 * plays track 0 once.
 */
package com.mivorio.dev260045.app472730;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection2 implements ServiceConnection {

	final Radio103559 radio;

	PlayerServiceConnection2(Radio103559 radio) {
		this.radio = radio;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		radio.audioService = (AudioService) ((ServiceBinder) service).getService();
		radio.serviceBound = true;
		radio.updateNowPlaying();
		if(radio.audioService != null && radio.isPlayingOwnPlaylist()
				&& radio.audioService.getState() == PlaybackState.Paused) {
			radio.progressIndicator.startBlinking();
		}

		// Only sync when both a playlist and the service are available.
		if(radio.playlist != null && radio.audioService != null) {
			final Playlist curPlaylist = radio.audioService.getPlaylist();
			if(curPlaylist != null && curPlaylist.size() != 0) {
				// A non-empty service playlist that is not equivalent is left alone, and the
				// screen keeps its own list.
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

			// needsRestore is honoured only when a playlist exists, and it is cleared after
			// playTrack(0) so a later connect does not replay.
			if(radio.needsRestore) {
				radio.playTrack(0);
				radio.needsRestore = false;
			}
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		// Only the flag is cleared; audioService keeps its last reference.
		radio.serviceBound = false;
	}
} // class
