/*
 * Handles the player service binding for Radio103611. On connect it stores the service, updates
 * the playback UI, starts the time blink when the service is paused on this playlist, and then
 * aligns playlists. An empty or missing service playlist is replaced by the activity's. An
 * equivalent one is adopted by the activity and the adapter. A pending sync plays the first track
 * and then clears the flag. On disconnect only serviceBound is reset.
 */
package com.mivorio.dev260045.app472730;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnectionAlt implements ServiceConnection {

    final Radio103611 activity;

    PlayerServiceConnectionAlt(final Radio103611 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(final ComponentName name,
            final IBinder service) {
        // Throws ClassCastException if the binder is not a ServiceBinder wrapping an AudioService.
        activity.audioService = (AudioService) ((ServiceBinder) service)
                .getService();
        activity.serviceBound = true;
        activity.updatePlaybackUi();

        // Resume if the player was paused
        if (activity.audioService != null && activity.isServicePlayingPlaylist()) {
            // The paused check starts the time-text blink; this block makes no playback call.
            final PlaybackState state = activity.audioService.getState();
            if (state == PlaybackState.Paused) {
                Radio103611.startTimeBlink(activity);
            }
        }

        // Update the activity playlist to match the service
        if (activity.playlist != null && activity.audioService != null) {
            final Playlist svcList = activity.audioService.getPlaylist();
            // A null and an empty list take the same path, and the service is then given the
            // activity's playlist.
            if (svcList == null || svcList.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.updatePlaylist();
                activity.audioService.setAutoStart(Radio103611.isFirstRun);
            } else if (activity.playlist.isEquivalent(svcList)) {
                // Sharing the service's instance keeps the activity, the adapter and the service
                // on one object. A non-equivalent, non-empty list falls through unchanged.
                activity.playlist = svcList;
                activity.audioService.updatePlaylist();
                activity.audioService.setAutoStart(Radio103611.isFirstRun);

                final PlaylistAdapter adapter = (PlaylistAdapter) activity
                        .getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(svcList);
                }
            }
            // Reached only with both a playlist and a service. playFirstTrack runs before
            // clearPendingSync, so the flag stays set until playback has been requested.
            if (activity.pendingSync) {
                Radio103611.playFirstTrack(activity);
                Radio103611.clearPendingSync(activity);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        activity.serviceBound = false;
    }
}
