package com.mivorio.dev260045.app472730;

/**
 * Handler for loading status updates while waiting for metadata to load before
 * displaying the track info dialog
 */
final class TrackInfoCallback171488 implements MetadataListener2 {
 final Radio171488 radio;
 final AudioItem item;

 TrackInfoCallback171488(Radio171488 _radio, AudioItem _item) {
  radio = _radio;
  item = _item;
 }
 /**
  * Called after metadata is loaded for the currently displayed track
  */
 public final void onMetadataLoaded(TrackInfo metadata) {
   // Dialog 3 is removed and the track info reset before the fields are filled, so no value from a
   // previous track remains.
   this.radio.removeDialog(3);
   Radio171488.resetTrackInfo(radio);
   this.radio.trackInfoTitle = this.item.getTitle();

   // Null metadata yields empty strings, never null, for artist, album and year.
   if (metadata != null) {
     this.radio.trackInfoArtist = metadata.getArtist();
     this.radio.trackInfoAlbum = metadata.getAlbum();
     this.radio.trackInfoYear = metadata.getYear();
   } else {
     this.radio.trackInfoArtist = "";
     this.radio.trackInfoAlbum = "";
     this.radio.trackInfoYear = "";
   }
   // This field is always empty on this path.
   this.radio.trackInfoShoutcast = "";
   this.radio.trackInfoDescription = this.item.getDescription();

   Radio171488.refreshControls(this.radio);
   this.radio.showingTrackInfo = true;
   Radio171488.resetPlayerUi(this.radio);
   this.radio.showDialog(2);
 }
}
