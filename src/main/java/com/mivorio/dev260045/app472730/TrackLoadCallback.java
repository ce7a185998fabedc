package com.mivorio.dev260045.app472730;

/**
 * Listener for the results of loading a track
 */
final class TrackLoadCallback implements PlaybackListener {

 final Radio103649 radio;
 final AudioItem item;
 TrackLoadCallback(Radio103649 _radio, AudioItem _item) {
	radio = _radio;
	item = _item;
 }
 /**
  * Called after track info is loaded
  */
 public final void onStreamInfo(StreamInfo info) {
   // The loaded item and its stream info are passed on unchanged.
   Radio103649.postTrackInfo(radio, this.item, info);
 }

 /**
  * Called if an error occurs while loading.
  *
  * @param error Error text
  * @param code Error code
  */
 public final void onError(String error, int code) {
   String debugString = "onError: " + code + " for: " + error;

   // Only codes -3 and -1 store the error text in lastStatusHtml. Every other code leaves it
   // untouched.
   switch (code) {
   case -3:
   case -1:
     this.radio.lastStatusHtml = error;
     break;
   default:
     break;
   }
 }
}
