/*
 * Handles the player service binding for Radio103607. On connect it stores the service, refreshes
 * the playback UI, starts the time blink if the service is paused on this playlist, and reconciles
 * the activity's playlist with the service's one. A service without a playlist receives the
 * activity's list. An equivalent list makes the activity adopt the service's instance and repoint
 * the adapter to it. A pending sync then restores and redraws the playlist, and a disconnect only
 * clears the bound flag.
 */
package com.mivorio.dev260045.app472730;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection3 implements ServiceConnection {

    final Radio103607 activity;

    PlayerServiceConnection3(final Radio103607 activity) {
        this.activity = activity;
    }

    public final void onServiceConnected(final ComponentName name,
            final IBinder service) {
        // The binder must be a ServiceBinder wrapping an AudioService, otherwise the cast throws.
        this.activity.audioService = (AudioService) ((ServiceBinder) service)
                .getService();
        this.activity.serviceBound = true;
        this.activity.updatePlaybackUi();
        // The blink starts only when the service is playing this activity's playlist and its state
        // is Paused.
        if (this.activity.audioService != null
                && this.activity.isServicePlayingPlaylist()) {
            PlaybackState state = this.activity.audioService.getState();
            if (state == PlaybackState.Paused) {
                Radio103607.startTimeBlink(this.activity);
            }
        }
        if (this.activity.playlist != null && this.activity.audioService != null) {
            final Playlist svcList = this.activity.audioService.getPlaylist();
            // A null or empty service playlist is handled the same way. A non-empty list that is
            // not equivalent leaves both sides unchanged.
            if (svcList != null && svcList.size() != 0) {
                if (this.activity.playlist.isEquivalent(svcList)) {
                    // Adopting the service's instance puts the activity, the service and the
                    // adapter on one shared playlist object.
                    this.activity.playlist = svcList;
                    this.activity.audioService.updatePlaylist();
                    this.activity.audioService
                            .setAutoStart(Radio103607.isFirstRun);
                    PlaylistAdapter adapter = (PlaylistAdapter) this.activity
                            .getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(svcList);
                    }
                }
            } else {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.updatePlaylist();
                this.activity.audioService.setAutoStart(Radio103607.isFirstRun);
            }
            // pendingSync is checked only when both a playlist and a service exist;
            // restorePlaylist runs before the view refresh.
            if (this.activity.pendingSync) {
                Radio103607.restorePlaylist(this.activity);
                Radio103607.refreshPlaylistView(this.activity);
            }
        }
    }

    public final void onServiceDisconnected(final ComponentName name) {
        this.activity.serviceBound = false;
    }
}
