/*
 * Service connection that stores the bound AudioService on the Radio103623 activity, refreshes the
 * now-playing display and then reconciles the two playlists. If the service already holds a
 * non-empty playlist equivalent to the activity's, the activity and its adapter adopt the
 * service's instance. If the service's playlist is null or empty, the service takes the activity's
 * playlist. After either case, a pending restore plays track 0.
 */
package com.mivorio.dev260045.app472730;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection4
    implements ServiceConnection
{

    final Radio103623 activity;

    PlayerServiceConnection4(Radio103623 radio)
    {
        activity = radio;
    }

    @Override
    public void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        activity.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        activity.serviceConnected = true;
        activity.updateNowPlaying();
        // Starts blinking when this activity's playlist is the one the service has paused.
        if (activity.audioService != null && activity.isPlayingThisPlaylist() && activity.audioService.getState() == PlaybackState.Paused)
        {
            activity.fadeController.startBlinking();
        }
        if (activity.playlist != null && activity.audioService != null)
        {
            Playlist playlist = activity.audioService.getPlaylist();
            if (playlist != null && playlist.size() != 0)
            {
                // A non-empty service playlist that is not equivalent is left untouched, and the
                // activity keeps its own.
                if (activity.playlist.isEquivalent(playlist))
                {
                    activity.playlist = playlist;
                    activity.audioService.updatePlaylist();
                    activity.audioService.setAutoStart(Radio103623.sAutoPlayEnabled);
                    PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                    if (adapter != null)
                    {
                        adapter.setPlaylist(playlist);
                    }
                }
            } else
            {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.updatePlaylist();
                activity.audioService.setAutoStart(Radio103623.sAutoPlayEnabled);
            }
            // The restore check runs whichever playlist branch was taken, as long as the activity
            // has a playlist.
            if (activity.needsRestore)
            {
                activity.playTrack(0);
                activity.needsRestore = false;
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentname)
    {
        activity.serviceConnected = false;
    }
}
