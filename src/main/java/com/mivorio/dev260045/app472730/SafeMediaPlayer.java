/*
 * Wraps android.media.MediaPlayer and tracks its lifecycle state itself, so a call made in the
 * wrong state is refused before it reaches the native player. Each public command first records
 * itself through setCommand, then asks PlayerCommand whether it is allowed in the current state.
 * If it is not, a command throws IllegalStateException and a query returns a default. The
 * forwarder classes hold this object and update its state on prepared, completion and error before
 * calling the caller's listeners. For remote streams it also keeps a wall-clock estimate of the
 * position, used while the native player still reports 0.
 */
package com.mivorio.dev260045.app472730;

import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.IOException;

public final class SafeMediaPlayer {
    /**
     * Holds the path or URL given to setDataSource(String); it is empty for file-descriptor
     * sources and after recreatePlayer.
     */
    String dataSource = "";

    private MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener;
    private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener;
    private StateListener stateListener;
    private CommandListener commandListener;
    PlayerHandle handle;
    /**
     * Set when a busy path source starts with http:, https: or rtsp:; getCurrentPosition clears it
     * once the native player reports a nonzero position.
     */
    boolean streaming;
    /**
     * Milliseconds of estimated position built up before the current run: seekTo sets it, and
     * pause adds the elapsed run time to it.
     */
    long positionOffset;
    /**
     * The relays are created once and attached to every MediaPlayer this object creates, so the
     * state keeps being tracked after recreatePlayer.
     */
    private MediaPlayer.OnPreparedListener preparedRelay = new PreparedForwarder(this);
    private MediaPlayer.OnCompletionListener completionRelay = new CompletionForwarder(this);
    private MediaPlayer.OnErrorListener errorRelay = new ErrorForwarder(this);
    /**
     * Wall-clock milliseconds at which the current streamed run began, or 0 when no run is being
     * timed.
     */
    long playStartTime;
    /**
     * Caller listeners; each forwarder calls its listener only after it has updated the state.
     */
    MediaPlayer.OnPreparedListener preparedListener;
    MediaPlayer.OnCompletionListener completionListener;
    MediaPlayer.OnSeekCompleteListener seekCompleteListener;
    MediaPlayer.OnErrorListener errorListener;
    MediaPlayer.OnInfoListener infoListener;
    MediaPlayer player = new MediaPlayer();
    DataSourceType sourceType = DataSourceType.NONE;
    /**
     * Volatile, so a read from any thread sees the latest state without locking.
     */
    volatile PlayerState state = PlayerState.IDLE;
    volatile PlayerCommand command = PlayerCommand.NONE;

    /**
     * The three relays must be registered here, or PREPARED, PLAYBACK_COMPLETED and ERROR would
     * never be recorded for the first player.
     */
    SafeMediaPlayer() {
        this.player.setOnPreparedListener(this.preparedRelay);
        this.player.setOnCompletionListener(this.completionRelay);
        this.player.setOnErrorListener(this.errorRelay);
    }

    private boolean isPreparing() {
        return this.state == PlayerState.PREPARING;
    }

    /**
     * Discards the current native player and starts over in IDLE with a fresh one, clearing the
     * source, the last command and the position estimate. The old player is released on a new
     * thread while preparing and inline otherwise; a null player after release() is simply
     * replaced. Listeners do not carry over to a new MediaPlayer, so the relays and any stored
     * listeners are attached again.
     */
    public final void recreatePlayer() {
        if (isPreparing()) {
            new Thread(new PlayerReleaser(this.player)).start();
        } else if (this.player != null) {
            this.player.release();
        }
        this.player = new MediaPlayer();
        setState(PlayerState.IDLE);
        this.command = PlayerCommand.NONE;
        if (this.commandListener != null) {
            CommandListener commandListener = this.commandListener;
            PlayerCommand playerCommand = PlayerCommand.NONE;
        }
        this.sourceType = DataSourceType.NONE;
        this.dataSource = "";
        this.positionOffset = 0;
        this.playStartTime = 0;
        this.player.setOnPreparedListener(this.preparedRelay);
        this.player.setOnCompletionListener(this.completionRelay);
        this.player.setOnErrorListener(this.errorRelay);
        if (this.bufferingUpdateListener != null) {
            this.player.setOnBufferingUpdateListener(this.bufferingUpdateListener);
        }
        if (this.infoListener != null) {
            this.player.setOnInfoListener(this.infoListener);
        }
        if (this.seekCompleteListener != null) {
            this.player.setOnSeekCompleteListener(this.seekCompleteListener);
        }
        if (this.videoSizeChangedListener != null) {
            this.player.setOnVideoSizeChangedListener(this.videoSizeChangedListener);
        }
    }

    /**
     * The guarded setters share one pattern: record the command, check it against the state, then
     * call the native player or throw IllegalStateException without touching it.
     */
    public final void setVolume(float leftVolume, float rightVolume) {
        setCommand(PlayerCommand.SET_VOLUME);
        if (isAllowed(PlayerCommand.SET_VOLUME)) {
            this.player.setVolume(leftVolume, rightVolume);
            return;
        }
        throw new IllegalStateException();
    }

    /**
     * For streams, the seek target becomes the new base of the estimate, and the clock restarts
     * only when STARTED. Example: seekTo(30000) while started sets positionOffset to 30000 and
     * playStartTime to now; 5 s later getCurrentPosition estimates 35000 if the native player
     * still reports 0.
     */
    public final void seekTo(int msec) {
        setCommand(PlayerCommand.SEEK_TO);
        if (isAllowed(PlayerCommand.SEEK_TO)) {
            this.player.seekTo(msec);
            if (this.streaming) {
                this.positionOffset = (long) msec;
                this.playStartTime = this.state == PlayerState.STARTED ? System.currentTimeMillis() : 0;
                return;
            }
            return;
        }
        throw new IllegalStateException();
    }

    /**
     * Only a command whose isTracked() is true replaces the stored command; any other leaves the
     * previous value in place.
     */
    final void setCommand(PlayerCommand command) {
        if (command.isTracked()) {
            this.command = command;
        }
        if (this.commandListener != null) {
            CommandListener commandListener = this.commandListener;
        }
    }

    /**
     * Repeating the current state changes nothing; a new state is stored.
     */
    final void setState(PlayerState newState) {
        if (newState != this.state) {
            if (this.stateListener != null) {
                StateListener stateListener = this.stateListener;
            }
            this.state = newState;
        }
    }

    /**
     * Accepted only in IDLE; in any other state it throws IllegalStateException. If the native
     * call fails, the state becomes ERROR and the same exception is rethrown.
     */
    public final void setDataSource(String path) throws IOException {
        setCommand(PlayerCommand.SET_DATA_SOURCE);
        if (this.state == PlayerState.IDLE) {
            try {
                this.player.setDataSource(path);
                this.sourceType = DataSourceType.PATH_OR_URL;
                this.dataSource = path;
                // INITIALIZED must be set before streaming is computed, because isRemoteUrl
                // returns false unless isBusy is true, and INITIALIZED counts as busy.
                setState(PlayerState.INITIALIZED);
                this.streaming = isRemoteUrl();
                return;
            } catch (IllegalArgumentException iae) {
                setState(PlayerState.ERROR);
                throw iae;
            } catch (IllegalStateException ise) {
                setState(PlayerState.ERROR);
                throw ise;
            } catch (IOException ioe) {
                setState(PlayerState.ERROR);
                throw ioe;
            }
        }
        throw new IllegalStateException();
    }

    /** An asset's span of the APK: set as setDataSource(String) sets a path, never streaming. */
    public final void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
        setCommand(PlayerCommand.SET_DATA_SOURCE);
        if (this.state == PlayerState.IDLE) {
            try {
                this.player.setDataSource(fd, offset, length);
                this.sourceType = DataSourceType.FILE_DESCRIPTOR;
                this.dataSource = "";
                setState(PlayerState.INITIALIZED);
                // With no URL there is nothing to estimate, so positions always come from the
                // native player.
                this.streaming = false;
                return;
            } catch (IllegalArgumentException | IllegalStateException | IOException e) {
                setState(PlayerState.ERROR);
                throw e;
            }
        }
        throw new IllegalStateException();
    }

    /**
     * The state becomes PREPARING before the native call, so a release or recreatePlayer issued
     * before onPrepared knows preparation is under way. PreparedForwarder later moves the state to
     * PREPARED, and ErrorForwarder moves it to ERROR.
     */
    public final void prepareAsync() {
        setCommand(PlayerCommand.PREPARE_ASYNC);
        if (isAllowed(PlayerCommand.PREPARE_ASYNC)) {
            setState(PlayerState.PREPARING);
            this.player.prepareAsync();
            return;
        }
        throw new IllegalStateException();
    }

    /**
     * For streams, the start time is stamped here so getCurrentPosition can add the elapsed wall
     * time to positionOffset.
     */
    public final void start() {
        setCommand(PlayerCommand.START);
        if (isAllowed(PlayerCommand.START)) {
            this.player.start();
            if (this.streaming) {
                this.playStartTime = System.currentTimeMillis();
            }
            setState(PlayerState.STARTED);
            return;
        }
        throw new IllegalStateException();
    }

    public final void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        this.preparedListener = listener;
    }

    public final void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        this.completionListener = listener;
    }

    public final void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        this.errorListener = listener;
    }

    public final void setLooping(boolean looping) {
        setCommand(PlayerCommand.SET_LOOPING);
        if (isAllowed(PlayerCommand.SET_LOOPING)) {
            this.player.setLooping(looping);
            return;
        }
        throw new IllegalStateException();
    }

    /**
     * True in INITIALIZED, PREPARING, PREPARED, PAUSED or PLAYBACK_COMPLETED, or when isPlaying()
     * is true; STARTED counts only through isPlaying. Because isPlaying runs first, every call
     * also goes through setCommand with IS_PLAYING.
     */
    public final boolean isBusy() {
        return isPlaying() || isPaused() || this.state == PlayerState.INITIALIZED || this.state == PlayerState.PREPARING || this.state == PlayerState.PREPARED || this.state == PlayerState.PLAYBACK_COMPLETED;
    }

    public final boolean isAllowed(PlayerCommand command) {
        return command.isAllowedIn(this.state);
    }

    /**
     * True only for a path or URL source in a busy state whose text begins with http:, https: or
     * rtsp: in any case; it uses the same prefix test as NetworkUtils.resolveUrl.
     */
    public final boolean isRemoteUrl() {
        if (!isBusy() || this.sourceType != DataSourceType.PATH_OR_URL) {
            return false;
        }
        String url = this.dataSource;
        return url != null && ((url.length() > 4 && "http:".equalsIgnoreCase(url.substring(0, 5))) || ((url.length() > 5 && "https:".equalsIgnoreCase(url.substring(0, 6))) || (url.length() > 4 && "rtsp:".equalsIgnoreCase(url.substring(0, 5)))));
    }

    /**
     * Returns false instead of throwing when the state does not allow the native player to be
     * asked.
     */
    public final boolean isPlaying() {
        setCommand(PlayerCommand.IS_PLAYING);
        if (isAllowed(PlayerCommand.IS_PLAYING)) {
            return this.player.isPlaying();
        }
        return false;
    }

    public final boolean isPaused() {
        return this.state == PlayerState.PAUSED;
    }

    /**
     * For a stream with a timed run, the elapsed time is folded into positionOffset. Example: an
     * offset of 10000 and a run started 4000 ms ago give an offset of 14000 and a playStartTime of
     * 0, so the estimate stays fixed while paused.
     */
    public final void pause() {
        setCommand(PlayerCommand.PAUSE);
        if (isAllowed(PlayerCommand.PAUSE)) {
            this.player.pause();
            if (this.streaming && this.playStartTime > 0) {
                this.positionOffset = (System.currentTimeMillis() - this.playStartTime) + this.positionOffset;
                this.playStartTime = 0;
            }
            setState(PlayerState.PAUSED);
            return;
        }
        throw new IllegalStateException();
    }

    /**
     * Runs without a state check and always ends in IDLE. The streaming flag is kept, as are the
     * source type and the data source string, unlike in recreatePlayer.
     */
    public final void reset() {
        setCommand(PlayerCommand.RESET);
        this.player.reset();
        if (this.streaming) {
            this.playStartTime = 0;
            this.positionOffset = 0;
        }
        setState(PlayerState.IDLE);
    }

    /**
     * The PREPARING check is taken before the state becomes RELEASING; afterwards it would always
     * read false. After the native player is released its reference is nulled, so a new native
     * player exists only once recreatePlayer has run.
     */
    public final synchronized void release() {
        boolean preparing = isPreparing();
        setCommand(PlayerCommand.RELEASE);
        setState(PlayerState.RELEASING);
        if (preparing) {
            new Thread(new PlayerReleaser(this.player)).start();
        } else {
            this.player.release();
        }
        setState(PlayerState.RELEASED);
        this.player = null;
    }

    /**
     * Returns 0 when the state forbids the query. For a stream, a native 0 is replaced by the
     * estimate, and the first nonzero native value ends estimation for good by clearing the
     * offsets and the streaming flag. Example: an offset of 30000, a run started 2000 ms ago and a
     * native 0 give 32000; the long estimate is cast down to int.
     */
    public final int getCurrentPosition() {
        int result = 0;
        setCommand(PlayerCommand.GET_CURRENT_POSITION);
        if (isAllowed(PlayerCommand.GET_CURRENT_POSITION)) {
            if (this.streaming) {
                result = this.player.getCurrentPosition();
                // While the stream reports 0, estimate the position from the wall clock
                if (result == 0) {
                    if (this.positionOffset > 0 || this.playStartTime > 0) {
                        result = (int) (this.playStartTime > 0 ? this.positionOffset + (System.currentTimeMillis() - this.playStartTime) : this.positionOffset);
                    }
                } else {
                    this.positionOffset = 0;
                    this.playStartTime = 0;
                    this.streaming = false;
                }
            } else {
                result = this.player.getCurrentPosition();
            }
        }
        return result;
    }
}
