package com.mivorio.dev260045.app472730;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection between the activity and the {@link AudioService}.
 */
final class AudioServiceConnection103647 implements ServiceConnection
{
  final Radio103647 activity;

  AudioServiceConnection103647(Radio103647 paramRadio103647)
  {
    activity = paramRadio103647;
  }

  /**
   * Invoked when the service has been connected.  If the service holds a non-empty playlist that differs from the
   * one in memory, the service's playlist prevails; if it holds none, it receives the activity's playlist.
   *
   * @param className Metadata about the service provider.
   * @param service Binder providing an interface to the service.
   */
  @Override
  public final void onServiceConnected(ComponentName className, IBinder service)
  {
    // This is assigned first so that the state update and UI refresh below see the bound service.
    activity.audioService = ((AudioService) ((ServiceBinder) service).getService());

    // Inform the activity that it has connected to the service.
    activity.bound = true;

    activity.updatePlaybackUi();
    // If this playlist is paused in the service, the time label blinks.
    if ((activity.audioService != null)
            && (activity.hasActiveService())
            && (activity.audioService.getState() == PlaybackState.Paused))
    {
      activity.hideProgressIndicator();
    }

    // Without an activity playlist, nothing is synced in either direction.
    if ((activity.playlist == null)
            || (activity.audioService == null))
    {
      return;
    }

    Playlist videoService = activity.audioService.getPlaylist();
    // A null or empty service playlist counts as having no tracks. Equal non-empty playlists leave
    // both sides as they are.
    if ((videoService == null)
            || (videoService.size() == 0))
    {
      // The audio service has no tracks, so the playlist is restored from the main activity.
      activity.audioService.setPlaylist(activity.playlist);
      // Prepared and given the playback mode after the playlist is set, so both apply to the new
      // list.
      activity.audioService.updatePlaylist();
      activity.audioService.setAutoStart(Radio103647.enabled);
    }
    else if (activity.playlist.isEquivalent(videoService))
    {
      // The service is out of sync with the main activity, so the activity takes over the service's playlist.
      activity.playlist = videoService;

      // Update the audio service's properties.
      activity.audioService.updatePlaylist();
      activity.audioService.setAutoStart(Radio103647.enabled);

      // The adapter is pointed at the service's playlist too. Otherwise the list would keep
      // showing the old one.
      PlaylistAdapter localPlaylistAdapter = (PlaylistAdapter) activity.getListAdapter();
      if (localPlaylistAdapter != null)
      {
        localPlaylistAdapter.setPlaylist(videoService);
      }
    }

    // Play the first track if auto-play is pending.
    if (activity.pendingAutoPlay)
    {
      // The flag is cleared after the track is started, so this fires at most once.
      activity.playTrack(0);
      activity.pendingAutoPlay = false;
    }
  }

  /**
   * Invoked when the service disconnects; marks the service as no longer started.
   *
   * @param className Metadata about the service.
   */
  @Override
  public final void onServiceDisconnected(ComponentName className)
  {
    activity.bound = false;
  }
}
