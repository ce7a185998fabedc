package com.mivorio.dev260045.app472730;

/**
 * AudioService's playback state. The names travel as strings (STATE_CHANGED, saved preferences),
 * so they are read back with valueOf.
 */
public enum PlaybackState {
    Preparing,
    Stopped,
    Playing,
    Paused
}
