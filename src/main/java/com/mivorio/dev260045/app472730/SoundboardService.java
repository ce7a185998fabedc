/*
 * Plays short sounds using AudioService playback, dispatching start commands by action to the
 * inherited methods. A repeated PLAY restarts the current sound from the beginning. Playback,
 * title and progress hooks are empty, so the only UI update is the notification in onPrepared.
 * START_NOT_STICKY means the system does not recreate the service after killing it.
 */
package com.mivorio.dev260045.app472730;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

/**
 * Service intended for playing short soundboard sounds.
 */
public class SoundboardService extends AudioService
{

    @Override
    final int getPlayMode() {
        return 1;
    }

    @Override
    final int getPauseMode() {
        return 2;
    }

    /**
     * These action strings match the ones tested in onStartCommand; URL, PAUSE_IF_PLAYING and
     * PLAY_IF_PAUSED are handled there but have no getter.
     */
    @Override
    public final String getPlayAction() {
        return "com.mivorio.dev260045.app472730.soundboard.action.PLAY";
    }

    @Override
    public final String getPauseAction() {
        return "com.mivorio.dev260045.app472730.soundboard.action.PAUSE";
    }

    @Override
    public final String getStopAction() {
        return "com.mivorio.dev260045.app472730.soundboard.action.STOP";
    }

    @Override
    public final String getSkipAction() {
        return "com.mivorio.dev260045.app472730.soundboard.action.SKIP";
    }

    @Override
    public final String getRewindAction() {
        return "com.mivorio.dev260045.app472730.soundboard.action.REWIND";
    }

    /**
     * Empty overrides: this service does nothing when playback starts, pauses, resumes or stops.
     */
    @Override
    protected final void onPlaybackStart() {
    }

    @Override
    protected final void onPlaybackPause() {
    }

    @Override
    protected final void onPlaybackResume() {
    }

    @Override
    protected final void onPlaybackStop() {
    }

    @Override
    protected final void onTitleChanged(String title) { /* no title updates */ }

    @Override
    protected final void onProgressChanged(String title, long position) { /* no progress updates */ }


    @Override
    public IBinder onBind( Intent intent) {
        // Each bind returns a new ServiceBinder wrapping this service.
        return new ServiceBinder(this);
    }

    @Override
    final void requestFocus() {
        // Focus is requested only when not already held and an audioFocus object exists;
        // focusState changes only if the request is granted.
        if (focusState != FocusState.Focused && audioFocus != null && audioFocus.requestFocus(AudioManager.STREAM_MUSIC)) {
            focusState = FocusState.Focused;
        }
    }

    @Override
    final void startPlayback( Intent intent) {
        // replay from the start when already playing
        if (playbackState == PlaybackState.Playing
                && player != null
                && player.isAllowed(PlayerCommand.SEEK_TO))
        {
            player.seekTo(0);
        }
        super.startPlayback(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or an unknown action does nothing.
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev260045.app472730.soundboard.action.PLAY".equals(action)) {
                startPlayback( intent);
            }
            else if ("com.mivorio.dev260045.app472730.soundboard.action.PAUSE".equals(action)) {
                pausePlayback( true);
            }
            else if ("com.mivorio.dev260045.app472730.soundboard.action.SKIP".equals(action)) {
                skipTrack();
            }
            else if ("com.mivorio.dev260045.app472730.soundboard.action.STOP".equals(action)) {
                stopPlayback();
            }
            else if ("com.mivorio.dev260045.app472730.soundboard.action.REWIND".equals(action)) {
                rewindTrack();
            }
            else if ("com.mivorio.dev260045.app472730.soundboard.action.URL".equals(action)) {
                playUrl( intent);
            }
            else if ("com.mivorio.dev260045.app472730.soundboard.action.PAUSE_IF_PLAYING".equals(action)) {
                pauseIfPlaying();
            }
            else if ("com.mivorio.dev260045.app472730.soundboard.action.PLAY_IF_PAUSED".equals(action)) {
                playIfPaused( intent);
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Called when the MediaPlayer is ready: playback is marked Playing, then the notification
        // text is the now-playing text followed by the localized playing label in parentheses.
        setPlaybackState(PlaybackState.Playing);

        setNotificationText( getNowPlayingText() + " (" + getString(R.string.audio_notification_playing) + ")");

        updateNotification();
    }
}
