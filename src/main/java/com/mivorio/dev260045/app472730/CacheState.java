package com.mivorio.dev260045.app472730;

/**
 * The state of one entry of the audio cache: its download, or what the player is doing with it.
 */
public enum CacheState {
    NONE,
    READY,
    QUEUED,
    DOWNLOADING,
    DOWNLOADED,
    CANCELLED,
    ERROR,
    PLAYING,
    STREAMING,
    PAUSED,
    STOPPED
}
