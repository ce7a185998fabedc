/*
 * Playback listener for one item on Radio103607. Arriving stream info starts playback of that item
 * with the result, and error codes -3 and -1 record the failing URL in lastError.
 */
package com.mivorio.dev260045.app472730;

final class TrackCallback implements PlaybackListener {

    final Radio103607 activity;
    final AudioItem item;

    TrackCallback(final Radio103607 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(final StreamInfo result) {
        Radio103607.startStreamPlayback(this.activity, this.item, result);
    }

    @Override
    public final void onError(final String url, final int errorCode) {
        String text = "onError: " + errorCode + " for: " + url;
        // Case -3 has no break and falls into -1, so both codes store the url. Any other code
        // leaves lastError as it was.
        switch (errorCode) {
            case -3: {
                this.activity.lastError = url;
            }
            case -1: {
                this.activity.lastError = url;
            }
        }
    }
}
