/*
 * Routes playback events for one audio item back to the activity. Stream info is passed on
 * together with that item. Error codes -1 and -3 store the failing URL in lastBadHtml, and other
 * codes are ignored.
 */
package com.mivorio.dev260045.app472730;

final class PlaybackCallback implements PlaybackListener {

    final Radio103628 radio;
    final AudioItem item;

    PlaybackCallback(Radio103628 radio2, AudioItem audioitem) {
        super();
        radio = radio2;
        item = audioitem;
    }

    @Override
    public void onStreamInfo(StreamInfo info) {
        radio.handleStreamInfo(item, info);
    }

    @Override
    public void onError(String url, int code) {
        String message = "onError: " + code + " for: " + url;
        switch(code) {
        default:
            break;

        case -3:
        case -1:
            // Only the URL is recorded; the built message is not used.
            radio.lastBadHtml = url;
            break;
        }
    }
}
