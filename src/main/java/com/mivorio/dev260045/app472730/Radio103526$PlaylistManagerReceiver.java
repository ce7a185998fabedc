/*
 * Reacts to results from the playlist manager service on behalf of the list activity. A loaded or
 * expanded playlist is taken from the manager's shared current playlist and given repeat OFF and
 * the activity's shuffle mode. It is then synced with the audio service and shown in the list, and
 * a loaded one is also saved back through the manager. A not-loaded result starts an expansion,
 * while a finished expansion or an ERROR_EXPANDING status hides the refresh spinner. Whether the
 * service should adopt the new playlist is decided before the activity's playlist field is
 * replaced.
 */
package com.mivorio.dev260045.app472730;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio103526$PlaylistManagerReceiver extends BroadcastReceiver
{
    /**
     * Activity whose playlist, list view and service this receiver updates; set once in the
     * constructor.
     */
    final Radio103526 activity;
    
    public Radio103526$PlaylistManagerReceiver(final Radio103526 activity)
    {
        this.activity = activity;
    }

    @Override 
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.mivorio.dev260045.app472730.Radio103526.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // True when the service has no playlist or holds one equal to the activity's current
            // playlist. It stays false without a bound service. It is computed before
            // activity.playlist is overwritten, so it compares against the old list.
            boolean isPlaylistLoaded = false;
            if (activity.audioService != null)
            {
                isPlaylistLoaded = activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist);
            }

            // Repeat mode is reset to OFF, the value getDefaultRepeatMode returns. Shuffle keeps
            // whatever mode the activity currently uses.
            RepeatMode repeatMode = Radio103526.getDefaultRepeatMode();
            ShuffleMode playlistMode = activity.getPlaylistMode();
            Playlist loadedPlaylist = Radio103526_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null)
            {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(playlistMode);
                // syncServicePlaylist carries the service's current track index and playback state
                // over to the new playlist before the list adapter is pointed at it.
                Radio103526.syncServicePlaylist(activity, activity.playlist);
                Radio103526.refreshListAdapter(activity, activity.getListView());
                // Saving goes through the manager again, with the playlist passed via its static
                // current playlist.
                activity.savePlaylist();

                // A true flag implies the service was bound when it was computed above. The new
                // playlist is then pushed to the service a second time, after the list refresh.
                if (isPlaylistLoaded)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updatePlaylist();
                }

                Radio103526.hasSeekBar();
                Radio103526.isStreamPlayer();
                activity.updateNowPlaying();            
                // A service paused on this playlist gets the blinking time display back after the
                // reload.
                if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlaybackState.Paused)
                {
                    Radio103526.startTimeBlink(activity);
                }
                Radio103526.supportsDownloads();
            }
        }
        else if ("com.mivorio.dev260045.app472730.Radio103526.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // No saved playlist could be used, so an expansion from the bundled resource arrays is
            // started. Its result is handled by the PLAYLIST_EXPANDED branch below.
            activity.expandPlaylist();
        }
        else if ("com.mivorio.dev260045.app472730.Radio103526.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            // Same adoption steps as PLAYLIST_LOADED, except no save is requested here, because
            // the expand request already carries SAVE_AFTER_EXPANDING. The spinner is hidden even
            // when no playlist came back.
            boolean isPlaylistLoaded = false;
            if (activity.audioService != null)
            {
                isPlaylistLoaded = activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist);
            }
            
            RepeatMode repeatMode = Radio103526.getDefaultRepeatMode();
            ShuffleMode playlistMode = activity.getPlaylistMode();
            Playlist loadedPlaylist = Radio103526_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null)
            {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(playlistMode);
                Radio103526.syncServicePlaylist(activity, activity.playlist);
                Radio103526.refreshListAdapter(activity, activity.getListView());

                if (isPlaylistLoaded)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updatePlaylist();
                }

                Radio103526.supportsDownloads();
            }

            activity.hideRefreshProgress();
        }
        else if (!"com.mivorio.dev260045.app472730.Radio103526.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.mivorio.dev260045.app472730.Radio103526.PlaylistManager.broadcast.ERROR".equals(action))
        {
            // PLAYLIST_SAVED is ignored. For ERROR, a missing STATUS extra does nothing, and a
            // present one must name a PlaylistStatus constant or valueOf throws.
            String status = intent.getStringExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.STATUS");
            if (status != null)
            {
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch (playlistStatus)
                {
                    // Only a failed expansion needs handling: it stops the refresh spinner that
                    // expandPlaylist started.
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
