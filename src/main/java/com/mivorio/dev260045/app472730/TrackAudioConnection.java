/*
 * Binds Radio103594 to the playback service and aligns their playlists on connect. It stores the
 * service, sets serviceBound and refreshes progress. An empty or absent service playlist is
 * replaced by the activity's playlist. An equivalent one is adopted by the activity and its
 * adapter, so both work on the same instance. On disconnect only serviceBound is cleared.
 */
package com.mivorio.dev260045.app472730;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class TrackAudioConnection
    implements ServiceConnection {
    final Radio103594 radio;

    TrackAudioConnection(Radio103594 activity) {
        radio = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        radio.audioService = (AudioService)((ServiceBinder)binder).getService();
        radio.serviceBound = true;
        // Progress is refreshed before the playlist checks, so the display reflects the service's
        // state as soon as it connects.
        radio.updateProgress();
        // The time starts blinking here only for a paused player on this playlist.
        if(radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
            Radio103594.startTimeBlinking(radio);
        if(radio.playlist != null && radio.audioService != null) {
            Playlist playlist = radio.audioService.getPlaylist();
            // Example: a freshly started service with no playlist receives the activity's
            // playlist, is told to update it and gets the auto-start setting from debugEnabled.
            if(playlist == null || playlist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.updatePlaylist();
                AudioService service = radio.audioService;
                service.setAutoStart(Radio103594.debugEnabled);
            } else
            if(radio.playlist.isEquivalent(playlist)) {
                radio.playlist = playlist;
                radio.audioService.updatePlaylist();
                AudioService service = radio.audioService;
                service.setAutoStart(Radio103594.debugEnabled);
                // The adapter is switched to the adopted instance so the rows show the service's
                // copy; a null adapter is skipped.
                PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
                if(adapter != null)
                    adapter.setPlaylist(playlist);
            }
            // A deferred start of track 0 runs here whichever branch above was taken, as long as
            // both a playlist and a service exist.
            if(radio.pendingSync) {
                Radio103594.playFirstTrack(radio);
                // Clearing the flag after the start keeps a later reconnect from starting track 0
                // a second time.
                Radio103594.clearPendingSync(radio);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.serviceBound = false;
    }
}
