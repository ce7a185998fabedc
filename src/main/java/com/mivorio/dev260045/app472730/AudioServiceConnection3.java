/*
 * Handles the audio service binding for Radio103640. On connect it stores the service, sets
 * isBound, refreshes the now-playing view and may start the time blink. It then reconciles
 * playlists. An equivalent non-empty service playlist replaces the screen's own instance and the
 * adapter's list. A null or empty one is replaced by the screen's playlist. A pending restore then
 * plays track 0 once. Disconnect only clears isBound, so audioService keeps its last value.
 */
package com.mivorio.dev260045.app472730;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection3 implements ServiceConnection {
    final Radio103640 radio;

    AudioServiceConnection3(Radio103640 radio2) {
        this.radio = radio2;
    }

    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The binder must be a ServiceBinder; any other IBinder makes this cast throw
        // ClassCastException.
        this.radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.radio.isBound = true;
        this.radio.refreshNowPlaying();
        // The time label blinks only for a paused service that is playing this screen's playlist.
        if (this.radio.audioService != null && this.radio.isPlayingThisPlaylist() && this.radio.audioService.getState() == PlaybackState.Paused) {
            this.radio.startTimeBlink();
        }
        if (!(this.radio.playlist == null || this.radio.audioService == null)) {
            Playlist servicePlaylist = this.radio.audioService.getPlaylist();
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                // A non-empty service playlist that is not equivalent is left alone, so the screen
                // keeps its own list and the adapter is not touched.
                if (this.radio.playlist.isEquivalent(servicePlaylist)) {
                    this.radio.playlist = servicePlaylist;
                    this.radio.audioService.updatePlaylist();
                    // Auto-start follows the static sInitialized flag in both branches.
                    this.radio.audioService.setAutoStart(Radio103640.sInitialized);
                    PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.updatePlaylist();
                this.radio.audioService.setAutoStart(Radio103640.sInitialized);
            }
            // Reached only when both playlist and service exist; otherwise pendingRestore stays
            // set for a later connect.
            if (this.radio.pendingRestore) {
                this.radio.playTrack(0);
                this.radio.pendingRestore = false;
            }
        }
    }

    public final void onServiceDisconnected(ComponentName className) {
        this.radio.isBound = false;
    }
}
