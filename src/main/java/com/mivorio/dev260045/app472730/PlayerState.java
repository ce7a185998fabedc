/*
 * Lifecycle states that SafeMediaPlayer tracks; RELEASING lies between the start and end of
 * release.
 */
package com.mivorio.dev260045.app472730;

public enum PlayerState {
    IDLE,
    ERROR,
    INITIALIZED,
    PREPARING,
    PREPARED,
    STARTED,
    STOPPED,
    PLAYBACK_COMPLETED,
    PAUSED,
    RELEASING,
    RELEASED
}
