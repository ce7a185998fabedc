/*
 * Fills three ordinal-indexed tables that turn PlaylistStatus, PlaybackState and RepeatMode
 * constants into case numbers starting at 1. A switch can then use these numbers whatever order
 * the constants are declared in. Each array's length comes from values() at class load, so every
 * current ordinal is a valid index. Constants without an entry read as 0, which matches none of
 * the assigned numbers.
 */
package com.mivorio.dev260045.app472730;

/**
 * Maps the ordinals of {@link PlaylistStatus}, {@link PlaybackState} and {@link RepeatMode} to the case indexes of the
 * switch statements that use them.  Constants missing at runtime are skipped.
 */
final class SwitchMapsRadio103647
{
    /**
     * This array is allocated in its initializer, before the static block. The PlaybackState and
     * RepeatMode arrays are allocated inside it.
     */
    static final int[] $SwitchMap$com$mivorio$dev260045$app472730$PlaylistStatus = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$mivorio$dev260045$app472730$PlaybackState;
    static final int[] $SwitchMap$com$mivorio$dev260045$app472730$RepeatMode;

    static
    {
        // A separate try around each store means a NoSuchFieldError for one constant skips only
        // that entry. For example, if ERROR_SAVING were missing, ERROR_LOADING still gets 2.
        try {
            $SwitchMap$com$mivorio$dev260045$app472730$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev260045$app472730$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev260045$app472730$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // Allocated right before filling, so the array matches the number of PlaybackState
        // constants present at runtime.
        $SwitchMap$com$mivorio$dev260045$app472730$PlaybackState = new int[PlaybackState.values().length];
        try {
            $SwitchMap$com$mivorio$dev260045$app472730$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev260045$app472730$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev260045$app472730$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev260045$app472730$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        // RepeatMode's OFF, ONE_TRACK and ALL_TRACKS map to 1, 2 and 3 regardless of their
        // ordinals.
        $SwitchMap$com$mivorio$dev260045$app472730$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$mivorio$dev260045$app472730$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev260045$app472730$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev260045$app472730$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
