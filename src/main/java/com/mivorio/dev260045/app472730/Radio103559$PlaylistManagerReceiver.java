/*
 * Applies the playlist manager service's results to a Radio103559 activity. A loaded or expanded
 * playlist is taken from Radio103559_PlaylistManager.getCurrentPlaylist(), given repeat OFF and
 * the activity's shuffle mode, synced to the audio service and shown in the list. When nothing
 * could be loaded, the activity expands the playlist from its resources instead, and an expansion
 * error only hides the refresh progress. Saved broadcasts are not acted on.
 */
package com.mivorio.dev260045.app472730;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receives broadcast intents from the Playlist Manager service
public class Radio103559$PlaylistManagerReceiver extends BroadcastReceiver {

    final Radio103559 activity;

    public Radio103559$PlaylistManagerReceiver(Radio103559 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if("com.mivorio.dev260045.app472730.Radio103559.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // This is computed before activity.playlist is replaced, so it asks whether the
            // service has no playlist or is still on the old one. Only then is the service
            // switched to the new playlist below; a service busy with some other playlist is left
            // alone.
            boolean updateService = activity.audioService != null &&
                             (activity.audioService.getPlaylist() == null ||
                             activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

            Playlist playlist;
            RepeatMode repeatMode = RepeatMode.OFF;
            // This is read while activity.playlist is still the old playlist, so the user's
            // shuffle choice carries over to the loaded one.
            ShuffleMode shuffleMode = activity.getShuffleMode();
            playlist = Radio103559_PlaylistManager.getCurrentPlaylist();
            if(playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.setupList(activity.getListView());
                // Saving also republishes the loaded playlist as the manager's current playlist.
                activity.savePlaylist();
                if(updateService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updatePlaylist();
                }
                activity.updateNowPlaying();
                // If the service is paused on this playlist, the indicator is set blinking again,
                // as the Paused broadcast would do.
                if(activity.audioService != null && activity.isPlayingOwnPlaylist()) {
                    if(activity.audioService.getState() == PlaybackState.Paused) {
                        if(activity.progressIndicator != null) {
                            activity.progressIndicator.startBlinking();
                        }
                    }
                }
            }
        }
        else if("com.mivorio.dev260045.app472730.Radio103559.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // With nothing loaded, expandPlaylist asks the manager to build the playlist from the
            // resource arrays and shows refresh progress.
            activity.expandPlaylist();
        }
        else if("com.mivorio.dev260045.app472730.Radio103559.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // These are the same steps as a load, except that nothing is saved here because the
            // expand request already asks the manager to save after expanding. The refresh
            // progress is hidden even when no playlist came back.
            boolean updateService = activity.audioService != null &&
                             (activity.audioService.getPlaylist() == null ||
                             activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

            Playlist playlist;
            RepeatMode repeatMode = RepeatMode.OFF;
            ShuffleMode shuffleMode = activity.getShuffleMode();
            playlist = Radio103559_PlaylistManager.getCurrentPlaylist();
            if(playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.setupList(activity.getListView());
                if(updateService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updatePlaylist();
                }
            }
            activity.hideRefreshProgress();
        }
        else if(!"com.mivorio.dev260045.app472730.Radio103559.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.mivorio.dev260045.app472730.Radio103559.PlaylistManager.broadcast.ERROR".equals(action)) {
            // PLAYLIST_SAVED is excluded. For ERROR, the status extra must name a PlaylistStatus
            // constant or valueOf throws, and only ERROR_EXPANDING has an effect.
            String statusName = intent.getStringExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.STATUS");
            if(statusName != null) {
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                switch(status) {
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
