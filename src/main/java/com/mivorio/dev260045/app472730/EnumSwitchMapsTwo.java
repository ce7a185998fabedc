/*
 * Fills three lookup tables once, during static initialization, turning an enum constant's ordinal
 * into a fixed small number. Each array is as long as its enum's values(). Every assignment sits
 * in its own try block, so a NoSuchFieldError for a vanished constant is ignored: that one slot is
 * skipped and the rest are still set. The numbers follow the order written here, not the ordinals.
 */
package com.mivorio.dev260045.app472730;

/**
 * Maps enum ordinals to the case numbers used by switches over PlaylistStatus, PlaybackState and
 * RepeatMode. Any ordinal left unmapped keeps the value 0.
 */
final class EnumSwitchMapsTwo
{

    static final int PLAYLIST_ERROR[];
    static final int PLAYBACK_STATE[];
    static final int REPEAT_MODE[];

    static 
    {
        // For example, if ERROR_SAVING had ordinal 2, PLAYLIST_ERROR[2] would be 1, while a
        // PlaylistStatus constant not named here would map to 0.
        PLAYLIST_ERROR = new int[PlaylistStatus.values().length];
        try
        {
            PLAYLIST_ERROR[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        try
        {
            PLAYLIST_ERROR[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError nosuchfielderror1) { }
        try
        {
            PLAYLIST_ERROR[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError nosuchfielderror2) { }
        // A failure in one assignment never blocks the next assignment or the next table, because
        // each is caught on its own.
        PLAYBACK_STATE = new int[PlaybackState.values().length];
        try
        {
            PLAYBACK_STATE[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError nosuchfielderror3) { }
        try
        {
            PLAYBACK_STATE[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError nosuchfielderror4) { }
        try
        {
            PLAYBACK_STATE[PlaybackState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError nosuchfielderror5) { }
        try
        {
            PLAYBACK_STATE[PlaybackState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError nosuchfielderror6) { }
        REPEAT_MODE = new int[RepeatMode.values().length];
        try
        {
            REPEAT_MODE[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError nosuchfielderror7) { }
        try
        {
            REPEAT_MODE[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError nosuchfielderror8) { }
        try
        {
            REPEAT_MODE[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError nosuchfielderror9) { }
    }
}
