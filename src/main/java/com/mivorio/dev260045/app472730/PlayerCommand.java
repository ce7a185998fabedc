/*
 * Each constant pairs a tracked flag with its allowed PlayerState set. isAllowedIn is a lookup in
 * that set, and isTracked returns the flag.
 */
package com.mivorio.dev260045.app472730;

import java.util.EnumSet;

/**
 * The MediaPlayer calls SafeMediaPlayer guards, each with the player states it is valid in (the
 * MediaPlayer state table). Position and duration reads are not recorded as the last command.
 */
public enum PlayerCommand {
    /**
     * NONE has an empty state set, so isAllowedIn returns false for it in every state.
     */
    NONE(false, EnumSet.noneOf(PlayerState.class)),
    SET_VOLUME(true, EnumSet.of(PlayerState.IDLE, PlayerState.INITIALIZED, PlayerState.STOPPED, PlayerState.PREPARED, PlayerState.STARTED, PlayerState.PAUSED, PlayerState.PLAYBACK_COMPLETED)),
    SEEK_TO(true, EnumSet.of(PlayerState.PREPARED, PlayerState.STARTED, PlayerState.PAUSED, PlayerState.PLAYBACK_COMPLETED)),
    /**
     * Only IDLE is allowed, so a player that already has a source must go through RESET first.
     */
    SET_DATA_SOURCE(true, EnumSet.of(PlayerState.IDLE)),
    SET_LOOPING(true, EnumSet.of(PlayerState.IDLE, PlayerState.INITIALIZED, PlayerState.STOPPED, PlayerState.PREPARED, PlayerState.STARTED, PlayerState.PAUSED, PlayerState.PLAYBACK_COMPLETED)),
    IS_PLAYING(true, EnumSet.of(PlayerState.IDLE, PlayerState.INITIALIZED, PlayerState.PREPARED, PlayerState.STARTED, PlayerState.PAUSED, PlayerState.STOPPED, PlayerState.PLAYBACK_COMPLETED)),
    /**
     * START does not list STOPPED, so a stopped player needs PREPARE_ASYNC to reach PREPARED
     * before START is valid again.
     */
    PREPARE_ASYNC(true, EnumSet.of(PlayerState.INITIALIZED, PlayerState.STOPPED)),
    START(true, EnumSet.of(PlayerState.PREPARED, PlayerState.STARTED, PlayerState.PAUSED, PlayerState.PLAYBACK_COMPLETED)),
    PAUSE(true, EnumSet.of(PlayerState.STARTED, PlayerState.PAUSED, PlayerState.PLAYBACK_COMPLETED)),
    /**
     * RESET is allowed in every state except RELEASING and RELEASED.
     */
    RESET(true, EnumSet.complementOf(EnumSet.of(PlayerState.RELEASING, PlayerState.RELEASED))),
    /**
     * RELEASE is valid in every state, including RELEASED itself.
     */
    RELEASE(true, EnumSet.allOf(PlayerState.class)),
    /**
     * Besides NONE, this is the only untracked command; every other constant passes true.
     */
    GET_CURRENT_POSITION(false, EnumSet.of(PlayerState.IDLE, PlayerState.INITIALIZED, PlayerState.PREPARED, PlayerState.STARTED, PlayerState.PAUSED, PlayerState.STOPPED, PlayerState.PLAYBACK_COMPLETED));

    private final boolean tracked;
    private final EnumSet<PlayerState> validStates;

    PlayerCommand(boolean tracked, EnumSet<PlayerState> validStates) {
        this.tracked = tracked;
        this.validStates = validStates;
    }

    public boolean isTracked() {
        return tracked;
    }

    public boolean isAllowedIn(PlayerState state) {
        return validStates.contains(state);
    }
}
