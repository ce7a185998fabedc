/*
 * Gets stream results for one audio item. Stream info is forwarded to the activity's
 * postTrackInfo, and some errors record the failing URL.
 */
package com.mivorio.dev260045.app472730;

final class PlaybackCallback103643 implements PlaybackListener
{
  final Radio103643 activity;
  final AudioItem item;

  PlaybackCallback103643(Radio103643 paramRadio103643, AudioItem paramAudioItem)
  {
    activity = paramRadio103643;
    item = paramAudioItem;
  }

  @Override
  public final void onStreamInfo(StreamInfo result)
  {
    activity.postTrackInfo(item, result);
  }

  @Override
  public final void onError(String url, int errorCode)
  {
    String str = "onError: " + errorCode + " for: " + url;
    switch (errorCode)
    {
      // Only error codes -3 and -1 store the URL in lastBadHtml. Every other code is ignored.
      case -3:
      case -1:
        activity.lastBadHtml = url;
        break;
      default:
        break;
    }
  }
}
