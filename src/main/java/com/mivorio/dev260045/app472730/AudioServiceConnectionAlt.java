/*
 * Handles the audio service binding for Radio103643. On connect it stores the service, sets
 * serviceStarted, refreshes the playback UI and calls hideProgressIndicator when the service is
 * paused on this playlist. It then reconciles playlists: an equivalent non-empty service playlist
 * replaces the screen's own instance and the adapter's list, while a null or empty one is replaced
 * by the screen's list. needsRefresh then plays track 0 once. Disconnect only clears
 * serviceStarted; audioService keeps its last value.
 */
package com.mivorio.dev260045.app472730;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnectionAlt implements ServiceConnection {
    final Radio103643 radio;

    AudioServiceConnectionAlt(Radio103643 radio2) {
        this.radio = radio2;
    }

    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The binder must be a ServiceBinder, or this cast throws ClassCastException.
        this.radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.radio.serviceStarted = true;
        this.radio.refreshPlaybackUi();
        // The time label blinks only for a paused service that is playing this screen's playlist.
        if (this.radio.audioService != null && this.radio.isPlayingThisPlaylist() && this.radio.audioService.getState() == PlaybackState.Paused) {
            this.radio.hideProgressIndicator();
        }
        if (!(this.radio.playlist == null || this.radio.audioService == null)) {
            Playlist servicePlaylist = this.radio.audioService.getPlaylist();
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                // A non-empty service playlist that is not equivalent is left alone; the screen
                // keeps its own list and the adapter is unchanged.
                if (this.radio.playlist.isEquivalent(servicePlaylist)) {
                    this.radio.playlist = servicePlaylist;
                    this.radio.audioService.updatePlaylist();
                    // Auto-start follows the static sHasDefaultTheme flag in both branches.
                    this.radio.audioService.setAutoStart(Radio103643.sHasDefaultTheme);
                    PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.updatePlaylist();
                this.radio.audioService.setAutoStart(Radio103643.sHasDefaultTheme);
            }
            // Reached only when both playlist and service exist; otherwise needsRefresh stays set
            // for a later connect.
            if (this.radio.needsRefresh) {
                this.radio.playTrack(0);
                this.radio.needsRefresh = false;
            }
        }
    }

    public final void onServiceDisconnected(ComponentName className) {
        this.radio.serviceStarted = false;
    }
}
