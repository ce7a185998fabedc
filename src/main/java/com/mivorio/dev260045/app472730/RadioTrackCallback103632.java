/*
 * Relays playback events for one item to Radio103632: stream metadata goes to postTrackInfo, and
 * error codes -3 and -1 store the error string in lastHtml. Other error codes change nothing.
 */
package com.mivorio.dev260045.app472730;

final class RadioTrackCallback103632 implements PlaybackListener {
    final AudioItem item;
    final Radio103632 radio;

    RadioTrackCallback103632(Radio103632 radio2, AudioItem item2) {
        this.radio = radio2;
        this.item = item2;
    }

    @Override
    public final void onStreamInfo(StreamInfo trackMetadata) {
        this.radio.postTrackInfo(this.item, trackMetadata);
    }

    @Override
    public final void onError(String str, int i) {
        String message = "onError: " + i + " for: " + str;
        switch (i) {
            case -3:
            case -1:
                this.radio.lastHtml = str;
                break;
            default:
                break;
        }
    }
}
