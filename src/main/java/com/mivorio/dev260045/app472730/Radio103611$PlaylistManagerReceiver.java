/*
 * Reacts to the playlist manager service's broadcasts by adopting the playlist it publishes. On a
 * load or an expansion it takes the manager's static current playlist, forces repeat off, keeps
 * the activity's shuffle mode, hands the playlist to the audio service and redraws the list; a
 * load also writes the playlist back and refreshes the playback controls. A failed load starts an
 * expansion from resources, whose own broadcast then comes back here, and an expansion error only
 * removes the refresh spinner.
 */
package com.mivorio.dev260045.app472730;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio103611$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Radio103611 activity;

    public Radio103611$PlaylistManagerReceiver(Radio103611 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.mivorio.dev260045.app472730.Radio103611.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced, so it compares the service against
            // the old playlist; a bound service that holds no playlist counts as using it.
            boolean serviceUsesMyPlaylist = activity.audioService != null
                        && ((activity.audioService.getPlaylist() == null) || (activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));

            // Repeat is reset to OFF on each load, whatever REPEAT_MODE is stored; the shuffle
            // mode is read from the old playlist, or from the service, before the swap.
            RepeatMode repeatMode = Radio103611.defaultRepeatMode();
            ShuffleMode shuffleMode = activity.getShuffleMode();

            // A null current playlist leaves the activity's playlist and list untouched.
            Playlist refreshedPlaylist = Radio103611_PlaylistManager.getCurrentPlaylist();
            if (refreshedPlaylist != null) {
                activity.playlist = refreshedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);
                Radio103611.syncServicePlaylist(activity, activity.playlist);
                Radio103611.refreshList(activity, activity.getListView());
                // Writes the adopted playlist back through the manager's SAVE action; the
                // PLAYLIST_SAVED reply is not acted on below.
                activity.savePlaylist();
                if (serviceUsesMyPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updatePlaylist();
                }
                Radio103611.usesSeekBar();
                Radio103611.isRadio();
                activity.updatePlaybackUi();

                // updatePlaybackUi does not blink the time, so a service paused on this playlist
                // needs the blink restarted here.
                if (activity.audioService != null
                        && activity.isServicePlayingPlaylist()
                        && activity.audioService.getState() == PlaybackState.Paused) {
                    Radio103611.startTimeBlink(activity);
                }
                Radio103611.usesAudioCache();
            }
        } else if ("com.mivorio.dev260045.app472730.Radio103611.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // A playlist that could not be loaded is rebuilt by expansion, which shows the refresh
            // spinner until PLAYLIST_EXPANDED or an expansion error arrives.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev260045.app472730.Radio103611.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean serviceUsesMyPlaylist = activity.audioService != null
                    && ((activity.audioService.getPlaylist() == null) || (activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));

            RepeatMode repeatMode = Radio103611.defaultRepeatMode();
            ShuffleMode shuffleMode = activity.getShuffleMode();

            Playlist refreshedPlaylist = Radio103611_PlaylistManager.getCurrentPlaylist();
            if (refreshedPlaylist != null) {
                activity.playlist = refreshedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);
                Radio103611.syncServicePlaylist(activity, activity.playlist);
                Radio103611.refreshList(activity, activity.getListView());
                if (serviceUsesMyPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updatePlaylist();
                }
                Radio103611.usesAudioCache();
            }
            // The spinner is hidden even when the manager had no playlist to adopt.
            activity.hideRefreshProgress();
        } else if (!"com.mivorio.dev260045.app472730.Radio103611.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.mivorio.dev260045.app472730.Radio103611.PlaylistManager.broadcast.ERROR".equals(action)) {
            String str1 = intent.getStringExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.STATUS");
            if (str1 != null) {
                // valueOf throws IllegalArgumentException for a status name PlaylistStatus does
                // not declare; of the statuses, only ERROR_EXPANDING has an effect.
                PlaylistStatus status = PlaylistStatus.valueOf(str1);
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
