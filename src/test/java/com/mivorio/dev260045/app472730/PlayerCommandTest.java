/*
 * Checks PlayerCommand's rules as plain JUnit without Robolectric: which PlayerState each command
 * accepts, and which commands are tracked.
 */
package com.mivorio.dev260045.app472730;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PlayerCommandTest {
    @Test
    public void commandsAreAllowedOnlyInTheirMediaPlayerStates() {
        // Sample pairs: setting the data source passes in IDLE but not INITIALIZED, and preparing
        // again passes from STOPPED but not from PREPARED.
        assertTrue(PlayerCommand.SET_DATA_SOURCE.isAllowedIn(PlayerState.IDLE));
        assertFalse(PlayerCommand.SET_DATA_SOURCE.isAllowedIn(PlayerState.INITIALIZED));
        assertTrue(PlayerCommand.PREPARE_ASYNC.isAllowedIn(PlayerState.STOPPED));
        assertFalse(PlayerCommand.PREPARE_ASYNC.isAllowedIn(PlayerState.PREPARED));
        assertFalse(PlayerCommand.START.isAllowedIn(PlayerState.PREPARING));
        // Starting is accepted after playback completed but neither while preparing nor once
        // stopped.
        assertTrue(PlayerCommand.START.isAllowedIn(PlayerState.PLAYBACK_COMPLETED));
        assertFalse(PlayerCommand.START.isAllowedIn(PlayerState.STOPPED));
        assertFalse(PlayerCommand.PAUSE.isAllowedIn(PlayerState.PREPARED));
        assertFalse(PlayerCommand.SEEK_TO.isAllowedIn(PlayerState.STOPPED));
        // ERROR rejects position reads but accepts RESET.
        assertFalse(PlayerCommand.GET_CURRENT_POSITION.isAllowedIn(PlayerState.ERROR));
        assertTrue(PlayerCommand.RESET.isAllowedIn(PlayerState.ERROR));
        assertFalse(PlayerCommand.IS_PLAYING.isAllowedIn(PlayerState.RELEASED));
    }

    @Test
    public void positionReadsAreNotRecordedAsTheLastCommand() {
        // Of the commands checked, the position read is the one that isTracked reports false for.
        assertFalse(PlayerCommand.GET_CURRENT_POSITION.isTracked());
        assertTrue(PlayerCommand.IS_PLAYING.isTracked());
        assertTrue(PlayerCommand.SET_VOLUME.isTracked());
    }
}
