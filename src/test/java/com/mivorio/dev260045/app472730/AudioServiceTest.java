/*
 * Drives AudioService and SoundboardService in Robolectric the way a station does. Each test binds
 * the service with a start intent and hands it a two-stream playlist. It then sends action intents
 * through startService and reads the state broadcasts, the media player's shadow state and the
 * notifications. Each send idles the main looper, so callbacks and broadcasts have run before the
 * assertions.
 */
package com.mivorio.dev260045.app472730;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    /**
     * Neither URL is fetched. The shadow media player gives each a 1000 ms duration and no
     * preparation delay, so a track ends after one second of looper time.
     */
    static final String FIRST = "http://localhost:8000/first.mp3";
    static final String SECOND = "http://localhost:8000/second.mp3";

    Application app;
    ServiceController<? extends AudioService> controller;
    AudioService service;
    Playlist playlist;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FIRST), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SECOND), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Both items are streams at the URLs above, and the tests read the playlist's current
        // index as the service moves it.
        playlist = new Playlist("Radio0/test", "Test", Arrays.asList(
                new AudioItem(FIRST, "First", "", PlaybackType.STREAM, "", "", ""),
                new AudioItem(SECOND, "Second", "", PlaybackType.STREAM, "", "", "")),
                ShuffleMode.SEQUENTIAL, RepeatMode.OFF, ExpandMode.AUTOMATIC);
    }

    /** Binds the service as a station does and hands it the two-item playlist. */
    void bind(Class<? extends AudioService> type) {
        // PLAYER_TYPE 3 given here comes back as an extra on the STATE_CHANGED broadcasts, as the
        // first test checks.
        Intent start = new Intent("com.mivorio.dev260045.app472730.audio.action.START", null, app, type)
                .putExtra("com.mivorio.dev260045.app472730.extra.PLAYER_TYPE", 3);
        controller = Robolectric.buildService(type, start).create();
        // The binder from onBind yields the service instance itself, so the tests call its methods
        // directly.
        service = (AudioService) ((ServiceBinder) controller.get().onBind(start)).getService();
        service.setPlaylist(playlist);
        service.updatePlaylist();
    }

    /** Sends an action the way a station does and lets the player's callbacks run. */
    void send(Intent intent) {
        // startService only records the intent on the shadow application. The controller then
        // delivers it to the already created service through startCommand.
        app.startService(intent.setClass(app, service.getClass()));
        controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    void send(String action) {
        send(new Intent(action));
    }

    void play(int index) {
        // getPlayAction gives the bound service's own play action, and TRACK_INDEX picks the item,
        // 0 or 1 here.
        send(new Intent(service.getPlayAction()).putExtra("com.mivorio.dev260045.app472730.extra.TRACK_INDEX", index));
    }

    List<Intent> broadcasts(String action) {
        List<Intent> intents = new ArrayList<Intent>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (("com.mivorio.dev260045.app472730.broadcast." + action).equals(intent.getAction())) {
                // Every matching broadcast must carry the default category, or the test fails at
                // this point.
                assertTrue(intent.hasCategory(Intent.CATEGORY_DEFAULT));
                intents.add(intent);
            }
        }
        return intents;
    }

    List<String> extras(String action, String extra) {
        List<String> values = new ArrayList<String>();
        for (Intent intent : broadcasts(action)) {
            // String.valueOf turns an int extra such as PLAYER_TYPE into text, so 3 compares as
            // "3".
            values.add(String.valueOf(intent.getExtras().get("com.mivorio.dev260045.app472730.extra." + extra)));
        }
        return values;
    }

    List<String> states() {
        return extras("STATE_CHANGED", "STATE");
    }

    ShadowMediaPlayer mediaPlayer() {
        // Reaches through the service's player wrapper to the underlying MediaPlayer, so its
        // shadow state and data source can be checked.
        return shadowOf(service.player.player);
    }

    @Test
    public void playsPausesResumesAndStopsTheBoundStationsPlaylist() {
        bind(AudioService.class);
        play(1);
        assertEquals(DataSource.toDataSource(SECOND), mediaPlayer().getDataSource());
        // Starting a track broadcasts Preparing then Playing, and the notification text is the
        // title plus "(playing)", here "Second (playing)".
        assertEquals(Arrays.asList("Preparing", "Playing"), states());
        assertEquals(Arrays.asList("Second"), extras("NOW_PLAYING_TEXT_CHANGED", "NOW_PLAYING_TEXT"));
        assertEquals(ShadowMediaPlayer.State.STARTED, mediaPlayer().getState());
        assertEquals(1, broadcasts("TRACK_CHANGED").size());
        assertEquals("Second (playing)", String.valueOf(shadowOf(notifications().getAllNotifications().get(0)).getContentText()));

        send(service.getPauseAction());
        assertEquals(ShadowMediaPlayer.State.PAUSED, mediaPlayer().getState());
        // Playing the paused index 1 again resumes it: the states gain only Paused then Playing,
        // with no second Preparing.
        play(1);
        assertEquals(ShadowMediaPlayer.State.STARTED, mediaPlayer().getState());
        send(service.getStopAction());
        assertEquals(Arrays.asList("Preparing", "Playing", "Paused", "Playing", "Stopped"), states());
        assertEquals("3", extras("STATE_CHANGED", "PLAYER_TYPE").get(0));
        assertEquals(0, notifications().size());
    }

    ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void autoStartPlaysTheCommittedPlaylistsCurrentTrackWhenIdle() {
        bind(AudioService.class);
        // Moving the index and committing it with auto-start off broadcasts no state.
        playlist.setCurrentIndex(1);
        service.updatePlaylist();
        assertEquals(0, states().size());
        // With auto-start on, the same commit starts the current track, index 1, once the looper
        // runs.
        service.setAutoStart(true);
        service.updatePlaylist();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Preparing", "Playing"), states());
        assertEquals(DataSource.toDataSource(SECOND), mediaPlayer().getDataSource());
    }

    @Test
    public void anAssetTrackPlaysFromTheFileUnderItsPlaylistsFolder() throws IOException {
        // a stored asset of the framework's stands in for a station's asset track
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset at " + offset);
        // The asset's descriptor, offset and length are registered with a 1000 ms duration, so the
        // player can prepare that range.
        AssetFileDescriptor asset = app.getAssets().openFd("geoid_map/expiration-distance-params.pb");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(asset.getFileDescriptor(), asset.getStartOffset(),
                asset.getLength()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The playlist id names the asset folder and the item URL names the file inside it, with
        // PlaybackType.ASSET selecting asset playback.
        playlist = new Playlist("geoid_map", "Test", Arrays.asList(new AudioItem("expiration-distance-params.pb",
                "Asset", "", PlaybackType.ASSET, "", "", "")), ShuffleMode.SEQUENTIAL, RepeatMode.OFF, ExpandMode.AUTOMATIC);
        bind(AudioService.class);
        play(0);
        assertEquals(Arrays.asList("Preparing", "Playing"), states());
        assertEquals(ShadowMediaPlayer.State.STARTED, mediaPlayer().getState());
    }

    @Test
    public void soundboardActionsDriveTheSoundboardService() {
        bind(SoundboardService.class);
        String action = "com.mivorio.dev260045.app472730.soundboard.action.";
        send(new Intent(action + "PLAY").putExtra("com.mivorio.dev260045.app472730.extra.TRACK_INDEX", 0));
        assertEquals(DataSource.toDataSource(FIRST), mediaPlayer().getDataSource());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(500, service.getPosition());
        // PLAY while playing starts the sound again from its beginning
        send(new Intent(action + "PLAY"));
        assertEquals(0, service.getPosition());
        // Pause, resume, pause, then a second PAUSE_IF_PLAYING that changes nothing, so the states
        // gain only Paused, Playing, Paused.
        send(action + "PAUSE");
        send(action + "PLAY_IF_PAUSED");
        send(action + "PAUSE_IF_PLAYING");
        send(action + "PAUSE_IF_PLAYING");
        // SKIP and REWIND each prepare a new source, so each one adds Preparing then Playing.
        send(action + "SKIP");
        assertEquals(DataSource.toDataSource(SECOND), mediaPlayer().getDataSource());
        send(action + "REWIND");
        assertEquals(DataSource.toDataSource(FIRST), mediaPlayer().getDataSource());
        send(action + "STOP");
        assertEquals(Arrays.asList("Preparing", "Playing", "Paused", "Playing", "Paused",
                "Preparing", "Playing", "Preparing", "Playing", "Stopped"), states());
        // URL plays the intent's data URI directly, even after STOP.
        send(new Intent(action + "URL", Uri.parse(SECOND)));
        assertEquals(DataSource.toDataSource(SECOND), mediaPlayer().getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, mediaPlayer().getState());
    }

    @Test
    public void aPlayerErrorIsBroadcastWithItsMessage() {
        bind(AudioService.class);
        play(0);
        // An unknown error on the shadow player yields one ERROR broadcast naming the track title,
        // and the service ends in Stopped.
        mediaPlayer().invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(Arrays.asList("Could not play First"), extras("ERROR", "ERROR_MESSAGE"));
        assertEquals(PlaybackState.Stopped, service.getState());
    }

    @Test
    public void skipAndRewindMoveWithinThePlaylist() {
        bind(AudioService.class);
        play(0);
        send(service.getSkipAction());
        assertEquals(DataSource.toDataSource(SECOND), mediaPlayer().getDataSource());
        // the Next button goes on from the last track to the first, whatever the repeat mode
        send(service.getSkipAction());
        assertEquals(0, playlist.getCurrentIndex());
        // Rewind from index 0 wraps the other way, to the last index 1, and starts that track
        // playing.
        send(service.getRewindAction());
        assertEquals(1, playlist.getCurrentIndex());
        assertEquals(DataSource.toDataSource(SECOND), mediaPlayer().getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, mediaPlayer().getState());
    }

    /** Plays the last track to its end under the modes and returns what the service went on to. */
    String afterLastTrack(RepeatMode repeatMode, ShuffleMode shuffleMode) {
        // Each call binds a new service but reuses the same playlist object, whose shuffle mode is
        // set anew each time.
        bind(AudioService.class);
        playlist.setShuffleMode(shuffleMode);
        service.setRepeatMode(repeatMode);
        play(1);
        // One second of looper time covers the track's full 1000 ms, so it completes and the next
        // step runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        return service.getState() + " " + playlist.getCurrentIndex();
    }

    @Test
    public void aFinishedTrackIsFollowedAsTheRepeatAndShuffleModesSay() {
        // With repeat off the service ends Stopped at index -1. Repeat all wraps to track 0, and
        // repeat one replays track 1. Shuffle with repeat off still goes on, here to track 0.
        assertEquals("Stopped -1", afterLastTrack(RepeatMode.OFF, ShuffleMode.SEQUENTIAL));
        assertEquals("Playing 0", afterLastTrack(RepeatMode.ALL_TRACKS, ShuffleMode.SEQUENTIAL));
        assertEquals("Playing 1", afterLastTrack(RepeatMode.ONE_TRACK, ShuffleMode.SEQUENTIAL));
        assertEquals("Playing 0", afterLastTrack(RepeatMode.OFF, ShuffleMode.SHUFFLE));
    }
}
