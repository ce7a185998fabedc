/*
 * Binds the activity to the playback service and reconciles the two playlists on connect. It
 * stores the service, sets serviceBound and refreshes the playback UI. If the service has no
 * playlist or an empty one, it is given the activity's playlist. If the service's playlist is
 * equivalent, the activity and its adapter adopt the service's instance instead. On disconnect
 * only serviceBound is cleared, and the service reference stays.
 */
package com.mivorio.dev260045.app472730;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerConnection
    implements ServiceConnection {
    final Radio103581 radio;

    PlayerConnection(Radio103581 activity) {
        radio = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        radio.audioService = (AudioService)((ServiceBinder)binder).getService();
        radio.serviceBound = true;
        radio.updatePlaybackUi();
        // The time label is set blinking here only for a paused player on this playlist.
        if(radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
            radio.startTimeBlink();
        if(radio.playlist != null && radio.audioService != null) {
            Playlist playlist = radio.audioService.getPlaylist();
            // A service playlist that is neither empty nor equivalent is left alone, so a
            // different playlist keeps playing.
            if(playlist == null || playlist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.updatePlaylist();
                AudioService service = radio.audioService;
                service.setAutoStart(Radio103581.sEnabled);
            } else
            if(radio.playlist.isEquivalent(playlist)) {
                // Taking the service's instance means both sides share one Playlist object from
                // here on.
                radio.playlist = playlist;
                radio.audioService.updatePlaylist();
                AudioService service = radio.audioService;
                service.setAutoStart(Radio103581.sEnabled);
                PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
                if(adapter != null)
                    adapter.setPlaylist(playlist);
            }
            // The deferred start of track 0 runs after either branch, as long as both a playlist
            // and a service exist, and the flag is cleared so it runs once.
            if(radio.pendingListRefresh) {
                radio.playTrack(0);
                radio.pendingListRefresh = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.serviceBound = false;
    }
}
