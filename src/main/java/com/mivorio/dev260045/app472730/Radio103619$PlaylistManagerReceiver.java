/*
 * Reacts to broadcasts from the playlist manager service. A loaded or expanded playlist becomes
 * the activity's playlist, is handed to the audio service and is shown in the list. A missing
 * saved playlist starts an expansion, and an expansion error stops the refresh spinner. It works
 * on the activity's package-visible fields; onStart registers it and onStop unregisters it.
 */
package com.mivorio.dev260045.app472730;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Gets called whenever the playlist manager has loaded or expanded the playlist.
 */
public class Radio103619$PlaylistManagerReceiver extends BroadcastReceiver {

    final Radio103619 activity;
    
    public Radio103619$PlaylistManagerReceiver(Radio103619 _activity) {
        activity = _activity;
    }

    public void onReceive(Context context, Intent intent)
    {
        final String action = intent.getAction();
        final boolean loaded = "com.mivorio.dev260045.app472730.Radio103619.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action);
        if (loaded ||
             "com.mivorio.dev260045.app472730.Radio103619.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            
            // If the service was playing this playlist, move it onto the new one.
            boolean servicePlayingSame = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            
            // Repeat mode is reset to OFF on every load or expansion. The shuffle mode is read
            // before the swap, so getPlaylistMode still sees the outgoing playlist or the
            // service's play order.
            RepeatMode repeatMode = RepeatMode.OFF;
            ShuffleMode playlistMode = activity.getPlaylistMode();
            // The manager hands its result over through a static slot. A null result leaves the
            // activity's playlist and the list untouched.
            Playlist playlist = Radio103619_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(playlistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshListAdapter(activity.getListView());
                if (loaded) {
                    // Only a load saves here, because expandPlaylist already asks for a save after
                    // expanding.
                    activity.savePlaylist();
                }
                if (servicePlayingSame) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updatePlaylist();
                }
                if (loaded) {
                    activity.refreshPlaybackUi();
                    if (activity.audioService != null && activity.isServicePlayingPlaylist() && activity.audioService.getState() == PlaybackState.Paused) {
                        if (activity.progressTicker != null) {
                            activity.progressTicker.startBlinking();
                        }
                    }
                }
            }
            
            // Only an expansion ends the spinner here. It runs even when no playlist came back, so
            // the spinner cannot stay up after an empty result.
            if (!loaded) {
                activity.hideRefreshProgress();
            }
        }
        else if ("com.mivorio.dev260045.app472730.Radio103619.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved playlist, or it's old.
            activity.expandPlaylist();
        }
        else if ("com.mivorio.dev260045.app472730.Radio103619.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // This intent is sent after a successful save.  We don't have to do anything.
        }
        else if ("com.mivorio.dev260045.app472730.Radio103619.PlaylistManager.broadcast.ERROR".equals(action)) {
            final String status = intent.getStringExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.STATUS");
            if (status != null) {
                // valueOf throws if the status is not a PlaylistStatus name. Only ERROR_EXPANDING
                // has an effect; it then falls into default, which only breaks.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch (playlistStatus) {
                case ERROR_EXPANDING:
                    activity.hideRefreshProgress();
                default:
                    break;
                }
            }
        }
        
    }
}
