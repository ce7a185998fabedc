/*
 * Swaps dialog 3 for dialog 2, filling track info only from the item's title and description, with
 * empty artist, album, year and shoutcast fields.
 */
package com.mivorio.dev260045.app472730;

/**
 * Shows the track info dialog without metadata
 */
final class ShowTrackInfoRunnable3 implements Runnable {
 final Radio103649 radio;
 final AudioItem item;

 ShowTrackInfoRunnable3(Radio103649 _radio, AudioItem _item) {
  radio = _radio;
  item = _item;
 }
 public final void run() {
   this.radio.removeDialog(3);
   Radio103649.resetTrackInfo(radio);
   Radio103649.resetPlayerUi(radio);
   this.radio.trackInfoTitle = this.item.getTitle();
   this.radio.trackInfoArtist = "";
   this.radio.trackInfoAlbum = "";
   this.radio.trackInfoYear = "";
   this.radio.trackInfoShoutcast = "";
   this.radio.trackInfoDescription = this.item.getDescription();

   Radio103649.refreshControls(this.radio);
   // Set before showDialog(2), so the flag already reads true when the dialog is shown.
   this.radio.showingTrackInfo = true;
   this.radio.showDialog(2);
 }
}
