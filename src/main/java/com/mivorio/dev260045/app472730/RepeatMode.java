/*
 * Playback repeat settings: none, the current track, or every track.
 */
package com.mivorio.dev260045.app472730;

public enum RepeatMode {
    OFF,
    ONE_TRACK,
    ALL_TRACKS
}
