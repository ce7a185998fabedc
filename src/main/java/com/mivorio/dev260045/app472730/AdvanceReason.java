package com.mivorio.dev260045.app472730;

/**
 * Why a playlist moves to its next track: MANUAL is the Next button, COMPLETED the end of a track
 * (there ONE_TRACK repeat keeps the same track).
 */
public enum AdvanceReason {
    MANUAL,
    COMPLETED
}
