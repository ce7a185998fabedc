/*
 * Handles playback callbacks for one item. Stream metadata is passed to the activity's
 * postTrackInfo, and error codes -3 and -1 record the failing URL in lastBad7Html; other codes
 * change nothing.
 */
package com.mivorio.dev260045.app472730;

final class TrackLoadListener
    implements PlaybackListener {
    final Radio103581 radio;
    final AudioItem item;

    TrackLoadListener(Radio103581 activity, AudioItem audioItem) {
        radio = activity;
        item = audioItem;
    }

    @Override
    public final void onStreamInfo(StreamInfo metadata) {
        radio.postTrackInfo(item, metadata);
    }

    @Override
    public final void onError(String url, int code) {
    	String message = "onError: " + code + " for: " + url;
        switch(code) {
        case -3:
        case -1:
            radio.lastBad7Html = url;
            break;
        }
    }
}
