/*
 * Swaps dialog 3 for dialog 2 on a Radio171488: it fills the track-info title and description from
 * the item, blanks artist, album, year and stream status, refreshes the controls, and marks the
 * dialog as showing before opening it.
 */
package com.mivorio.dev260045.app472730;

/**
 * Shows the track info dialog without metadata
 */
final class ShowTrackInfoRunnable171488 implements Runnable {
 final Radio171488 radio;
 final AudioItem item;

 ShowTrackInfoRunnable171488(Radio171488 _radio, AudioItem _item) {
  radio = _radio;
  item = _item;
 }
 public final void run() {
   this.radio.removeDialog(3);
   Radio171488.resetTrackInfo(radio);
   Radio171488.resetPlayerUi(radio);
   this.radio.trackInfoTitle = this.item.getTitle();
   this.radio.trackInfoArtist = "";
   this.radio.trackInfoAlbum = "";
   this.radio.trackInfoYear = "";
   this.radio.trackInfoShoutcast = "";
   this.radio.trackInfoDescription = this.item.getDescription();

   Radio171488.refreshControls(this.radio);
   this.radio.showingTrackInfo = true;
   this.radio.showDialog(2);
 }
}
