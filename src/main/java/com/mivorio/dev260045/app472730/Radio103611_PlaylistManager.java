/*
 * Handles playlist jobs on the IntentService worker thread, one intent at a time. LOAD parses a
 * stored playlist only when the file is recent enough, EXPAND builds a larger playlist from the
 * current one plus tracks listed in string-array resources, and SAVE writes the current playlist
 * to a file. Progress goes through setStatus into a field and into private SharedPreferences,
 * which the static is* helpers read without a service instance. LOAD and EXPAND fill the static
 * currentPlaylist that EXPAND and SAVE read, so a LOAD or setCurrentPlaylist must run first.
 * CANCEL is intercepted on the main thread by onStartCommand.
 */
package com.mivorio.dev260045.app472730;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Fields below are volatile because the main thread writes them in onStartCommand and onDestroy
 * while the worker thread reads them in onHandleIntent.
 */
public class Radio103611_PlaylistManager extends IntentService
{

    /**
     * Set to true only by a CANCEL intent, so after one arrives every later LOAD and EXPAND job of
     * this service instance ends as cancelled.
     */
    private volatile boolean cancelled;

    /**
     * Expander of the latest EXPAND job, kept for cancellation from onStartCommand and onDestroy;
     * it remains after the job, so the LOAD cancel test reads its flag too.
     */
    private volatile PlaylistExpander expander;

    /**
     * Store of the latest load or save; a running load is stopped by setting its state field to
     * CANCELLED from the main thread.
     */
    private volatile PlaylistStore playlistFile;

    /**
     * Status of the last action (load/expand/save).
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Static, so every instance shares it and it survives a service instance destroyed between
     * intents.
     */
    private static Playlist currentPlaylist;

    public Radio103611_PlaylistManager()
    {
        super("Radio103611_PlaylistManager");
    }

    static Playlist getCurrentPlaylist()
    {
        return (currentPlaylist);
    }

    /**
     * Loads playlist from a file.
     *
     * @param filePath playlist file.
     * @param freshnessMillisec maximum file age in milliseconds. If the file is older than this it will be marked as stale.
     * @return playlist or null.
     */
    private Playlist loadPlaylist(final String filePath, final long freshnessMillisec)
    {
        Playlist res = null;
        // Each load gets a new store in the field, so a cancel request targets this load and not
        // an earlier one.
        playlistFile = new PlaylistStore();

        if(playlistFile != null)
            try
            {
                // Read before the load, so the time taken to read the file is not counted in its
                // age.
                final long nowMillisec = System.currentTimeMillis();
                playlistFile.load(this, filePath);

                // A cancelled load without an exception leaves the status as the caller set it and
                // returns null. A failed one sets ERROR_LOADING and returns null.
                if(!playlistFile.isCancelled() && !playlistFile.isFailed())
                {
                    // Under the default limit of 86400000 ms, a file stamped 3 hours ago has age
                    // 10800000 and is FRESH; one stamped 30 hours ago has age 108000000 and is
                    // STALE.
                    final long ageMillisec = nowMillisec - playlistFile.timestamp;

                    // A file dated in the future also counts as stale.
                    if((freshnessMillisec <= 0L) || ((ageMillisec >= 0L) && (ageMillisec <= freshnessMillisec)))
                    {
                        // Reached when the limit is zero or below, which disables the age test, or
                        // when the age lies between zero and the limit inclusive.
                        res = playlistFile.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                    else
                    {
                        // A stale file is not parsed, so the method returns null and the caller
                        // sends PLAYLIST_NOT_LOADED with STALE.
                        setStatus(PlaylistStatus.STALE);
                    }
                }
                else if(!playlistFile.isCancelled())
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch(final FileNotFoundException ex)
            {
                // A missing file is reported as NOT_FOUND, not ERROR_LOADING; this catch must
                // precede the IOException one since FileNotFoundException extends it and Java
                // rejects an unreachable catch.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch(final IOException ex)
            {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }

        return (res);
    }

    /**
     * Reads the last status stored in preferences.
     */
    static PlaylistStatus readStatus(final ContextWrapper ctx)
    {
        PlaylistStatus res = PlaylistStatus.UNKNOWN;
        // Uses the preferences file and key that setStatus writes, so this returns the last
        // committed status, or UNKNOWN when none has been stored.
        final SharedPreferences prefs = ctx.getSharedPreferences("com.mivorio.dev260045.app472730.Radio103611.PlaylistManager", Context.MODE_PRIVATE);

        // valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus
        // constant, so this key may only hold names written by setStatus.
        if((prefs != null) && prefs.contains("STATUS"))
            res = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));

        return (res);
    }

    /**
     * Saves the playlist to a file, sets playlist status and broadcasts result.
     */
    private void savePlaylist(final Playlist playlist, final String filePath)
    {
        // Starts true so a null playlist, a null or empty path and an IOException all lead to
        // ERROR_SAVING and an error broadcast.
        boolean failed = true;

        if((playlist != null) && (filePath != null) && !"".equals(filePath))
        {
            // Needed here as well as in the SAVE branch because EXPAND also calls this method, and
            // onDestroy spares the store while the status is SAVING.
            setStatus(PlaylistStatus.SAVING);
            playlistFile = new PlaylistStore(playlist);

            if(playlistFile == null)
                return;

            try
            {
                playlistFile.save(this, filePath);
                setStatus(PlaylistStatus.SAVED);
                failed = false;

                final Intent result = new Intent();
                result.setAction("com.mivorio.dev260045.app472730.Radio103611.PlaylistManager.broadcast.PLAYLIST_SAVED");
                result.addCategory(Intent.CATEGORY_DEFAULT);
                result.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", filePath);
                // Sent only once SAVED is committed, so readStatus called from a receiver already
                // returns SAVED.
                sendBroadcast(result);
            }
            catch(final IOException ex)
            {
                ex.printStackTrace();
            }
        }

        if(failed)
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            // filePath can be null here; broadcastError then omits the file name extra.
            broadcastError(filePath, null);
        }
    }

    /**
     * Changes the current status of this service and saves it in preferences.
     *
     * @param status Status.
     */
    private void setStatus(final PlaylistStatus status)
    {
        // The field is used by this instance, in broadcastError and onDestroy; the stored copy is
        // used by the static helpers.
        this.status = status;
        final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev260045.app472730.Radio103611.PlaylistManager", Context.MODE_PRIVATE);

        if(prefs != null)
        {
            final SharedPreferences.Editor editor = prefs.edit();

            if(editor != null)
            {
                editor.putString("STATUS", status.name());
                // commit writes synchronously, unlike apply, so the preference holds the new
                // status by the time this method returns.
                editor.commit();
            }
        }
    }

    /**
     * Sends error broadcast.
     *
     * @param filePath The path of the playlist file that could not be loaded or saved.
     */
    private void broadcastError(final String filePath, final String playlistId)
    {
        final Intent result = new Intent();
        result.setAction("com.mivorio.dev260045.app472730.Radio103611.PlaylistManager.broadcast.ERROR");
        result.addCategory(Intent.CATEGORY_DEFAULT);
        // Holds the status the caller just set, such as ERROR_LOADING or CANCELLED_EXPANDING, so
        // receivers learn why the job failed.
        result.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.STATUS", status.name());

        // Load and save errors attach the file path; expand errors attach the playlist id when it
        // is known.
        if(filePath != null)
            result.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", filePath);

        if(playlistId != null)
            result.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.PLAYLIST_ID", playlistId);

        sendBroadcast(result);
    }

    /**
     * Reading the persisted status lets these helpers answer with no service instance alive; they
     * return whatever status was committed last.
     */
    static boolean isExpanding(final ContextWrapper ctx)
    {
        return (Radio103611_PlaylistManager.readStatus(ctx) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(final ContextWrapper ctx)
    {
        final PlaylistStatus status = Radio103611_PlaylistManager.readStatus(ctx);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding(final ContextWrapper ctx)
    {
        final PlaylistStatus status = Radio103611_PlaylistManager.readStatus(ctx);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    /**
     * Seeds the playlist that EXPAND and SAVE operate on without going through a LOAD.
     */
    static void setCurrentPlaylist(final Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        // While the status is SAVING the store is not cancelled, so a save in progress runs on; a
        // pending or running load and expansion are cancelled.
        if((status != PlaylistStatus.SAVING) && (playlistFile != null) && (playlistFile.isPending() || playlistFile.isRunning()))
            playlistFile.state = TaskState.CANCELLED;

        if((expander != null) && (expander.isPending() || expander.isRunning()))
            expander.cancel();

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent)
    {
        if(intent != null)
        {
            final String action = intent.getAction();

            if("com.mivorio.dev260045.app472730.Radio103611.PlaylistManager.action.LOAD".equals(action))
            {
                // Loads playlist.

                setStatus(PlaylistStatus.LOADING);

                final String filePath = intent.getStringExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME");
                // If the extra is missing the limit is 86400000 ms, that is 24 hours; zero or less
                // disables the age test.
                final long freshnessMillisec = intent.getLongExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                Playlist playlist = null;

                // A null or empty path ends in ERROR_LOADING and an error broadcast, and no store
                // is created.
                if((filePath != null) && !"".equals(filePath))
                {
                    playlist = loadPlaylist(filePath, freshnessMillisec);

                    // Checked after the load since CANCEL may arrive on the main thread meanwhile;
                    // any of the three flags makes the outcome CANCELLED_LOADING, even when a
                    // playlist was read.
                    if(!cancelled && ((playlistFile == null) || !playlistFile.isCancelled()) && ((expander == null) || !expander.isCancelled()))
                    {
                        if(playlist != null)
                        {
                            // The current playlist changes only on a successful parse; a stale,
                            // missing or failed load keeps the old one.
                            currentPlaylist = playlist;

                            if(currentPlaylist != null)
                            {
                                final Intent result = new Intent();
                                result.setAction("com.mivorio.dev260045.app472730.Radio103611.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                result.addCategory(Intent.CATEGORY_DEFAULT);
                                result.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", filePath);
                                sendBroadcast(result);
                            }
                        }
                        else
                        {
                            final Intent result = new Intent();
                            result.setAction("com.mivorio.dev260045.app472730.Radio103611.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            result.addCategory(Intent.CATEGORY_DEFAULT);
                            // Holds the status loadPlaylist left, for example STALE, NOT_FOUND or
                            // ERROR_LOADING, so receivers can tell why no playlist was loaded.
                            result.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.STATUS", status.name());
                            result.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", filePath);
                            sendBroadcast(result);
                        }
                    }
                    else
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filePath, null);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filePath, null);
                }
            }
            else if("com.mivorio.dev260045.app472730.Radio103611.PlaylistManager.action.EXPAND".equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);
                // Taken into a local once so the expansion uses a single playlist even if
                // setCurrentPlaylist changes the static during the build.
                final Playlist unexpandedPlaylist = currentPlaylist;

                if(unexpandedPlaylist != null)
                {
                    final String playlistId = unexpandedPlaylist.getId();
                    // All four ids must refer to string-array resources, since getStringArray
                    // throws Resources.NotFoundException for an id it cannot find.
                    final int filesResId = intent.getIntExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResId = intent.getIntExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResId = intent.getIntExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResId = intent.getIntExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filePath = intent.getStringExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME");
                    // An empty path disables saving; a null path with the flag set still goes to
                    // savePlaylist, which reports ERROR_SAVING.
                    final boolean saveAfterExpanding = ("".equals(filePath)) ? false : intent.getBooleanExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    Playlist playlist = null;

                    // A CANCEL that arrived before this job started is reported immediately and no
                    // playlist is built.
                    if(cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, unexpandedPlaylist.getId());
                    }
                    else if(unexpandedPlaylist != null)
                    {
                        final Resources res = getResources();

                        if(res != null)
                        {
                            // Put in the field before the build so onStartCommand can cancel it
                            // while the build runs.
                            expander = new PlaylistExpander(unexpandedPlaylist.getId(), unexpandedPlaylist.getName());

                            if(expander != null)
                            {
                                final String[] files = res.getStringArray(filesResId);
                                final String[] titles = res.getStringArray(titlesResId);
                                final String[] descriptions = res.getStringArray(descriptionsResId);
                                final String[] trackTypes = res.getStringArray(trackTypesResId);
                                // The new playlist keeps the current one's id, name and shuffle,
                                // repeat and load modes, begins with its tracks and adds tracks
                                // built from the four resource arrays.
                                playlist = expander.setShuffleMode(unexpandedPlaylist.getShuffleMode()).setRepeatMode(unexpandedPlaylist.getRepeatMode()).setLoadMode(unexpandedPlaylist.getLoadMode()).setTracks(unexpandedPlaylist.getTracks()).addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // Tested first so an expansion cancelled during the build is reported as
                    // cancelled even if build still returned a playlist.
                    if((expander != null) && expander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if(playlist != null)
                    {
                        setStatus(PlaylistStatus.EXPANDED);

                        if(playlist != null)
                        {
                            // Swapped in before the broadcast, so getCurrentPlaylist called on
                            // PLAYLIST_EXPANDED returns the expanded playlist.
                            currentPlaylist = playlist;
                            final Intent result = new Intent();
                            result.setAction("com.mivorio.dev260045.app472730.Radio103611.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            result.addCategory(Intent.CATEGORY_DEFAULT);
                            result.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(result);
                        }

                        // Runs after PLAYLIST_EXPANDED has gone out; a failed save then sets
                        // ERROR_SAVING and sends its own error broadcast.
                        if(saveAfterExpanding)
                            savePlaylist(playlist, filePath);
                    }
                    else if(!cancelled)
                    {
                        // If cancelled is set, the early branch has already sent
                        // CANCELLED_EXPANDING, so nothing is sent here.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else
                {
                    // Nothing to expand, so the error broadcast has neither a path nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if("com.mivorio.dev260045.app472730.Radio103611.PlaylistManager.action.SAVE".equals(action))
            {
                // Set ahead of the call so onDestroy and isSavingOrExpanding see SAVING even if
                // savePlaylist turns down its arguments.
                setStatus(PlaylistStatus.SAVING);
                final String filePath = intent.getStringExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME");
                // currentPlaylist stays null until a LOAD, EXPAND or setCurrentPlaylist fills it,
                // and a null playlist ends in ERROR_SAVING.
                savePlaylist(currentPlaylist, filePath);
            }
            else if("com.mivorio.dev260045.app472730.Radio103611.PlaylistManager.action.CANCEL".equals(action))
            {
                // Nothing to do here; cancelling is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId)
    {
        // Runs on the main thread when an intent arrives, before it joins the queue, so CANCEL
        // reaches the running job instead of waiting for it to finish.
        if((intent != null) && "com.mivorio.dev260045.app472730.Radio103611.PlaylistManager.action.CANCEL".equals(intent.getAction()))
        {
            // Marking the store and expander lets the running job notice; the flag also stops LOAD
            // and EXPAND jobs still queued.
            cancelled = true;

            if(playlistFile != null)
                playlistFile.state = TaskState.CANCELLED;

            if(expander != null)
                expander.cancel();

            // Requests that the system stop the service, which results in onDestroy.
            stopSelf();
        }

        // The CANCEL intent is still passed on and queued, and onHandleIntent does nothing with
        // it.
        return (super.onStartCommand(intent, flags, startId));
    }

}
