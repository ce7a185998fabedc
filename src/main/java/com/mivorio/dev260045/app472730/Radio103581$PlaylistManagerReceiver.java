/*
 * Reacts to the playlist manager's broadcasts for the activity. PLAYLIST_LOADED and
 * PLAYLIST_EXPANDED take the playlist the manager holds in static state, make it the activity's
 * playlist with repeat off and the previous shuffle mode, hand it to the audio service and redraw
 * the list; the loaded case also saves it and refreshes playback controls. PLAYLIST_NOT_LOADED
 * starts an expansion, and both PLAYLIST_EXPANDED and an ERROR_EXPANDING error hide the refresh
 * progress indicator that expansion shows. The receiver must be registered by the activity it is
 * constructed with, since it reads and replaces that activity's playlist field.
 */
package com.mivorio.dev260045.app472730;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio103581$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio103581 radio;

    public Radio103581$PlaylistManagerReceiver(Radio103581 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev260045.app472730.Radio103581.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Worked out before the playlist is replaced, because it compares the service's
            // playlist with the old one. It is false without a service, true when the service has
            // no playlist yet, and otherwise true only if the service holds the same playlist.
            boolean isPlaying = true;
            if (radio.audioService == null) {
                isPlaying = false;
            } else {
                Playlist curPlaylist = radio.audioService.getPlaylist();
                if (curPlaylist != null) {
                    isPlaying = curPlaylist.isSamePlaylist(
                            radio.playlist);
                }
            }

            // Read before the swap: getPlaylistMode looks at the activity's current playlist
            // first, so the old playlist's shuffle mode carries over to the new one.
            final ShuffleMode playlistMode = radio.getPlaylistMode();
            final Playlist playlist = Radio103581_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                radio.playlist = playlist;
                // Repeat is always reset to OFF here, whatever REPEAT_MODE the preferences hold.
                radio.playlist.setRepeatMode(RepeatMode.OFF);
                radio.playlist.setShuffleMode(playlistMode);

                // The service gets the new playlist first, keeping its current track where
                // possible; then the list is rebuilt and the playlist is sent back to the manager
                // to be saved.
                radio.updateServicePlaylist(radio.playlist);
                radio.updateListAdapter(radio.getListView());
                radio.savePlaylist();

                // still playing old playlist
                if (isPlaying && (radio.audioService != null)) {
                    // updateServicePlaylist can return early without touching the service, so a
                    // service that was playing the old playlist, or had none, is given the new one
                    // here as well.
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.updatePlaylist();
                }

                Radio103581.hasSeekBar();
                Radio103581.hasTimeDisplay();
                radio.updatePlaybackUi();

                // updatePlaybackUi does not restart blinking, so a paused track on this playlist
                // gets its blinking time text back here.
                if ((radio.audioService != null) && radio.isPlayingThisPlaylist()) {
                    if (radio.audioService
                            .getState() == PlaybackState.Paused) {
                        radio.startTimeBlink();
                    }
                }
                Radio103581.usesAudioCache();
            }

        } else if ("com.mivorio.dev260045.app472730.Radio103581.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // expand playlist; this shows progress
            radio.expandPlaylist();

        } else if ("com.mivorio.dev260045.app472730.Radio103581.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same steps as the loaded case, except that the playlist is not saved here (the
            // expand request already asks the manager to save) and playback controls are not
            // refreshed.
            boolean isPlaying = true;
            if (radio.audioService == null) {
                isPlaying = false;
            } else {
                Playlist curPlaylist = radio.audioService.getPlaylist();
                if (curPlaylist != null) {
                    isPlaying = curPlaylist.isSamePlaylist(
                            radio.playlist);
                }
            }

            final ShuffleMode playlistMode = radio.getPlaylistMode();
            final Playlist playlist = Radio103581_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                radio.playlist = playlist;
                radio.playlist.setRepeatMode(RepeatMode.OFF);
                radio.playlist.setShuffleMode(playlistMode);

                radio.updateServicePlaylist(radio.playlist);
                radio.updateListAdapter(radio.getListView());

                // still playing old playlist
                if (isPlaying && (radio.audioService != null)) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.updatePlaylist();
                }

                Radio103581.usesAudioCache();
            }

            // Hidden even when the manager has no playlist, so the refresh indicator never stays
            // on after an expansion finishes.
            radio.hideRefreshProgress();

        } else if ("com.mivorio.dev260045.app472730.Radio103581.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            ; // nothing to do
        } else if ("com.mivorio.dev260045.app472730.Radio103581.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusName =
                    intent.getStringExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.STATUS");
            // A missing STATUS extra is ignored, an unknown name throws from valueOf, and only
            // ERROR_EXPANDING has an effect: it ends the refresh indicator.
            if (statusName != null) {
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                switch (status) {
                    case ERROR_EXPANDING:
                        radio.hideRefreshProgress();
                        break;

                    default:
                        break;
                }
            }
        }
    }
}
