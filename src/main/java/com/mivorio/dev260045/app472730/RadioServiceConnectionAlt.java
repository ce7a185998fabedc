/*
 * Handles the playback service binding. On connect it stores the service, sets serviceBound,
 * refreshes the now-playing display, and starts the progress timer blinking when paused on this
 * playlist. It then reconciles playlists and plays track 0 if pendingListSync was set. On
 * disconnect only the flag drops.
 */
package com.mivorio.dev260045.app472730;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioServiceConnectionAlt implements ServiceConnection
{

    final Radio103632 radio;

    RadioServiceConnectionAlt(Radio103632 radio1)
    {
        super();
        radio = radio1;
    }

    public void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        radio.serviceBound = true;
        // Called after audioService is set so the display reflects the bound service.
        radio.updateNowPlaying();
        if(radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
            radio.progressTimer.startBlinking();
        if(radio.playlist != null && radio.audioService != null)
        {
            Playlist playlist1 = radio.audioService.getPlaylist();
            // The service's playlist is adopted when it is non-empty and equivalent to ours (the
            // same list, perhaps at another track). When it is null or empty, the service gets
            // ours. Both branches reload and play at the current index.
            if(playlist1 != null && playlist1.size() != 0)
            {
                // A non-empty service playlist that is not equivalent is neither adopted nor
                // overwritten.
                if(radio.playlist.isEquivalent(playlist1))
                {
                    radio.playlist = playlist1;
                    radio.audioService.updatePlaylist();
                    // Auto-start follows the class-wide sAutoPlayEnabled flag in both branches.
                    radio.audioService.setAutoStart(Radio103632.sAutoPlayEnabled);
                    PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                    if(playlistadapter != null)
                        playlistadapter.setPlaylist(playlist1);
                }
            } else
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.updatePlaylist();
                radio.audioService.setAutoStart(Radio103632.sAutoPlayEnabled);
            }
            // Applies after either branch and is reset once used. If playlist is null, the request
            // stays pending for the next connection.
            if(radio.pendingListSync)
            {
                radio.playTrackAt(0);
                radio.pendingListSync = false;
            }
        }
    }

    public void onServiceDisconnected(ComponentName componentname)
    {
        // The service reference is not cleared, so serviceBound is what tells whether the binding
        // is live.
        radio.serviceBound = false;
    }
}
