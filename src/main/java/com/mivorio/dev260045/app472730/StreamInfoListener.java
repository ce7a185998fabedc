/*
 * Passes stream info for one item to Radio103615.showTrackInfo. For error codes -1 and -3 it keeps
 * the info string in lastBadHtml, and it ignores every other code.
 */
package com.mivorio.dev260045.app472730;

final class StreamInfoListener implements PlaybackListener {
    final Radio103615 radio;
    final AudioItem item;


    StreamInfoListener(Radio103615 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamInfo result) {
        this.radio.showTrackInfo( this.item, result );
    }

    @Override
    public final void onError(String info, int errorCode) {
        String msg = "onError: " + errorCode + " for: " + info;
        switch ( errorCode ) {
            // Both codes share one slot, so only the most recent string of either kind is kept.
            case -3:
            case -1:
                this.radio.lastBadHtml = info;
                break;
            default:
                break;
        }
    }
}
