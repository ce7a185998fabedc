package com.mivorio.dev260045.app472730;

/**
 * Listener for the stream information of an item.  The result is passed back to the activity via postTrackInfo;
 * on some errors the failing URL is remembered.
 */
final class PlaybackCallback103647 implements PlaybackListener
{
  final Radio103647 activity;
  final AudioItem item;

  PlaybackCallback103647(Radio103647 paramRadio103647, AudioItem paramAudioItem)
  {
    activity = paramRadio103647;
    item = paramAudioItem;
  }

  @Override
  public final void onStreamInfo(StreamInfo result)
  {
    activity.showTrackInfo(item, result);
  }

  @Override
  public final void onError(String url, int errorCode)
  {
    String str = "onError: " + errorCode + " for: " + url;
    // Only codes -3 and -1 store the URL in lastBadHtml. Any other code leaves it unchanged, and
    // the built message is not passed anywhere.
    switch (errorCode)
    {
      case -3:
      case -1:
        activity.lastBadHtml = url;
        break;
      default:
        break;
    }
  }
}
