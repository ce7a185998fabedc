/*
 * Applies playlist manager results to the activity. A loaded or expanded playlist is read back
 * from the manager's static current playlist and given repeat OFF and the activity's shuffle
 * order. It is then stored as the activity's playlist, handed to the audio service and shown in
 * the list. A load also saves it and refreshes the playback display. A failed load starts an
 * expansion, and an expansion, finished or failed, hides the refresh spinner; saved broadcasts are
 * ignored.
 */
package com.mivorio.dev260045.app472730;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio103550$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Radio103550 activity;

    public Radio103550$PlaylistManagerReceiver(Radio103550 target)
    {
        activity = target;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        final String action = intent.getAction();

        if ("com.mivorio.dev260045.app472730.Radio103550.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // Worked out before activity.playlist is replaced, so it compares the service's
            // playlist with the old one: false with no service, true when the service has no
            // playlist or holds the same playlist the activity had.
            final boolean updateExistingService =
                (activity.audioService == null) ?
                    false :
                    (activity.audioService.getPlaylist() == null ||
                        activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

            final RepeatMode repeatMode = Radio103550.getRepeatMode();
            // getPlaybackOrder reads the old activity playlist at this point, so its shuffle mode
            // carries over to the new playlist.
            final ShuffleMode playlistMode = activity.getPlaybackOrder();
            final Playlist newPlaylist = Radio103550_PlaylistManager.getCurrentPlaylist();

            // When the manager holds no playlist, nothing in the activity or service changes.
            if (newPlaylist != null)
            {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(playlistMode);
                activity.updateServicePlaylist(activity.playlist);
                activity.populateListView(activity.getListView());
                // Only the load path saves here; expandPlaylist instead passes
                // SAVE_AFTER_EXPANDING with its request.
                activity.savePlaylist();

                if (updateExistingService)
                {
                    // updateServicePlaylist can return without touching the service when its
                    // playlist differs; this branch sets the new playlist again whenever the flag
                    // computed above is true.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updatePlaylist();
                }

                activity.refreshPlaybackState();

                // When the service on this playlist is paused, the time starts blinking.
                if (activity.audioService != null && activity.isServicePlayingPlaylist()
                        && activity.audioService.getState() == PlaybackState.Paused)
                {
                    activity.startTimeBlink();
                }
            }
        }
        else if ("com.mivorio.dev260045.app472730.Radio103550.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // Nothing could be loaded, so build the playlist from scratch.
            activity.expandPlaylist();
        }
        else if ("com.mivorio.dev260045.app472730.Radio103550.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            final boolean updateExistingService =
                (activity.audioService == null) ?
                    false :
                    (activity.audioService.getPlaylist() == null ||
                        activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

            final RepeatMode repeatMode = Radio103550.getRepeatMode();
            final ShuffleMode playlistMode = activity.getPlaybackOrder();
            final Playlist newPlaylist = Radio103550_PlaylistManager.getCurrentPlaylist();

            if (newPlaylist != null)
            {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(playlistMode);
                activity.updateServicePlaylist(activity.playlist);
                activity.populateListView(activity.getListView());

                if (updateExistingService)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updatePlaylist();
                }
            }

            // Runs even when no playlist came back, so the spinner started by expandPlaylist stops
            // on this broadcast.
            activity.hideRefreshProgress();
        }
        else if ("com.mivorio.dev260045.app472730.Radio103550.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        {
        }
        else if ("com.mivorio.dev260045.app472730.Radio103550.PlaylistManager.broadcast.ERROR".equals(action))
        {
            final String status = intent.getStringExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.STATUS");
            if (status != null)
            {
                // STATUS must name a PlaylistStatus constant or valueOf throws; only
                // ERROR_EXPANDING has an effect.
                final PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);

                switch (playlistStatus)
                {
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
