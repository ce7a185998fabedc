package com.mivorio.dev260045.app472730;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Radio103568's connection to AudioService. On connect the service's playlist is aligned with the
 * one the activity shows.
 */
final class PlayerServiceConnection103568 implements ServiceConnection {
  final Radio103568 radio;

  PlayerServiceConnection103568(Radio103568 radio) {
    this.radio = radio;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder) {
    radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
    radio.serviceConnected = true;
    radio.refreshPlaybackUi();
    // A service paused on this playlist blinks the time label, as a Paused broadcast does.
    if (radio.audioService != null && radio.isServiceOwnPlaylist()
        && radio.audioService.getState() == PlaybackState.Paused) {
      radio.progressHelper.startBlinking();
    }

    if (radio.playlist != null && radio.audioService != null) {
      final Playlist playlist = radio.audioService.getPlaylist();
      // An empty service takes the activity's playlist; an equivalent one is adopted, so the
      // activity, the adapter and the service share one instance.
      if (playlist == null || playlist.size() == 0) {
        radio.audioService.setPlaylist(radio.playlist);
        radio.audioService.updatePlaylist();
        radio.audioService.setAutoStart(Radio103568.initialized);
      } else if (radio.playlist.isEquivalent(playlist)) {
        radio.playlist = playlist;
        radio.audioService.updatePlaylist();
        radio.audioService.setAutoStart(Radio103568.initialized);
        final PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
        if (adapter != null) {
          adapter.setPlaylist(playlist);
        }
      }

      if (radio.pendingSelection) {
        radio.playAt(0);
        radio.pendingSelection = false;
      }
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName name) {
    radio.serviceConnected = false;
  }
}
