/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread.
 * Results pass through the static currentPlaylist, and progress is reported two ways: as a status
 * persisted to SharedPreferences and as broadcasts. LOAD reads a stored file through PlaylistStore
 * and rejects it as stale past an age limit. EXPAND builds a new playlist from currentPlaylist
 * plus tracks from four string-array resources, using PlaylistExpander, and can save it
 * afterwards. SAVE writes currentPlaylist to a file. CANCEL is handled in onStartCommand on the
 * main thread, which sets volatile state that the worker thread checks after each long step.
 */
package com.mivorio.dev260045.app472730;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for loading, expanding and saving playlists
 * in a background thread.
 */
public class Radio171488_PlaylistManager extends IntentService {

    /**
     * Static, so the playlist outlives a single service instance and can be read through
     * getCurrentPlaylist; it is replaced only after a successful load or expand.
     */
    private static Playlist currentPlaylist;

    /**
     * These fields are written by onStartCommand and onDestroy on the main thread and read by
     * onHandleIntent on the worker thread, which is why they are volatile.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the last value given to setStatus, read when building the STATUS extra of
     * broadcasts.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile PlaylistStore playlistStore;
    private volatile PlaylistExpander expander;

    public Radio171488_PlaylistManager()
    {
        super("Radio171488_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * load the playlist file synchronously and return an instance
     * of the loaded playlist.
     */
    private Playlist loadPlaylist(
            String filename,
            long ageLimit
    )
    {
        // Stays null when the load is cancelled or failed, the file is stale or missing, or an
        // IOException occurs.
        Playlist result = null;

        // Kept in the field so a CANCEL or onDestroy arriving during the load can mark this store
        // cancelled.
        playlistStore = new PlaylistStore();

        if (playlistStore != null)
        {
            try
            {
                // The time is captured before the file is read, so the playlist's age is measured
                // from when the request started.
                long currentTimeMillis = System.currentTimeMillis();

                playlistStore.load(this, filename);

                // Status is left unchanged here, so the caller's LOADING remains; the caller then
                // decides whether this counts as cancelled or not loaded.
                if (playlistStore.isCancelled() || playlistStore.isFailed()) {
                    return result;
                }

                long playlistAgeMillis = currentTimeMillis - playlistStore.timestamp;
                // An ageLimit of zero or less turns the check off, and a negative age (timestamp
                // in the future) counts as stale. Example: ageLimit 86400000 with a timestamp 25
                // hours old gives an age of 90000000, which is larger, so the status is STALE and
                // nothing is read.
                if (ageLimit > 0 && (playlistAgeMillis < 0 || playlistAgeMillis > ageLimit))
                {
                    // stale
                    setStatus( PlaylistStatus.STALE);
                }
                else
                {
                    result = playlistStore.readPlaylist(this);
                    setStatus( PlaylistStatus.FRESH);
                }
            }
            catch( FileNotFoundException e )
            {
                // no saved playlist
                setStatus( PlaylistStatus.NOT_FOUND);
            }
            catch( IOException e )
            {
                e.printStackTrace();
                setStatus( PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }
    /**
     * Reads the status persisted by setStatus, so any component with a context can see it, even
     * across service instances; returns UNKNOWN if nothing was written. valueOf throws
     * IllegalArgumentException if the stored text is not a constant name.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        // Mode 0 is MODE_PRIVATE; the file name must match the one setStatus writes to.
        SharedPreferences sharedPreferences
                = context.getSharedPreferences("com.mivorio.dev260045.app472730.Radio171488.PlaylistManager", 0);

        if (sharedPreferences != null && sharedPreferences.contains("STATUS")) {
            String statusValue = sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            result = PlaylistStatus.valueOf(statusValue);
        }

        return result;
    }

    static void setCurrentPlaylist(Playlist value) {
        currentPlaylist = value;
    }

    private void savePlaylist(
            Playlist playlist,
            String filename
    )
    {
        // A null playlist or a null or empty filename goes straight to the ERROR_SAVING path
        // below.
        if (playlist != null && filename != null && !"".equals(filename))
        {
            setStatus( PlaylistStatus.SAVING);

            playlistStore = new PlaylistStore(playlist);

            if (playlistStore == null)
            {
                return;
            }

            try
            {
                playlistStore.save(this, filename);

                setStatus( PlaylistStatus.SAVED);

                Intent broadcast = new Intent();
                broadcast.setAction("com.mivorio.dev260045.app472730.Radio171488.PlaylistManager.broadcast.PLAYLIST_SAVED");
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                broadcast.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(broadcast);

                // Returning here keeps a successful save off the error path.
                return;
            }
            catch( IOException e )
            {
                e.printStackTrace();
            }
        }

        // Reached for invalid arguments and for an IOException during save.
        setStatus( PlaylistStatus.ERROR_SAVING);

        broadcastError( filename, null);
    }

    /**
     * Updates both the field and the preference; commit writes synchronously on the calling
     * thread, so a readStatus right afterwards sees the new value.
     */
    private void setStatus(PlaylistStatus value) {
        status = value;

        SharedPreferences sharedPreferences
                = getSharedPreferences("com.mivorio.dev260045.app472730.Radio171488.PlaylistManager", 0);

        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * The STATUS extra lets receivers tell apart the kinds of failure; the filename and playlist
     * id extras are added only when non-null.
     */
    private void broadcastError(String filename, String currentPlaylistId) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.mivorio.dev260045.app472730.Radio171488.PlaylistManager.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            broadcast.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", filename);
        }
        if (currentPlaylistId != null) {
            broadcast.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.PLAYLIST_ID", currentPlaylistId);
        }
        sendBroadcast(broadcast);
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING is also counted as loading here, and as saving in isSaving.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = Radio171488_PlaylistManager.readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = Radio171488_PlaylistManager.readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // onDestroy leaves a store that is saving alone; an explicit CANCEL in onStartCommand
        // marks the store cancelled even then.
        if (status != PlaylistStatus.SAVING
                && playlistStore != null
                && (playlistStore.isPending() || playlistStore.isRunning()))
        {
            playlistStore.state = TaskState.CANCELLED;
        }

        if (expander != null && (expander.isPending() || expander.isRunning()))
        {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev260045.app472730.Radio171488.PlaylistManager.action.LOAD".equals(action)) {
                setStatus( PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME");
                // The default age limit of 86400000 ms is 24 hours.
                long ageLimit = intent.getLongExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

                if (filename != null && !"".equals(filename))
                {
                    Playlist playlist = loadPlaylist(filename, ageLimit);

                    // A CANCEL can arrive while the load runs, so the service flag, the store and
                    // the expander are all checked before any result is reported.
                    if (cancelled
                            || (playlistStore != null && playlistStore.isCancelled())
                            || (expander != null && expander.isCancelled()))
                    {
                        setStatus( PlaylistStatus.CANCELLED_LOADING);

                        broadcastError( filename, null);

                        return;
                    }

                    if (playlist != null)
                    {
                        if (playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction("com.mivorio.dev260045.app472730.Radio171488.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcast.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", filename);
                            // The static is set before sending, so receivers that call
                            // getCurrentPlaylist see the new playlist.
                            currentPlaylist = playlist;
                            sendBroadcast(broadcast);
                        }

                        return;

                    }
                    else
                    {
                        Intent broadcast = new Intent();
                        broadcast.setAction( "com.mivorio.dev260045.app472730.Radio171488.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcast.addCategory( Intent.CATEGORY_DEFAULT);
                        // STATUS says why nothing was loaded: STALE, NOT_FOUND, ERROR_LOADING, or
                        // LOADING when the store failed or was cancelled without a caught
                        // exception.
                        broadcast.putExtra( "com.mivorio.dev260045.app472730.PlaylistManager.extra.STATUS", status.name());
                        broadcast.putExtra( "com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcast);

                        return;
                    }
                }

                // Reached only when the FILENAME extra is missing or empty.
                setStatus( PlaylistStatus.ERROR_LOADING);

                broadcastError( filename, null);
            }
            else if ("com.mivorio.dev260045.app472730.Radio171488.PlaylistManager.action.EXPAND".equals(action))
            {
                Playlist playlist;

                setStatus( PlaylistStatus.EXPANDING);

                // A local copy, so later changes to the static do not affect this expansion.
                Playlist source = currentPlaylist;

                if (source == null)
                {
                    setStatus( PlaylistStatus.ERROR_EXPANDING);

                    broadcastError( null, null);

                    return;
                }

                String currentPlaylistId = source.getId();
                // Each resource id defaults to 0 when its extra is absent.
                int filesResId = intent.getIntExtra( "com.mivorio.dev260045.app472730.PlaylistManager.extra.FILES_RES_ID", 0);
                int titlesResId = intent.getIntExtra( "com.mivorio.dev260045.app472730.PlaylistManager.extra.TITLES_RES_ID", 0);
                int descriptionsResId = intent.getIntExtra( "com.mivorio.dev260045.app472730.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                int trackTypesResId = intent.getIntExtra( "com.mivorio.dev260045.app472730.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                String filename = intent.getStringExtra( "com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME");
                // The save flag is read only when filename is not the empty string.
                boolean saveAfterExpanding = false;
                if (!"".equals(filename)) {
                    saveAfterExpanding
                            = intent.getBooleanExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                }

                // Catches a CANCEL received before the expansion starts.
                if (cancelled)
                {
                    playlist = null;

                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                    broadcastError((String) null, source.getId());

                    return;
                }
                else if (source != null)
                {
                    Resources resources = getResources();

                    if (resources != null)
                    {
                        // Stored in the field so CANCEL and onDestroy can call cancel on it while
                        // the build runs.
                        expander = new PlaylistExpander( source.getId(), source.getName());
                        if (expander != null)
                        {
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);

                            // Copies the source's tracks and modes into the expander, appends
                            // tracks from the four arrays, and builds a new playlist under the
                            // source's id and name.
                            playlist = expander
                                    .setTracks(source.getTracks())
                                    .setShuffleMode(source.getShuffleMode())
                                    .setRepeatMode(source.getRepeatMode())
                                    .setLoadMode(source.getLoadMode())
                                    .addTracks(files, titles, descriptions, trackTypes)
                                    .build();
                        }
                        else
                        {
                            playlist = null;
                        }
                    }
                    else
                    {
                        playlist = null;
                    }
                }
                else
                {
                    playlist = null;
                }

                // Cancellation during the build is checked before success, so a cancelled
                // expansion never becomes currentPlaylist.
                if (expander != null && expander.isCancelled())
                {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                    broadcastError((String) null, currentPlaylistId);

                    return;
                }

                if (playlist != null)
                {
                    setStatus( PlaylistStatus.EXPANDED);
                }
                else
                {
                    setStatus( PlaylistStatus.ERROR_EXPANDING);

                    broadcastError( null, currentPlaylistId);

                    return;
                }

                if (playlist != null) {
                    Intent broadcast = new Intent();
                    broadcast.setAction("com.mivorio.dev260045.app472730.Radio171488.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                    // currentPlaylist is replaced before the broadcast, for the same reason as
                    // after a load.
                    currentPlaylist = playlist;
                    sendBroadcast(broadcast);
                }

                if (saveAfterExpanding)
                {
                    // savePlaylist sets its own SAVING, SAVED or ERROR_SAVING status and sends its
                    // own broadcasts.
                    savePlaylist(playlist, filename);
                }
            }
            else if ("com.mivorio.dev260045.app472730.Radio171488.PlaylistManager.action.SAVE".equals(action))
            {
                setStatus( PlaylistStatus.SAVING);

                final String filename = intent.getStringExtra( "com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME");

                // With no current playlist, this ends in ERROR_SAVING and an error broadcast.
                savePlaylist( currentPlaylist, filename);
            }
            else if ("com.mivorio.dev260045.app472730.Radio171488.PlaylistManager.action.CANCEL".equals(action))
            {
                // cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev260045.app472730.Radio171488.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;

                if (playlistStore != null)
                {
                    playlistStore.state = TaskState.CANCELLED;
                }

                if (expander != null)
                {
                    expander.cancel();
                }

                // Asks the service to stop, which leads to onDestroy and its own cancellation
                // checks.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
