/*
 * Holds three lookup tables that turn the ordinal of a PlaylistStatus, PlaybackState or RepeatMode
 * constant into a fixed case number, so switches branch on these numbers rather than on
 * declaration order. Each table is sized to its enum's values() length and filled once in the
 * static initializer.
 */
package com.mivorio.dev260045.app472730;

final class PlayerSwitchMaps {
    /**
     * Index with status.ordinal(): ERROR_SAVING gives 1, ERROR_LOADING 2 and ERROR_EXPANDING 3.
     * Every other status gives 0, the int array default.
     */
    static final int[] $SwitchMap$com$mivorio$dev260045$app472730$PlaylistStatus = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$mivorio$dev260045$app472730$PlaybackState;
    static final int[] $SwitchMap$com$mivorio$dev260045$app472730$RepeatMode;

    static {
        // Each assignment has its own try. A constant absent at run time throws NoSuchFieldError,
        // which is caught, leaving only that slot at 0 while the other entries are still filled.
        try {
            $SwitchMap$com$mivorio$dev260045$app472730$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev260045$app472730$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e2) {
        }
        try {
            $SwitchMap$com$mivorio$dev260045$app472730$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e3) {
        }
        // Preparing, Stopped, Playing and Paused map to 1 through 4 in that order.
        $SwitchMap$com$mivorio$dev260045$app472730$PlaybackState = new int[PlaybackState.values().length];
        try {
            $SwitchMap$com$mivorio$dev260045$app472730$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e4) {
        }
        try {
            $SwitchMap$com$mivorio$dev260045$app472730$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e5) {
        }
        try {
            $SwitchMap$com$mivorio$dev260045$app472730$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e6) {
        }
        try {
            $SwitchMap$com$mivorio$dev260045$app472730$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e7) {
        }
        // OFF, ONE_TRACK and ALL_TRACKS map to 1, 2 and 3.
        $SwitchMap$com$mivorio$dev260045$app472730$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$mivorio$dev260045$app472730$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e8) {
        }
        try {
            $SwitchMap$com$mivorio$dev260045$app472730$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e9) {
        }
        try {
            $SwitchMap$com$mivorio$dev260045$app472730$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e10) {
        }
    }
}
