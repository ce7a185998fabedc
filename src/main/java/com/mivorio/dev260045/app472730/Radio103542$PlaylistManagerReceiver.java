/*
 * Reacts to playlist-manager broadcasts for the radio list activity. A loaded or expanded playlist
 * is read from the manager's shared current playlist, set to repeat off with the activity's
 * shuffle mode, handed to the audio service and shown in the list. A failed load leads to an
 * expansion request, and an expansion that finishes or fails with ERROR_EXPANDING hides the
 * refresh spinner.
 */
package com.mivorio.dev260045.app472730;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio103542$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Radio103542 activity;

    public Radio103542$PlaylistManagerReceiver(Radio103542 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev260045.app472730.Radio103542.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            boolean wasPlaying = false;
            // wasPlaying is true when the service has no playlist yet or holds one matching the
            // activity's old playlist; only then is the new list forced into the service below, so
            // a service holding another playlist keeps it.
            if ((activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || (activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)))) {
                wasPlaying = true;
            }
            final RepeatMode mode = RepeatMode.OFF;
            final ShuffleMode shuffleMode = activity.getPlaylistMode();
            // The manager hands the playlist over through a static; a null result leaves the
            // activity's playlist and list unchanged.
            final Playlist p = Radio103542_PlaylistManager.getCurrentPlaylist();
            if (p != null) {
                activity.playlist = p;
                activity.playlist.setRepeatMode(mode);
                activity.playlist.setShuffleMode(shuffleMode);
                // activity.playlist must already be p here, because syncServicePlaylist compares
                // the service's list against both the field and its argument.
                activity.syncServicePlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                // The loaded list is written back through the manager's save action.
                activity.savePlaylist();
                if (wasPlaying) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updatePlaylist();
                }
                activity.updateNowPlaying();
                // If the service is paused on this list, the time view blinks as it would after a
                // Paused broadcast.
                if ((activity.audioService != null) && activity.isPlayingPlaylist() && (activity.audioService.getState() == PlaybackState.Paused)) {
                    if (activity.controlsHelper != null) {
                        activity.controlsHelper.startBlinking();
                    }
                }
            }
        }
        else if ("com.mivorio.dev260045.app472730.Radio103542.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Nothing was loaded, so expandPlaylist asks the manager to build the list from the
            // track resources and shows the refresh spinner.
            activity.expandPlaylist();
        }
        else if ("com.mivorio.dev260045.app472730.Radio103542.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same handover as the loaded case without a save here, since the expand request
            // already asks the manager to save afterwards.
            boolean wasPlaying = false;
            if ((activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || (activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)))) {
                wasPlaying = true;
            }
            final RepeatMode mode = RepeatMode.OFF;
            final ShuffleMode shuffleMode = activity.getPlaylistMode();
            final Playlist p = Radio103542_PlaylistManager.getCurrentPlaylist();
            if (p != null) {
                activity.playlist = p;
                activity.playlist.setRepeatMode(mode);
                activity.playlist.setShuffleMode(shuffleMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                if (wasPlaying) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updatePlaylist();
                }
            }
            // The spinner is hidden even when no playlist came back.
            activity.hideRefreshProgress();
        }
        else if ("com.mivorio.dev260045.app472730.Radio103542.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        }
        else if ("com.mivorio.dev260045.app472730.Radio103542.PlaylistManager.broadcast.ERROR".equals(action)) {
            final String statusText = intent.getStringExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.STATUS");
            if (statusText != null) {
                // valueOf needs a PlaylistStatus constant name; only ERROR_EXPANDING is acted on,
                // by hiding the spinner that expandPlaylist showed.
                final PlaylistStatus status = PlaylistStatus.valueOf(statusText);
                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                }
            }
        }
    }
}
