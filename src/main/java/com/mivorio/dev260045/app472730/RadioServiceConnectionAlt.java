package com.mivorio.dev260045.app472730;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Keeps the audio service binding and makes this activity's playlist agree with the service's.
 */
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
        Radio103632.refreshPlaybackUi();
        radio.updatePlayerControls();
        // Restoring paused playlist playback needs the service, so it happens right after binding.
        if(radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getPlaybackState() == PlaybackState.Paused)
            radio.restorePlayback();
        if(radio.playlist != null && radio.audioService != null)
        {
            Playlist playlist1 = radio.audioService.getPlaylist();
            // The service's playlist is adopted when it is non-empty and different. When it is
            // null or empty, the service gets ours. Both branches reload and play at the current
            // index.
            if(playlist1 != null && playlist1.size() != 0)
            {
                if(radio.playlist.isDifferentFrom(playlist1))
                {
                    radio.playlist = playlist1;
                    radio.audioService.reload();
                    radio.audioService.playAt(Radio103632.getCurrentPlayIndex());
                    Radio103632.getCurrentPlayIndex();
                    PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                    if(playlistadapter != null)
                        playlistadapter.setPlaylist(playlist1);
                }
            } else
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.reload();
                radio.audioService.playAt(Radio103632.getCurrentPlayIndex());
            }
            Radio103632.getCurrentPlayIndex();
            // List and seek state are restored only after the playlist sync, so they apply to the
            // final playlist.
            if(radio.pendingListSync)
            {
                Radio103632.restoreListState(radio);
                Radio103632.restoreSeekPosition(radio);
            }
        }
    }

    /**
     * Only serviceBound is reset; the audioService reference stays as it was.
     */
    public void onServiceDisconnected(ComponentName componentname)
    {
        radio.serviceBound = false;
    }
}
