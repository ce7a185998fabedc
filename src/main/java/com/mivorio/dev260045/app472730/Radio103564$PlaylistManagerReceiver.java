/*
 * Applies the results of the playlist manager service to Radio103564. It adopts a loaded or
 * expanded playlist and pushes it to the audio service when the service was not bound to another
 * list. It falls back to expansion when loading fails and clears the refresh progress when
 * expansion ends or fails. The new playlist is taken from
 * Radio103564_PlaylistManager.getCurrentPlaylist(), not from the intent.
 */
package com.mivorio.dev260045.app472730;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio103564$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio103564 activity;

    public Radio103564$PlaylistManagerReceiver(final Radio103564 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();

        // activeListIsAttached is computed before activity.playlist is replaced, because it must
        // compare the service's list with the list the activity had until now. A service with no
        // playlist counts as attached.
        if ("com.mivorio.dev260045.app472730.Radio103564.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            boolean activeListIsAttached = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            // Repeat is always forced to OFF here. The shuffle mode comes from playlistMode(),
            // which still reads the old playlist at this point and so carries the user's choice
            // over.
            final RepeatMode repeatMode = RepeatMode.OFF;
            final ShuffleMode shuffleMode = activity.playlistMode();
            final Playlist loaded = Radio103564_PlaylistManager.getCurrentPlaylist();
            if (loaded != null) {
                activity.playlist = loaded;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);
                activity.mergePlaylist(activity.playlist);
                activity.updateList(activity.getListView());
                // The loaded list is written back through the manager's SAVE action once it has
                // been merged and shown.
                activity.savePlaylist();

                if (activeListIsAttached) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updatePlaylist();
                }

                activity.updatePlaybackUi();

                // When the service is paused on this list, the blinking indicator is restarted,
                // because the update above does not start it.
                if ((activity.audioService != null) && activity.isPlayingPlaylist()
                        && (activity.audioService.getState() == PlaybackState.Paused)) {
                    activity.startProgressIndicator();
                }
            }
        } else if ("com.mivorio.dev260045.app472730.Radio103564.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // A failed load falls back to expanding the playlist from the resource arrays; that
            // request shows the refresh progress.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev260045.app472730.Radio103564.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same steps as PLAYLIST_LOADED, except that nothing is saved here, because
            // expandPlaylist already asks the manager to save after expanding.
            boolean activeListIsAttached = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            final RepeatMode repeatMode = RepeatMode.OFF;
            final ShuffleMode shuffleMode = activity.playlistMode();
            final Playlist expanded = Radio103564_PlaylistManager.getCurrentPlaylist();
            if (expanded != null) {
                activity.playlist = expanded;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);
                activity.mergePlaylist(activity.playlist);
                activity.updateList(activity.getListView());

                if (activeListIsAttached) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updatePlaylist();
                }
            }

            // Progress is hidden even when no expanded playlist is available, so the refresh
            // spinner never stays on after an expand finishes.
            activity.hideProgress();
        } else if (!"com.mivorio.dev260045.app472730.Radio103564.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.mivorio.dev260045.app472730.Radio103564.PlaylistManager.broadcast.ERROR".equals(action)) {
            final String statusText = intent.getStringExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.STATUS");
            if (statusText != null) {
                final PlaylistStatus status = PlaylistStatus.valueOf(statusText);
                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
