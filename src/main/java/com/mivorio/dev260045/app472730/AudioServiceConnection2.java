/*
 * Connects the Radio103550 screen to the audio service and brings the two into line. On connect it
 * takes the service from the binder, refreshes the playback state and may start the time blink. It
 * then merges the screen's playlist with the service's and plays the first track if a refresh is
 * pending. On disconnect it only clears serviceBound and leaves audioService as it was. The steps
 * run in order, so the blink check sees the refreshed state and the playlist is settled before any
 * pending play.
 */
package com.mivorio.dev260045.app472730;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection2 implements ServiceConnection {
    final Radio103550 radio;

    AudioServiceConnection2(final Radio103550 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder binder) {
        // The binder must be a ServiceBinder whose getService returns an AudioService, or the cast
        // throws ClassCastException.
        radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        radio.serviceBound = true;
        Radio103550 radio = this.radio;
        this.radio.refreshPlaybackState();
        // If the service is paused on this screen's playlist, the time starts blinking right after
        // the playback state is refreshed.
        if (this.radio.audioService != null && this.radio.isServicePlayingPlaylist() && this.radio.audioService.getState() == PlaybackState.Paused) {
            this.radio.startTimeBlink();
        }
        // If either the local playlist or the service is null, nothing is merged and
        // refreshPending is left as it is.
        if (this.radio.playlist != null && this.radio.audioService != null) {
            final Playlist servicePlaylist = this.radio.audioService.getPlaylist();
            // A service playlist with items replaces the local one only when isEquivalent
            // allows it, and the adapter then shows it; otherwise the local playlist stays.
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                if (this.radio.playlist.isEquivalent(servicePlaylist)) {
                    this.radio.playlist = servicePlaylist;
                    // Once the service playlist is adopted, the service is told to update and to
                    // follow the static firstRun flag for auto-start, the same as in the other
                    // branch.
                    this.radio.audioService.updatePlaylist();
                    this.radio.audioService.setAutoStart(Radio103550.firstRun);
                    radio = this.radio;
                    final PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                // When the service has no items, or no playlist at all, it takes this screen's
                // playlist instead.
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.updatePlaylist();
                this.radio.audioService.setAutoStart(Radio103550.firstRun);
            }
            radio = this.radio;
            // A pending refresh plays index 0 only after the playlists are settled. The flag is
            // then cleared, so a later reconnect does not play the track again.
            if (this.radio.refreshPending) {
                this.radio.playTrack(0);
                this.radio.refreshPending = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        radio.serviceBound = false;
    }
}
