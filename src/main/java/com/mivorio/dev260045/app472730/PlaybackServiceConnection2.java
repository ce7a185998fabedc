/*
 * Binds Radio103636 to the playback service. On connect it stores the service, marks it bound and
 * refreshes the now-playing display, then reconciles the radio's playlist with the one the service
 * holds. Disconnection only clears serviceBound and keeps the audioService reference.
 */
package com.mivorio.dev260045.app472730;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection2 implements ServiceConnection {
    final Radio103636 radio;

    PlaybackServiceConnection2(Radio103636 radio2) {
        this.radio = radio2;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.radio.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        this.radio.serviceBound = true;
        this.radio.refreshNowPlaying();
        // A paused service that is playing this playlist starts the progress timer blinking.
        if (this.radio.audioService != null && this.radio.isPlayingThisPlaylist() && this.radio.audioService.getState() == PlaybackState.Paused) {
            this.radio.progressTimer.startBlinking();
        }
        if (this.radio.playlist != null && this.radio.audioService != null) {
            Playlist playlist = this.radio.audioService.getPlaylist();
            // An empty or missing service playlist is replaced by the radio's, with auto-start
            // taken from the shared static flag.
            if (playlist == null || playlist.size() == 0) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.updatePlaylist();
                this.radio.audioService.setAutoStart(Radio103636.sAutoPlayEnabled);
            } else if (this.radio.playlist.isEquivalent(playlist)) {
                this.radio.playlist = playlist;
                this.radio.audioService.updatePlaylist();
                this.radio.audioService.setAutoStart(Radio103636.sAutoPlayEnabled);
                PlaylistAdapter playlistAdapter2 = (PlaylistAdapter) this.radio.getListAdapter();
                if (playlistAdapter2 != null) {
                    playlistAdapter2.setPlaylist(playlist);
                }
            }
            // A pending needsSync request starts track 0 once and then clears itself; it runs even
            // when neither branch above touched the playlist.
            if (this.radio.needsSync) {
                this.radio.playTrack(0);
                this.radio.needsSync = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.radio.serviceBound = false;
    }
}
