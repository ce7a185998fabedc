/*
 * Runs playlist load, expand and save jobs one intent at a time on the IntentService worker
 * thread, and keeps the active playlist in a static field shared across instances and read by the
 * static accessors. setStatus writes each step to a private preferences file, so other components
 * can poll progress with readStatus and the is… helpers. Jobs end with a broadcast naming the
 * outcome, and a load that the store marks failed is reported as ERROR_LOADING. A CANCEL intent is
 * acted on in onStartCommand on the main thread: it sets a flag, cancels the store or expander in
 * use and stops the service, and onDestroy cancels the same tasks.
 */
package com.mivorio.dev260045.app472730;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio103636_PlaylistManager extends IntentService {

    /**
     * Static, so the playlist produced by LOAD or EXPAND in one service instance is the one a
     * later EXPAND or SAVE uses, even in a new instance, for as long as the process lives.
     */
    private static Playlist currentPlaylist = null;
    /**
     * The load or save task in use. It is volatile because the main thread cancels it in
     * onStartCommand and onDestroy while the worker thread replaces it in onHandleIntent.
     */
    private volatile PlaylistStore store = null;
    /**
     * Assigned only by EXPAND and kept afterwards, so a later LOAD in this instance also checks
     * whether it was cancelled.
     */
    private volatile PlaylistExpander expander = null;
    /**
     * Mirrors the last value passed to setStatus. The ERROR and NOT_LOADED broadcasts send its
     * name, so each path sets it before broadcasting.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by CANCEL and never reset in this class, so once it is set, later LOAD and EXPAND jobs
     * in this instance report cancellation after passing their input checks.
     */
    private volatile boolean cancelled = false;

    public Radio103636_PlaylistManager() {
        // The name is given to the IntentService worker thread.
        super("Radio103636_PlaylistManager");
    }

    /**
     * These checks use the status stored in preferences, not the instance field, so they answer
     * correctly from any component with a context, whether or not the service is running.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Gives UNKNOWN when the STATUS key is absent. A stored name is converted with valueOf, which
     * throws IllegalArgumentException if it matches no constant.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences statusPrefs = contextWrapper.getSharedPreferences(
                "com.mivorio.dev260045.app472730.Radio103636.PlaylistManager", MODE_PRIVATE
        );
        if (statusPrefs != null && statusPrefs.contains("STATUS")) {
            status = PlaylistStatus.valueOf(statusPrefs.getString(
                    "STATUS", PlaylistStatus.UNKNOWN.name()
            ));
        }
        return status;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Returns a playlist only for a load that is neither failed nor cancelled and whose timestamp
     * lies within maxLoadAge of the start time. Otherwise it returns null, with the status set to
     * STALE, NOT_FOUND or ERROR_LOADING, or left unchanged for a cancel.
     */
    private Playlist loadPlaylist(String filename, long maxLoadAge) {
        Playlist playlist = null;

        store = new PlaylistStore();
        if (store == null) return playlist;

        try {
            // Read before the load starts, so the time the load takes does not count toward the
            // age.
            long now = System.currentTimeMillis();
            store.load(this, filename);
            // If the load reports cancelled without throwing, no status is set here and the caller
            // reports the cancellation. A failed load without a cancel is reported as ERROR_LOADING.
            if (store.isFailed() && !store.isCancelled()) {
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
            else if (!store.isCancelled() && !store.isFailed()) {
                long loadAge = now - store.timestamp;
                // A maxLoadAge of zero or below disables the check. With a limit of 3600000 ms, a
                // file stamped two hours ago gives loadAge 7200000, which is over the limit, so it
                // is STALE. A timestamp in the future makes loadAge negative and is STALE as well.
                if (maxLoadAge > 0 && (loadAge < 0 || loadAge > maxLoadAge)) {
                    setStatus(PlaylistStatus.STALE);
                }
                else {
                    playlist = store.readPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                }
            }
        }
        catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
        }
        catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    /**
     * A null playlist, or a null or empty filename, gives ERROR_SAVING and an ERROR broadcast
     * without creating a store. A completed save sets SAVED and sends PLAYLIST_SAVED with the
     * filename, and an IOException sets ERROR_SAVING with an ERROR broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendErrorBroadcast(filename, null);
            return;
        }

        // SAVING must be set before the store exists, because onDestroy checks it to avoid marking
        // a save in progress as cancelled.
        setStatus(PlaylistStatus.SAVING);
        store = new PlaylistStore(playlist);
        if (store == null) {
            return;
        }

        try {
            store.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("com.mivorio.dev260045.app472730.Radio103636.PlaylistManager.broadcast.PLAYLIST_SAVED");
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastIntent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", filename);
            sendBroadcast(broadcastIntent);
        }
        catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendErrorBroadcast(filename, null);
        }
    }

    /**
     * The field is updated before the preferences are written. commit writes synchronously, so a
     * readStatus call made right after returns this value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences statusPrefs = getSharedPreferences(
                "com.mivorio.dev260045.app472730.Radio103636.PlaylistManager", MODE_PRIVATE
        );
        if (statusPrefs == null) return;
        SharedPreferences.Editor editor = statusPrefs.edit();
        if (editor == null) return;
        editor.putString("STATUS", status.name());
        editor.commit();
    }

    /**
     * The ERROR broadcast always carries the current status name. The filename and playlist id are
     * attached only when non-null, so receivers must allow either to be absent.
     */
    private void sendErrorBroadcast(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev260045.app472730.Radio103636.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            broadcastIntent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(broadcastIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Runs on the main thread and may overlap a job still running on the worker. A pending or
     * running store is cancelled unless the status is SAVING, so an active save completes. A
     * pending or running expander is always cancelled.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING && store != null &&
             (store.isPending() || store.isRunning()) ) {
            store.state = TaskState.CANCELLED;
        }
        if (expander != null &&
                (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Playlist playlist;
        String action;
        String filename;
        long maxAge;

        if (intent != null) {
            // Decide what to do based on the action received
            action = intent.getAction();
            // LOAD takes the filename and a maximum age defaulting to 86400000 ms, one day, and
            // finishes with a single broadcast: ERROR, PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
            if ("com.mivorio.dev260045.app472730.Radio103636.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                filename = intent.getStringExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME");
                maxAge = intent.getLongExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendErrorBroadcast(filename, null);
                }
                else {
                    playlist = loadPlaylist(filename, maxAge);
                    // Cancellation is checked first and overrides a playlist that loaded, because
                    // a CANCEL can set the flag on the main thread while loadPlaylist is running.
                    if (cancelled || (store != null && store.isCancelled()) ||
                            (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        sendErrorBroadcast(filename, null);
                    }
                    else if (playlist != null) {
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.mivorio.dev260045.app472730.Radio103636.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared playlist is replaced before broadcasting, so a receiver
                            // that calls getCurrentPlaylist gets the new one.
                            setCurrentPlaylist(playlist);
                            broadcastIntent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcastIntent);
                        }
                    }
                    else {
                        // Reached when nothing loaded and nothing was cancelled. The STATUS extra
                        // gives the reason loadPlaylist recorded, such as STALE, NOT_FOUND or
                        // ERROR_LOADING.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.mivorio.dev260045.app472730.Radio103636.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.STATUS", status.name());
                        broadcastIntent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcastIntent);
                    }
                }
            }
            else if ("com.mivorio.dev260045.app472730.Radio103636.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist unexpandedPlaylist = getCurrentPlaylist();
                if (unexpandedPlaylist != null) {
                    String unexpandedPlaylistId = unexpandedPlaylist.getId();
                    // A missing extra leaves the resource id at 0, and getStringArray throws
                    // Resources.NotFoundException for an id that names no string array.
                    int filesResId = intent.getIntExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String saveToFilename = intent.getStringExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME");
                    // Only an empty filename turns the save off. If FILENAME is missing but
                    // SAVE_AFTER_EXPANDING is true, the flag stays true, and savePlaylist later
                    // fails with ERROR_SAVING on the null name.
                    boolean saveAfterExpanding = "".equals(saveToFilename) ? false :
                            intent.getBooleanExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    // A cancel received before this job began is broadcast immediately with the
                    // playlist id. The CANCELLED_EXPANDING status it sets stops the checks after
                    // the build from reporting it a second time.
                    if (cancelled) {
                        playlist = null;
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast((String)null, unexpandedPlaylist.getId());
                    }
                    else if (unexpandedPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            expander = new PlaylistExpander(unexpandedPlaylist.getId(), unexpandedPlaylist.getName());
                            if (expander != null) {
                                String[] fileNames = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypeDescriptions = resources.getStringArray(trackTypesResId);
                                // Builds a playlist with the current one's id, name, tracks and
                                // shuffle, repeat and load modes, then appends tracks built from
                                // the four resource arrays. The shared playlist stays unchanged
                                // until success is confirmed below.
                                playlist = expander.setTracks(unexpandedPlaylist.getTracks())
                                        .setShuffleMode(unexpandedPlaylist.getShuffleMode())
                                        .setRepeatMode(unexpandedPlaylist.getRepeatMode())
                                        .setLoadMode(unexpandedPlaylist.getLoadMode())
                                        .addTracks(fileNames, titles, descriptions, trackTypeDescriptions)
                                        .build();
                            }
                            else {
                                playlist = null;
                            }
                        }
                        else {
                            playlist = null;
                        }
                    }
                    else {
                        playlist = null;
                    }
                    // The outcome is chosen in this order: an early cancel, an expander cancelled
                    // during the build, a null playlist, then success. Only the first that applies
                    // is reported.
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // Already reported before expanding started.
                    }
                    else if ((expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast((String)null, unexpandedPlaylistId);
                    }
                    else if (playlist == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        sendErrorBroadcast((String) null, unexpandedPlaylistId);
                    }
                    else {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.mivorio.dev260045.app472730.Radio103636.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared playlist is replaced before PLAYLIST_EXPANDED is sent,
                            // and any requested save happens afterwards, so the broadcast can
                            // arrive before the file is written.
                            setCurrentPlaylist(playlist);
                            broadcastIntent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, saveToFilename);
                        }
                    }
                }
                else {
                    // With no current playlist to expand, the ERROR broadcast is sent without a
                    // filename or playlist id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast((String)null, (String)null);
                }
            }
            else if ("com.mivorio.dev260045.app472730.Radio103636.PlaylistManager.action.SAVE".equals(action)) {
                // SAVE writes the current shared playlist. If there is none, savePlaylist reports
                // ERROR_SAVING and sends an ERROR broadcast.
                setStatus(PlaylistStatus.SAVING);
                filename = intent.getStringExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME");
                savePlaylist(getCurrentPlaylist(), filename);
            }
            else if ("com.mivorio.dev260045.app472730.Radio103636.PlaylistManager.action.CANCEL".equals(action)) {
                // do nothing
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action;
        if (intent != null) {
            action = intent.getAction();
            if ("com.mivorio.dev260045.app472730.Radio103636.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (store != null) {
                    // The store is cancelled by writing its state directly. stopSelf then asks the
                    // system to stop the service, which leads to onDestroy.
                    store.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
