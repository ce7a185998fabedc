/*
 * Binds the activity to the playback service and reconciles their playlists. On connect it stores
 * the service, marks it bound and refreshes the now-playing display, and restarts the time blink
 * when this playlist is paused. It then either hands the activity's playlist to a service that has
 * none or adopts the service's own copy when the two are equivalent. A pending sync then plays the
 * first track; disconnect only clears the bound flag.
 */
package com.mivorio.dev260045.app472730;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection
{
    AudioServiceConnection(Radio103526 activity)
    {
        radio = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service)
    {
        ServiceBinder binder = (ServiceBinder) service;
        radio.audioService = (AudioService) binder.getService();
        radio.serviceBound = true;

        radio.updateNowPlaying();

        if (radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
        {
            Radio103526.startTimeBlink(radio);
        }

        if (radio.playlist != null && radio.audioService != null)
        {
            Playlist p = radio.audioService.getPlaylist();
            if (p == null || p.size() == 0)
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.updatePlaylist();
                radio.audioService.setAutoStart(Radio103526.debugEnabled);
            }
            else if (radio.playlist.isEquivalent(p))
            {
                // Taking the service's instance gives the activity, the service and the list
                // adapter one shared playlist object.
                radio.playlist = p;

                radio.audioService.updatePlaylist();
                radio.audioService.setAutoStart(Radio103526.debugEnabled);
                final PlaylistAdapter menuListAdapter = (PlaylistAdapter) radio.getListAdapter();
                if (menuListAdapter != null)
                {
                    menuListAdapter.setPlaylist(p);
                }
            }

            // Runs after either branch, and also when the playlists differ, as long as both the
            // playlist and the service exist.
            if (radio.needsSync)
            {
                Radio103526.playFirstTrack(radio);
                Radio103526.clearNeedsSync(radio);
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        radio.serviceBound = false;
    }

    final Radio103526 radio;
}
