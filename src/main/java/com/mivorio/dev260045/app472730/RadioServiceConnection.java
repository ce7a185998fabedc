/*
 * Handles the playback service binding for the activity. On connect it stores the service, marks
 * it bound, refreshes the controls, and starts blinking if the service is paused on this
 * activity's playlist. It then reconciles the two playlists and, if a restore is pending, plays
 * track 0 once. On disconnect only serviceBound is reset.
 */
package com.mivorio.dev260045.app472730;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioServiceConnection implements ServiceConnection
{

    final Radio103628 radio;

    RadioServiceConnection(Radio103628 radio1)
    {
        super();
        radio = radio1;
    }

    public void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        radio.serviceBound = true;
        // Runs after audioService is assigned, so the controls read the newly bound service.
        radio.updatePlayerControls();
        // The null check covers a binder whose getService gives null.
        if(radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
            radio.fadeController.startBlinking();
        if(radio.playlist != null && radio.audioService != null)
        {
            Playlist playlist1 = radio.audioService.getPlaylist();
            // A non-empty service playlist equivalent to this one (the same list, perhaps at
            // another track) replaces it and is shown in the adapter. A null or empty one is given
            // the activity's playlist. Both paths update the service's playlist.
            if(playlist1 != null && playlist1.size() != 0)
            {
                // A non-empty service playlist that is not equivalent is left as it is, and the
                // activity keeps its own, so neither side is updated.
                if(radio.playlist.isEquivalent(playlist1))
                {
                    radio.playlist = playlist1;
                    radio.audioService.updatePlaylist();
                    radio.audioService.setAutoStart(Radio103628.sAutoPlayEnabled);
                    PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                    if(playlistadapter != null)
                        playlistadapter.setPlaylist(playlist1);
                }
            } else
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.updatePlaylist();
                radio.audioService.setAutoStart(Radio103628.sAutoPlayEnabled);
            }
            // This is honoured whichever branch ran, and cleared after one use so a later
            // reconnect does not restart track 0. If the activity's playlist is null, the flag
            // stays set.
            if(radio.pendingSeekRestore)
            {
                radio.playTrack(0);
                radio.pendingSeekRestore = false;
            }
        }
    }

    public void onServiceDisconnected(ComponentName componentname)
    {
        // audioService keeps its last value, so serviceBound is the field that says whether the
        // binding is live.
        radio.serviceBound = false;
    }
}
