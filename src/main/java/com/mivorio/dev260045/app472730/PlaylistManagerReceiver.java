/*
 * Turns the playlist manager service's broadcasts into playlist changes in the radio activity. A
 * loaded or expanded playlist is taken from the manager's static current playlist, given repeat
 * OFF and the activity's shuffle mode, synced with the audio service's track and state, and shown
 * in the list. A failed load starts an expansion, and an expansion's end or failure hides the
 * refresh spinner. The activity registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev260045.app472730;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PlaylistManagerReceiver extends BroadcastReceiver {
  /**
   * Activity whose playlist, list and service this receiver updates.
   */
  final Radio103568 radio;

  public PlaylistManagerReceiver(Radio103568 radio) {
    super();
    this.radio = radio;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    final String action = intent.getAction();
    if ("com.mivorio.dev260045.app472730.Radio103568.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(
            action)) {
      // only hand the new playlist to the service if it is playing this list or nothing
      boolean goAhead = radio.audioService != null && (radio.audioService.getPlaylist() == null
              || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
      // Repeat is reset to OFF on every loaded playlist, while shuffle keeps whatever
      // getShuffleMode reports before the swap.
      final RepeatMode repeatMode = RepeatMode.OFF;
      final ShuffleMode shuffleMode = radio.getShuffleMode();
      // The playlist is not in the intent; the manager publishes it through its static current
      // playlist.
      final Playlist newPlaylist = Radio103568_PlaylistManager.getCurrentPlaylist();
      if (newPlaylist != null) {
        // goAhead was computed before this swap, so it compares the service's list with the
        // previous activity playlist.
        radio.playlist = newPlaylist;
        radio.playlist.setRepeatMode(repeatMode);
        radio.playlist.setShuffleMode(shuffleMode);
        // Carries the service's current index and playback state into the new list and hands it to
        // the service.
        radio.syncServicePlaylist(radio.playlist);
        radio.refreshList(radio.getListView());
        // Only the load path saves here; expandPlaylist already asks the manager to save after
        // expanding.
        radio.savePlaylist();
        if (goAhead) {
          radio.audioService.setPlaylist(radio.playlist);
          radio.audioService.updatePlaylist();
        }

        // When the service is paused on this playlist, the time text resumes blinking after the
        // reload.
        radio.refreshPlaybackUi();
        if (radio.audioService != null && radio.isServiceOwnPlaylist() &&
            radio.audioService.getState() == PlaybackState.Paused) {
          if (radio.progressHelper != null) {
            radio.progressHelper.startBlinking();
          }
        }
      }
    } else if ("com.mivorio.dev260045.app472730.Radio103568.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
            .equals(action)) {
      // No stored playlist could be used, so it is rebuilt from the resource arrays through an
      // EXPAND request.
      radio.expandPlaylist();
    } else if ("com.mivorio.dev260045.app472730.Radio103568.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
            .equals(action)) {
      // Same as the loaded case, minus the save and the paused-state cue.
      boolean goAhead = radio.audioService != null && (radio.audioService.getPlaylist() == null
              || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
      final RepeatMode repeatMode = RepeatMode.OFF;
      final ShuffleMode shuffleMode = radio.getShuffleMode();
      final Playlist newPlaylist = Radio103568_PlaylistManager.getCurrentPlaylist();
      if (newPlaylist != null) {
        radio.playlist = newPlaylist;
        radio.playlist.setRepeatMode(repeatMode);
        radio.playlist.setShuffleMode(shuffleMode);
        radio.syncServicePlaylist(radio.playlist);
        radio.refreshList(radio.getListView());
        if (goAhead) {
          radio.audioService.setPlaylist(radio.playlist);
          radio.audioService.updatePlaylist();
        }
      }

      // Runs even when no playlist was published, so the spinner never stays up after an expansion
      // ends.
      radio.hideRefreshing();
    } else if (!"com.mivorio.dev260045.app472730.Radio103568.PlaylistManager.broadcast.PLAYLIST_SAVED"
            .equals(action)
            && "com.mivorio.dev260045.app472730.Radio103568.PlaylistManager.broadcast.ERROR".equals(
            action)) {
      // The status extra holds a PlaylistStatus name; valueOf throws on any other non-null value.
      final String statusName = intent.getStringExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.STATUS");
      if (statusName != null) {
        final PlaylistStatus status = PlaylistStatus.valueOf(statusName);
        switch (status) {
        // Only a failed expansion needs the spinner hidden; other error statuses are ignored.
        case ERROR_EXPANDING:
          radio.hideRefreshing();
          break;
        default:
          break;
        }
      }
    }
  }
}
