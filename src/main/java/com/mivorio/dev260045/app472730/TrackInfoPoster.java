package com.mivorio.dev260045.app472730;

/**
 * Replaces Radio103568's progress dialog with the track-info dialog, filled from the item and its
 * stream status.
 */
final class TrackInfoPoster implements Runnable {
  final Radio103568 radio;
  final AudioItem item;
  final StreamInfo metadata;

  TrackInfoPoster(Radio103568 radio, AudioItem item, StreamInfo metadata) {
    this.radio = radio;
    this.item = item;
    this.metadata = metadata;
  }

  @Override
  public final void run() {
    radio.removeDialog(3);
    radio.applyTrackMetadata(item, metadata);
    radio.trackInfoScrollY = 0;
    radio.showingTrackInfo = true;
    radio.showDialog(2);
  }
}
