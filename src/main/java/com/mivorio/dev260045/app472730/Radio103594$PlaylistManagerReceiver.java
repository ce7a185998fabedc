/*
 * Applies results from the playlist manager service to the Radio103594 activity. PLAYLIST_LOADED
 * and PLAYLIST_EXPANDED both take the manager's current playlist, reset its repeat mode to
 * RepeatMode.OFF, keep the activity's shuffle mode, hand it to the audio service and rebind the
 * list; LOADED also saves it and refreshes the progress display. PLAYLIST_NOT_LOADED asks the
 * activity to expand the playlist from its resources, whose outcome arrives later as
 * PLAYLIST_EXPANDED or ERROR. Every EXPANDED broadcast, and an ERROR whose status is
 * ERROR_EXPANDING, hide the refresh spinner.
 */
package com.mivorio.dev260045.app472730;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio103594$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio103594 activity;

    public Radio103594$PlaylistManagerReceiver(Radio103594 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev260045.app472730.Radio103594.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced below, so it compares the service
            // against the playlist previously shown; it is also true when the service has no
            // playlist yet.
            boolean playerActive =
                    activity.audioService != null
                            && (activity.audioService.getPlaylist() == null
                            || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

            RepeatMode repeatMode = Radio103594.defaultRepeatMode();
            ShuffleMode playMode = activity.getPlayMode();

            // A null current playlist leaves the activity untouched, so nothing is synced, bound
            // or saved.
            Playlist sharedPlaylist = Radio103594_PlaylistManager.getCurrentPlaylist();
            if (sharedPlaylist != null) {
                activity.playlist = sharedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(playMode);
                // Carries the service's current track index and playback state into the new
                // playlist before the list adapter is pointed at it.
                Radio103594.syncServicePlaylist(activity, activity.playlist);
                Radio103594.setupListFor(activity, activity.getListView());
                activity.savePlaylist();

                // Needed because syncServicePlaylist can return early without handing the playlist
                // to the service when neither of its playlist checks matches.
                if (playerActive) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updatePlaylist();
                }

                Radio103594.isSeekingEnabled();
                Radio103594.isTimeDisplayEnabled();
                activity.updateProgress();

                // Restores the paused blink, since updateProgress only redraws the time text and
                // buttons.
                if (activity.audioService != null
                        && activity.isPlayingPlaylist()
                        && activity.audioService.getState() == PlaybackState.Paused) {
                    Radio103594.startTimeBlinking(activity);
                }

                Radio103594.isCacheEnabled();
            }
        } else if ("com.mivorio.dev260045.app472730.Radio103594.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            activity.expandPlaylist();
        } else if ("com.mivorio.dev260045.app472730.Radio103594.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            boolean playerActive =
                    activity.audioService != null
                            && (activity.audioService.getPlaylist() == null
                            || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

            RepeatMode repeatMode = Radio103594.defaultRepeatMode();
            ShuffleMode playMode = activity.getPlayMode();

            Playlist sharedPlaylist = Radio103594_PlaylistManager.getCurrentPlaylist();
            if (sharedPlaylist != null) {
                activity.playlist = sharedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(playMode);
                Radio103594.syncServicePlaylist(activity, activity.playlist);
                Radio103594.setupListFor(activity, activity.getListView());

                if (playerActive) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updatePlaylist();
                }

                Radio103594.isCacheEnabled();
            }
            // Runs even when no playlist was delivered, so the spinner started by expandPlaylist
            // stops on every EXPANDED broadcast.
            activity.hideRefreshProgress();
        } else if (!"com.mivorio.dev260045.app472730.Radio103594.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)
                && "com.mivorio.dev260045.app472730.Radio103594.PlaylistManager.broadcast.ERROR".equals(action)) {
            String errorStatus = intent.getStringExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.STATUS");
            if (errorStatus != null) {
                // The STATUS extra must be the name of a PlaylistStatus constant or valueOf throws
                // IllegalArgumentException.
                PlaylistStatus status = PlaylistStatus.valueOf(errorStatus);
                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
