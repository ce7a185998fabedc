/*
 * Every state change goes through setPlaybackState, which drives SafeMediaPlayer, copies the state
 * onto the playlist and broadcasts STATE_CHANGED. A track is loaded by playItem. It resets the
 * player, announces the new track and title, asks for audio focus and prepares asynchronously, and
 * onPrepared then starts playback and shows the notification. Completion and the skip and rewind
 * actions let the playlist choose the next item with advance or previous, and playCurrentItem
 * loads it or stops. Prepare and IO errors end in playbackFailed. AudioFocus writes focusState
 * directly when focus is lost.
 */
package com.mivorio.dev260045.app472730;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays the playlist a station hands it, one item at a time through SafeMediaPlayer. Stations bind
 * it with the START action and send it the actions getPlayAction() ... getRewindAction() return;
 * it reports through broadcasts (category DEFAULT) and shows a notification while playing.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    /**
     * Extra and action names shared with the stations. Every broadcast goes out through
     * broadcast(), which limits it to this app's package.
     */
    static final String EXTRA_TRACK_INDEX = "com.mivorio.dev260045.app472730.extra.TRACK_INDEX";
    static final String EXTRA_PLAYER_TYPE = "com.mivorio.dev260045.app472730.extra.PLAYER_TYPE";
    static final String EXTRA_STATE = "com.mivorio.dev260045.app472730.extra.STATE";
    static final String EXTRA_SEEK_POSITION = "com.mivorio.dev260045.app472730.extra.SEEK_POSITION";
    static final String EXTRA_NOW_PLAYING_TEXT = "com.mivorio.dev260045.app472730.extra.NOW_PLAYING_TEXT";
    static final String EXTRA_ERROR_MESSAGE = "com.mivorio.dev260045.app472730.extra.ERROR_MESSAGE";
    static final String BROADCAST_STATE_CHANGED = "com.mivorio.dev260045.app472730.broadcast.STATE_CHANGED";
    static final String BROADCAST_POSITION_CHANGED = "com.mivorio.dev260045.app472730.broadcast.POSITION_CHANGED";
    static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.mivorio.dev260045.app472730.broadcast.NOW_PLAYING_TEXT_CHANGED";
    static final String BROADCAST_TRACK_CHANGED = "com.mivorio.dev260045.app472730.broadcast.TRACK_CHANGED";
    static final String BROADCAST_ERROR = "com.mivorio.dev260045.app472730.broadcast.ERROR";
    /**
     * A single id, so notify replaces the shown notification and cancel removes it. The channel is
     * created on API 26 and above in updateNotification.
     */
    private static final int NOTIFICATION_ID = 1;
    private static final String NOTIFICATION_CHANNEL = "playback";

    /**
     * Package-visible: AudioFocus sets focusState to NoFocus on a loss, and requestFocus sets it
     * to Focused when focus is granted.
     */
    SafeMediaPlayer player;
    AudioFocus audioFocus;
    FocusState focusState = FocusState.NoFocus;
    /**
     * Starts as Stopped and changes only in setPlaybackState, which also copies it onto the
     * playlist.
     */
    PlaybackState playbackState = PlaybackState.Stopped;
    private Playlist playlist;
    /** The item loaded in the player; null when there is none. */
    private AudioItem currentItem;
    /**
     * nowPlayingText is the loaded item's title, set in playItem. notificationText is built from
     * it in onPrepared.
     */
    private String nowPlayingText = "";
    private String notificationText = "";
    /** Set by the stations: when on, committing a playlist starts its current track if idle. */
    private boolean autoStart;
    /**
     * Read from the bind or PLAY intent, kept when the extra is absent, and sent with every
     * STATE_CHANGED broadcast.
     */
    private int playerType;

    @Override
    public void onCreate() {
        super.onCreate();
        // The listeners are set once here, and the player lives until onDestroy releases it.
        player = new SafeMediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        audioFocus = new AudioFocus(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // An intent without the extra keeps the previous value, which starts at 0.
        playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
        return new ServiceBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (getPlayAction().equals(action)) {
                playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
                startPlayback(intent);
            } else if (getPauseAction().equals(action)) {
                pausePlayback(true);
            } else if (getStopAction().equals(action)) {
                stopPlayback();
            } else if (getSkipAction().equals(action)) {
                skipTrack();
            } else if (getRewindAction().equals(action)) {
                rewindTrack();
            }
        }
        // Unknown actions and a null intent do nothing.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        player.release();
        super.onDestroy();
    }

    int getPlayMode() {
        return 0;
    }

    int getPauseMode() {
        return 0;
    }

    /**
     * onStartCommand matches incoming actions through these getters, so senders must use exactly
     * these strings.
     */
    public String getPlayAction() {
        return "com.mivorio.dev260045.app472730.audio.action.PLAY";
    }

    public String getPauseAction() {
        return "com.mivorio.dev260045.app472730.audio.action.PAUSE";
    }

    public String getStopAction() {
        return "com.mivorio.dev260045.app472730.audio.action.STOP";
    }

    public String getSkipAction() {
        return "com.mivorio.dev260045.app472730.audio.action.SKIP";
    }

    public String getRewindAction() {
        return "com.mivorio.dev260045.app472730.audio.action.REWIND";
    }

    /**
     * Only the reference is stored. Nothing plays until updatePlaylist or a PLAY action.
     */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    /** Commits the playlist handed with setPlaylist. */
    public void updatePlaylist() {
        // Only autoStart, a Stopped service and a playlist with a current item start playback. For
        // example, autoStart off, or the service Paused, leaves the player as it is.
        if (autoStart && playbackState == PlaybackState.Stopped && playlist != null
                && playlist.getCurrentItem() != null) {
            playItem(playlist.getCurrentItem());
        }
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    /**
     * Does nothing when no playlist is set.
     */
    public void setRepeatMode(RepeatMode repeatMode) {
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
    }

    /**
     * Without a playlist, the order is reported as SEQUENTIAL.
     */
    public ShuffleMode getPlayOrder() {
        return playlist != null ? playlist.getShuffleMode() : ShuffleMode.SEQUENTIAL;
    }

    public PlaybackState getState() {
        return playbackState;
    }

    public String getNowPlayingText() {
        return nowPlayingText;
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    public boolean hasTrack() {
        return currentItem != null;
    }

    /** The position in ms, or -1 when no track is loaded or playback is stopped. */
    public int getPosition() {
        // The player is asked only when a track is loaded and not stopped, because Stopped has
        // reset the player.
        return currentItem != null && playbackState != PlaybackState.Stopped ? player.getCurrentPosition() : -1;
    }

    public boolean isPlaying() {
        return playbackState == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return playbackState == PlaybackState.Paused;
    }

    public boolean isIdle() {
        return playbackState == PlaybackState.Stopped;
    }

    /** Playing from a remote URL rather than a local file. */
    public boolean isStreaming() {
        return player.isRemoteUrl();
    }

    /** Stops playback and forgets the current track. */
    public void clearPlayback() {
        // stopPlayback runs first, so its broadcasts go out while the old item is still set.
        // Afterwards hasTrack is false.
        stopPlayback();
        currentItem = null;
    }

    /**
     * Plays the playlist's track at TRACK_INDEX (its current track when absent, its first when
     * neither is valid). The track already loaded resumes when paused and goes on when playing.
     */
    void startPlayback(Intent intent) {
        if (playlist == null) {
            return;
        }
        // Example: with 3 items and current index 1, an intent without the extra gives 1 and keeps
        // it, while an extra of 7 is not a valid index and falls back to 0.
        int index = intent.getIntExtra(EXTRA_TRACK_INDEX, playlist.getCurrentIndex());
        playlist.setCurrentIndex(playlist.isValidIndex(index) ? index : 0);
        AudioItem item = playlist.getCurrentItem();
        if (item == null) {
            return;
        }
        // isSame compares URI, title and kind. A matching track that is Preparing or Playing is
        // left alone, and only a Paused one resumes.
        if (AudioItem.isSame(item, currentItem) && playbackState != PlaybackState.Stopped) {
            if (playbackState == PlaybackState.Paused) {
                // Focus is requested before setPlaybackState starts the player again.
                requestFocus();
                setPlaybackState(PlaybackState.Playing);
                updateNotification();
                onPlaybackResume();
            }
            return;
        }
        playItem(item);
    }

    /** Pauses when the player can; the notification goes when updateNotification is set. */
    void pausePlayback(boolean updateNotification) {
        // When the player refuses PAUSE, the state, notification and broadcasts stay untouched.
        if (player.isAllowed(PlayerCommand.PAUSE)) {
            setPlaybackState(PlaybackState.Paused);
            if (updateNotification) {
                updateNotification();
            }
            // Sent after the state becomes Paused, so getPosition still reads the player and the
            // stations can show where it stopped.
            onProgressChanged(nowPlayingText, getPosition());
            onPlaybackPause();
        }
    }

    void pauseIfPlaying() {
        if (playbackState == PlaybackState.Playing) {
            pausePlayback(true);
        }
    }

    void playIfPaused(Intent intent) {
        if (playbackState == PlaybackState.Paused) {
            startPlayback(intent);
        }
    }

    /** Plays the URL in the intent's data, outside the playlist. */
    void playUrl(Intent intent) {
        String url = intent.getDataString();
        if (url != null) {
            // The URL is also the title, so it becomes the now-playing text. The constructor turns
            // the nulls into empty strings and the kind into FILE. The playlist is not touched, so
            // skip or completion go on from its own current item.
            playItem(new AudioItem(url, url, null, null, null, null, null));
        }
    }

    void stopPlayback() {
        // Stopped resets the player and cancels the notification, and the position is reported as
        // 0.
        setPlaybackState(PlaybackState.Stopped);
        updateNotification();
        onProgressChanged(nowPlayingText, 0);
        onPlaybackStop();
    }

    /** The Next button: the playlist moves on by its shuffle mode. */
    void skipTrack() {
        if (playlist != null) {
            // Moves the playlist first, then plays whatever it now reports as current, or stops
            // when it reports none.
            playlist.advance(AdvanceReason.MANUAL);
            playCurrentItem();
        }
    }

    /** The Previous button. */
    void rewindTrack() {
        if (playlist != null) {
            playlist.previous();
            playCurrentItem();
        }
    }

    /**
     * Callers check that playlist is non-null before calling this.
     */
    private void playCurrentItem() {
        AudioItem item = playlist.getCurrentItem();
        if (item != null) {
            playItem(item);
        } else {
            stopPlayback();
        }
    }

    private void playItem(AudioItem item) {
        // currentItem is set first, so listeners reacting to TRACK_CHANGED see the new item. reset
        // clears the previous data source so a new one can be set.
        currentItem = item;
        player.reset();
        setPlaybackState(PlaybackState.Preparing);
        broadcast(new Intent(BROADCAST_TRACK_CHANGED));
        // Set before any failure can occur, so playbackFailed reports this item's title.
        nowPlayingText = item.getTitle();
        onTitleChanged(nowPlayingText);
        requestFocus();
        try {
            if (item.isAsset()) {
                // as the stations' track-info dialog opens it: under the playlist's folder, if any
                String folder = playlist.getFolder();
                // Example: folder "music" and URI "a.mp3" open "music/a.mp3". A null or empty
                // folder opens "a.mp3".
                AssetFileDescriptor asset = getAssets().openFd(folder == null || folder.length() == 0
                        ? item.getUri() : folder + "/" + item.getUri());
                player.setDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
                // The descriptor is closed once the player has been given its offset and length.
                asset.close();
            } else {
                player.setDataSource(item.getUri());
            }
            // Returns at once. onPrepared or onError follows later.
            player.prepareAsync();
        } catch (IOException e) {
            // An IOException from openFd or setDataSource ends playback here, with no prepare
            // started.
            playbackFailed();
        }
    }

    private void playbackFailed() {
        // Resets the player, removes the notification and reports the failed title in the ERROR
        // broadcast.
        setPlaybackState(PlaybackState.Stopped);
        updateNotification();
        broadcast(new Intent(BROADCAST_ERROR).putExtra(EXTRA_ERROR_MESSAGE,
                getString(R.string.audio_error_playing, nowPlayingText)));
    }

    void requestFocus() {
        // focusState becomes Focused only when the request is granted. A refusal leaves it
        // unchanged, and playback goes on either way.
        if (audioFocus != null && audioFocus.requestFocus(AudioManager.STREAM_MUSIC)) {
            focusState = FocusState.Focused;
        }
    }

    /**
     * Moves the player to the state (Playing starts it, Paused pauses it, Stopped resets it) and
     * broadcasts STATE_CHANGED.
     */
    void setPlaybackState(PlaybackState state) {
        // Preparing, and a command the player refuses, leave the player as it is, while the new
        // state is still recorded and broadcast below.
        if (state == PlaybackState.Playing && player.isAllowed(PlayerCommand.START)) {
            player.start();
        } else if (state == PlaybackState.Paused && player.isAllowed(PlayerCommand.PAUSE)) {
            player.pause();
        } else if (state == PlaybackState.Stopped) {
            player.reset();
        }
        // The playlist keeps its own copy of the state, which is updated here.
        playbackState = state;
        if (playlist != null) {
            playlist.setPlaybackState(state);
        }
        broadcast(new Intent(BROADCAST_STATE_CHANGED).putExtra(EXTRA_STATE, state.name())
                .putExtra(EXTRA_PLAYER_TYPE, playerType));
    }

    void setNotificationText(String text) {
        notificationText = text;
    }

    /** Shows the notification while playing and removes it otherwise. */
    void updateNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Any state other than Playing removes the notification.
        if (playbackState != PlaybackState.Playing) {
            manager.cancel(NOTIFICATION_ID);
            return;
        }
        Notification.Builder builder;
        // From API 26 a notification needs a channel, so the channel is created here before the
        // builder is made with its id.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, NOTIFICATION_CHANNEL);
        } else {
            builder = new Notification.Builder(this);
        }
        // Ongoing, so the user cannot swipe it away while playback continues.
        builder.setSmallIcon(getApplicationInfo().icon).setContentTitle(getString(R.string.app_name))
                .setContentText(notificationText).setOngoing(true);
        manager.notify(NOTIFICATION_ID, builder.getNotification());
    }

    /**
     * Empty hooks, called after the matching state change has been applied and broadcast.
     */
    protected void onPlaybackStart() {
    }

    protected void onPlaybackPause() {
    }

    protected void onPlaybackResume() {
    }

    protected void onPlaybackStop() {
    }

    /**
     * Sends the title as the now-playing text.
     */
    protected void onTitleChanged(String title) {
        broadcast(new Intent(BROADCAST_NOW_PLAYING_TEXT_CHANGED).putExtra(EXTRA_NOW_PLAYING_TEXT, title));
    }

    protected void onProgressChanged(String title, long position) {
        // Only the position is sent, narrowed to an int. The title argument is not put in the
        // broadcast.
        broadcast(new Intent(BROADCAST_POSITION_CHANGED).putExtra(EXTRA_SEEK_POSITION, (int) position));
    }

    private void broadcast(Intent intent) {
        // The DEFAULT category is added, and the package restriction keeps the broadcast inside
        // this app.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Asynchronous preparation has finished: starting here moves the player from prepared to
        // playing, and the notification reads "title (playing)".
        setPlaybackState(PlaybackState.Playing);
        setNotificationText(getNowPlayingText() + " (" + getString(R.string.audio_notification_playing) + ")");
        updateNotification();
        onPlaybackStart();
    }

    /** What follows a finished track is the playlist's to say, by its repeat and shuffle modes. */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // COMPLETED lets the playlist apply its repeat mode. If it then has no current item,
        // playCurrentItem stops playback.
        if (playlist != null) {
            playlist.advance(AdvanceReason.COMPLETED);
            playCurrentItem();
        } else {
            stopPlayback();
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion.
        playbackFailed();
        return true;
    }
}
