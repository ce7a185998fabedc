package com.mivorio.dev260045.app472730;

/**
 * Hands a live stream's status to Radio103568. A stream without a status page is remembered, so
 * it is not asked again.
 */
final class LoadCallback implements PlaybackListener {
  final Radio103568 radio;
  final AudioItem item;

  LoadCallback(Radio103568 radio, AudioItem item) {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void onStreamInfo(StreamInfo metadata) {
    radio.postTrackInfo(item, metadata);
  }

  @Override
  public final void onError(String url, int code) {
    // Codes -1 (no page) and -3 (not a status line) record the url; a timeout does not.
    switch (code) {
    case -3:
    case -1:
      radio.lastBadHtml = url;
      break;
    default:
      break;
    }
  }
}
