/*
 * Holds three lookup tables that turn enum constants into small case numbers. Each array is
 * indexed by ordinal() and sized by values().length, so every constant has a slot. The named
 * constants get 1, 2, 3 and, for PlaybackState, 4, while any other constant keeps the default 0.
 * Each store sits in its own catch for NoSuchFieldError. If a constant no longer exists when the
 * class loads, only that store is skipped, and the rest of the table is still filled.
 */
package com.mivorio.dev260045.app472730;

final class EnumSwitchMap {
	static final int[] $SwitchMap$com$mivorio$dev260045$app472730$PlaylistStatus = new int[PlaylistStatus.values().length];
	/**
	 * This table and the next are created inside the static block, after the first table's stores,
	 * and each must exist before its slots are written.
	 */
	static final int[] $SwitchMap$com$mivorio$dev260045$app472730$PlaybackState;
	static final int[] $SwitchMap$com$mivorio$dev260045$app472730$RepeatMode;
	static {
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
