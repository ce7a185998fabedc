/*
 * Reacts to playlist-manager broadcasts by replacing the activity's playlist with the manager's
 * current one, keeping the activity's repeat and shuffle modes, and rebinding the list. When the
 * service was on this list, the new list is also pushed to the service. A not-loaded result
 * triggers an expansion, and both expansion success and an expansion error hide the refresh
 * progress. Unlike the audio receiver, it does not filter on whether this playlist is playing.
 */
package com.mivorio.dev260045.app472730;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This class receives broadcast intents from
 * the playlist manager and updates the UI in
 * response.
 */
public class Radio103640$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio103640 owner;

    public Radio103640$PlaylistManagerReceiver(Radio103640 owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev260045.app472730.Radio103640.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before owner.playlist is replaced, so it compares against the old list; a
            // service that has no playlist yet also counts as playing this one.
            boolean wasPlaying = owner.audioService != null
                    && (owner.audioService.getPlaylist() == null
                            || owner.audioService.getPlaylist().isSamePlaylist(owner.playlist));
            // getRepeatMode always returns OFF, so a loaded list's repeat mode is reset to OFF
            // here.
            RepeatMode currentRepeatMode = Radio103640.getRepeatMode();
            ShuffleMode currentShuffleMode = owner.getShuffleMode();
            Playlist newPlaylist = Radio103640_PlaylistManager.getCurrentPlaylist();
            // A null current playlist leaves the activity's list and the service untouched.
            if (newPlaylist != null) {
                owner.playlist = newPlaylist;
                owner.playlist.setRepeatMode(currentRepeatMode);
                owner.playlist.setShuffleMode(currentShuffleMode);
                // Aligns the new list's current index and playback state with the service's track
                // before the adapter is given the list.
                owner.syncServicePlaylist(owner.playlist);
                owner.setupList(owner.getListView());
                // Writes the loaded list back through the manager. The expanded branch below skips
                // this, because the activity's expand request already asks the manager to save
                // after expanding.
                owner.savePlaylist();
                if (wasPlaying) {
                    owner.audioService.setPlaylist(owner.playlist);
                    owner.audioService.updatePlaylist();
                }
                owner.refreshNowPlaying();
                // Paused playback of this list gets the blinking time display back after the list
                // is replaced.
                if (owner.audioService != null && owner.isPlayingThisPlaylist()
                        && owner.audioService.getState() == PlaybackState.Paused) {
                    owner.startTimeBlink();
                }
            }
        } else if ("com.mivorio.dev260045.app472730.Radio103640.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // A failed load falls back to building the list from resources with an expand request.
            owner.expandPlaylist();
        } else if ("com.mivorio.dev260045.app472730.Radio103640.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            boolean wasPlaying = owner.audioService != null
                    && (owner.audioService.getPlaylist() == null
                            || owner.audioService.getPlaylist().isSamePlaylist(owner.playlist));
            RepeatMode currentRepeatMode = Radio103640.getRepeatMode();
            ShuffleMode currentShuffleMode = owner.getShuffleMode();
            Playlist newPlaylist = Radio103640_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                owner.playlist = newPlaylist;
                owner.playlist.setRepeatMode(currentRepeatMode);
                owner.playlist.setShuffleMode(currentShuffleMode);
                owner.syncServicePlaylist(owner.playlist);
                owner.setupList(owner.getListView());
                if (wasPlaying) {
                    owner.audioService.setPlaylist(owner.playlist);
                    owner.audioService.updatePlaylist();
                }
            }
            // Outside the null check, so the refresh spinner is cleared whether or not a playlist
            // came back.
            owner.hideProgress();
        } else if ("com.mivorio.dev260045.app472730.Radio103640.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {

        } else if ("com.mivorio.dev260045.app472730.Radio103640.PlaylistManager.broadcast.ERROR".equals(action)) {
            String text = intent.getStringExtra(
                    "com.mivorio.dev260045.app472730.PlaylistManager.extra.STATUS");
            if (text != null) {
                // valueOf throws on a status name that is not a PlaylistStatus constant; of all
                // statuses, only an expansion error clears the progress.
                PlaylistStatus status = PlaylistStatus.valueOf(text);
                switch (status) {
                case ERROR_EXPANDING:
                    owner.hideProgress();
                    break;
                default:
                    break;
                }
            }
        }
    }
}
