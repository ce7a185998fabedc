/*
 * Receives playback callbacks for one item of Radio103640. Stream info goes to postMetadata
 * together with that item, and errors may record the failing url.
 */
package com.mivorio.dev260045.app472730;

final class ItemCallbackHandler implements PlaybackListener {
    final Radio103640 radio;
    final AudioItem item;

    ItemCallbackHandler(Radio103640 radio2, AudioItem item2) {
        this.radio = radio2;
        this.item = item2;
    }

    public final void onStreamInfo(StreamInfo info) {
        this.radio.postMetadata(this.item, info);
    }

    public final void onError(String url, int errorCode) {
        String errorMessage = "onError: " + errorCode + " for: " + url;
        // Codes -1 and -3 store the url in lastHtml; -2 and any other code leave lastHtml
        // unchanged.
        switch (errorCode) {
            case -3:
                this.radio.lastHtml = url;
                return;
            case -2:
            default:
                return;
            case -1:
                this.radio.lastHtml = url;
                return;
        }
    }
}
