package com.mivorio.dev260045.app472730;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection for binding audio service
 */
final class AudioServiceAltConnection implements ServiceConnection {
	
	final Radio171488 radio; 
 AudioServiceAltConnection(Radio171488 _radio) {
	radio = _radio;
 }
 /**
  * @see android.content.ServiceConnection#onServiceConnected(android.content.ComponentName,
  *      android.os.IBinder)
  */
 public final void onServiceConnected(ComponentName className, IBinder binder) {
	 // The binder must be a ServiceBinder that serves an AudioService, or these casts throw.
	 radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
	 radio.serviceBound = true;

   // set player UI elements to current state
   radio.refreshPlaybackUi();

   // resume playback if the service is paused while playing the playlist
   if ((radio.audioService != null) && radio.isPlayingFromPlaylist()) {
     PlaybackState playbackState = radio.audioService.getState();
     if (playbackState == PlaybackState.Paused) {
       // Playback resumes only when the service reports Paused while this screen is playing its
       // playlist.
       Radio171488.resumePlayback(radio);
     }
   }

   // Without a local playlist nothing is reconciled, and the service playlist is not adopted.
   if (radio.playlist != null) {
     if (radio.audioService != null) {
       Playlist servicePlaylist = radio.audioService.getPlaylist();

       // An empty service playlist counts as none and is replaced by the local one.
       if ((servicePlaylist != null) && (servicePlaylist.size() != 0)) {
         // A non-empty service playlist that does not match is left in the service. The local
         // playlist stays in place and no auto-start setting is pushed.
         if (radio.playlist.isEquivalent(servicePlaylist)) {
           // use the playlist in the service
           radio.playlist = servicePlaylist;
           // From here on, the screen and the service hold the same playlist object.
           radio.audioService.updatePlaylist();
           radio.audioService.setAutoStart(Radio171488.enabled);

           // update the list adapter with the service playlist
           PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
           if (adapter != null) {
             adapter.setPlaylist(servicePlaylist);
           }
         }
       } else {
         // no playlist in service, put the current playlist in the service
         radio.audioService.setPlaylist(radio.playlist);
         radio.audioService.updatePlaylist();
         radio.audioService.setAutoStart(Radio171488.enabled);
       }

       // refresh the state with the service if required
       if (radio.needsServiceSync) {
    	   // This runs only when needsServiceSync is set; refreshCacheState clears it.
    	   Radio171488.refreshPlaylistState(radio);
    	   Radio171488.refreshCacheState(radio);
       }
     }
   }
 }

 /**
  * Called when service disconnected
  */
 public final void onServiceDisconnected(ComponentName className) {
	 radio.serviceBound = false;
 }
}
