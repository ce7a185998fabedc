package com.mivorio.dev260045.app472730;

/**
 * Radio103594's TrackInfoCallback (several stations create a class of that name): the live
 * stream's status from StreamInfoTask.
 */
final class TrackInfoCallback103594
    implements PlaybackListener {
    final Radio103594 radio;
    final AudioItem item;

    TrackInfoCallback103594(Radio103594 activity, AudioItem audioItem) {
        radio = activity;
        item = audioItem;
    }

    @Override
    public final void onStreamInfo(StreamInfo info) {
        Radio103594.showTrackInfoFor(radio, item, info);
    }

    @Override
    public final void onError(String url, int code) {
        // Codes -1 and -3 record the url, so the next request for it shows empty info at once.
        switch(code) {
        case -3:
        case -1:
            radio.lastTrackInfoHtml = url;
            break;
        }
    }
}
