/*
 * Lookup tables that turn ordinals of PlaylistStatus, PlaybackState and RepeatMode into case
 * numbers starting at 1, for switch statements over those enums. Each array is sized from
 * values().length and filled once in the static initializer, when the class is first loaded.
 */
package com.mivorio.dev260045.app472730;

final class PlayerStateSwitchMap {
    /**
     * Indexed by ordinal. Slots for constants not assigned below stay 0, which no case number
     * matches.
     */
    static final int[] $SwitchMap$com$mivorio$dev260045$app472730$PlaylistStatus = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$mivorio$dev260045$app472730$PlaybackState;
    static final int[] $SwitchMap$com$mivorio$dev260045$app472730$RepeatMode;

    static {
        // Each assignment has its own guard. If a constant is missing from the enum at run time,
        // the NoSuchFieldError is swallowed, that slot stays 0, and the remaining slots are still
        // filled.
        try {
            $SwitchMap$com$mivorio$dev260045$app472730$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev260045$app472730$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev260045$app472730$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        // Example: Paused always maps to 4 whatever its ordinal, so reordering PlaybackState
        // constants does not change which case a switch takes.
        $SwitchMap$com$mivorio$dev260045$app472730$PlaybackState = new int[PlaybackState.values().length];
        try {
            $SwitchMap$com$mivorio$dev260045$app472730$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev260045$app472730$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev260045$app472730$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev260045$app472730$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$mivorio$dev260045$app472730$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$mivorio$dev260045$app472730$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev260045$app472730$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev260045$app472730$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
