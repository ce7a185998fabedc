package com.mivorio.dev260045.app472730;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection for binding audio service
 */
final class AudioServiceConnection4 implements ServiceConnection {

 final Radio103649 radio;
 AudioServiceConnection4(Radio103649 _radio) {
  radio = _radio;
 }
 /**
  * @see android.content.ServiceConnection#onServiceConnected(android.content.ComponentName,
  *      android.os.IBinder)
  */
 public final void onServiceConnected(ComponentName className, IBinder binder) {
   // The binder must be a ServiceBinder that serves an AudioService, or these casts throw.
   this.radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
   this.radio.serviceBound = true;

   // set player UI elements to current state
   this.radio.updateNowPlaying();

   // resume playback if the service is paused while playing the playlist
   if ((this.radio.audioService != null) && this.radio.isPlayingPlaylist()) {
     PlaybackState playbackState = this.radio.audioService.getState();
     if (playbackState == PlaybackState.Paused) {
       // Playback resumes only when the service reports Paused while this screen is playing its
       // playlist.
       Radio103649.resumePlayback(radio);
     }
   }

   // Without a local playlist nothing is reconciled, and the service playlist is not adopted.
   if (this.radio.playlist != null) {
     if (this.radio.audioService != null) {
       Playlist servicePlaylist = this.radio.audioService.getPlaylist();

       // An empty service playlist counts as none and is replaced by the local one.
       if ((servicePlaylist != null) && (servicePlaylist.size() != 0)) {
         // A non-empty service playlist that does not match is left in the service. The local
         // playlist stays in place and no auto-start setting is pushed.
         if (this.radio.playlist.isEquivalent(servicePlaylist)) {
           // use the playlist in the service
           this.radio.playlist = servicePlaylist;
           // From here on, the screen and the service hold the same playlist object.
           this.radio.audioService.updatePlaylist();
           this.radio.audioService.setAutoStart(Radio103649.enabled);

           // update the list adapter with the service playlist
           PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();
           if (adapter != null) {
             adapter.setPlaylist(servicePlaylist);
           }
         }
       } else {
         // no playlist in service, put the current playlist in the service
         this.radio.audioService.setPlaylist(this.radio.playlist);
         this.radio.audioService.updatePlaylist();
         this.radio.audioService.setAutoStart(Radio103649.enabled);
       }

       // refresh the state with the service if required
       if (this.radio.needsSync) {
         // This runs only when needsSync is set; refreshCacheState clears it.
         Radio103649.refreshPlaylistState(radio);
         Radio103649.refreshCacheState(radio);
       }
     }
   }
 }

 /**
  * Called when service disconnected
  */
 public final void onServiceDisconnected(ComponentName className) {
   this.radio.serviceBound = false;
 }
}
