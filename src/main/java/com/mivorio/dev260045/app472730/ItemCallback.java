/*
 * Fills Radio103568's track fields from the item and its loaded tags, then replaces dialog 3 with
 * dialog 2 and ends the info request.
 */
package com.mivorio.dev260045.app472730;

/**
 * Shows a file's tags in Radio103568's track-info dialog.
 */
final class ItemCallback implements MetadataListener2 {
  final Radio103568 radio;
  final AudioItem item;

  ItemCallback(Radio103568 radio, AudioItem item) {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void onMetadataLoaded(TrackInfo trackInfo) {
    radio.removeDialog(3);
    radio.pendingItem = null;
    radio.trackTitle = item.getTitle();
    // A null TrackInfo leaves artist, album and year as empty strings rather than null, and the
    // dialog still opens with title and description.
    if (trackInfo != null) {
      radio.trackArtist = trackInfo.getArtist();
      radio.trackAlbum = trackInfo.getAlbum();
      radio.trackYear = trackInfo.getYear();
    } else {
      radio.trackArtist = "";
      radio.trackAlbum = "";
      radio.trackYear = "";
    }

    // This callback never has a stream status, so the shoutcast field is cleared every time.
    radio.trackShoutcast = "";
    radio.trackDescription = item.getDescription();
    radio.trackInfoScrollY = 0;
    radio.showingTrackInfo = true;
    radio.infoTask = null;
    radio.showDialog(2);
  }
}
