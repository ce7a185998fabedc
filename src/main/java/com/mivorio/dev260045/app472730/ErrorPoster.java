package com.mivorio.dev260045.app472730;

/**
 * Opens Radio103568's track-info dialog for an item whose file could not be read: title and
 * description only.
 */
final class ErrorPoster implements Runnable {
  final Radio103568 radio;
  final AudioItem item;

  ErrorPoster(Radio103568 radio, AudioItem item) {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void run() {
    radio.removeDialog(3);
    radio.pendingItem = null;
    radio.infoTask = null;
    radio.trackTitle = item.getTitle();
    radio.trackArtist = "";
    radio.trackAlbum = "";
    radio.trackYear = "";
    radio.trackShoutcast = "";
    radio.trackDescription = item.getDescription();
    radio.trackInfoScrollY = 0;
    radio.showingTrackInfo = true;
    radio.showDialog(2);
  }
}
