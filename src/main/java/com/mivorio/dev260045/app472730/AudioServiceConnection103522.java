/*
 * Links Radio103522 to the bound AudioService. On connect it stores the service, refreshes the
 * controls, starts the time blink when this playlist is paused, and reconciles the two playlists.
 * A pending sync then plays the first track. On disconnect it clears only the connected flag.
 */
package com.mivorio.dev260045.app472730;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection103522 implements ServiceConnection
{
    AudioServiceConnection103522(Radio103522 activity)
    {
        radio = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service)
    {
        ServiceBinder binder = (ServiceBinder) service;
        // The binder is cast to ServiceBinder, so only a binder of that type works here.
        radio.audioService = (AudioService) binder.getService();
        radio.serviceConnected = true;

        // Runs before the playlist reconciliation below.
        radio.refreshPlaybackUi();

        if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
        {
            // Paused playback blinks the time, as the Paused broadcast does.
            radio.startTimeBlink();
        }

        if (radio.playlist != null && radio.audioService != null)
        {
            Playlist p = radio.audioService.getPlaylist();
            // An empty or missing service playlist is replaced by this activity's playlist.
            if (p == null || p.size() == 0)
            {
                // updatePlaylist runs before autoStart is turned off, so an auto start set earlier
                // can fire once here but not on later commits.
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.updatePlaylist();
                radio.audioService.setAutoStart(false);
            }
            else if (radio.playlist.isEquivalent(p))
            {
                // The activity adopts the service's instance, so both work on the same Playlist
                // object, and the adapter is switched to it.
                radio.playlist = p;

                radio.audioService.updatePlaylist();
                radio.audioService.setAutoStart(false);
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) radio.getListAdapter();
                if (playlistAdapter != null)
                {
                    playlistAdapter.setPlaylist(p);
                }
            }

            if (radio.pendingSync)
            {
                // Runs only when this activity has a playlist and the service is set, and the flag
                // is cleared so it fires once.
                radio.playTrackAt(0);
                radio.pendingSync = false;
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        // audioService keeps its reference here. Only the flag records the loss.
        radio.serviceConnected = false;
    }

    final Radio103522 radio;
}
