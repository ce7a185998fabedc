/*
 * Passes stream info for one item to Radio103611.postTrackInfo. On error code -1 or -3 the info
 * string is kept in lastHtml, and other codes are dropped.
 */
package com.mivorio.dev260045.app472730;

final class TrackPlaybackListenerA implements PlaybackListener {
    final Radio103611 radio;
    final AudioItem item;


    TrackPlaybackListenerA(Radio103611 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamInfo result) {
        Radio103611.postTrackInfo( this.radio, this.item, result );
    }

    @Override
    public final void onError(String info, int errorCode) {
        String msg = "onError: " + errorCode + " for: " + info;
        switch (errorCode) {
            // Both codes write the same field, so only the latest string from either one survives.
            case -3:
            case -1:
                this.radio.lastHtml = info;
                break;
            default:
                break;
        }
    }
}
