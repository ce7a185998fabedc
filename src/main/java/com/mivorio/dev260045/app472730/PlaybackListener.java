package com.mivorio.dev260045.app472730;

/**
 * Receives the result of a StreamInfoTask: the stream's status, or StreamInfo.empty() after
 * onError has named the stream URL and the error code (-1 no status page, -2 timed out, -3 not a
 * status line).
 */
public interface PlaybackListener {
    void onStreamInfo(StreamInfo info);

    void onError(String url, int code);
}
