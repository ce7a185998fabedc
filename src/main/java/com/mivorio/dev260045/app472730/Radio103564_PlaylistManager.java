/*
 * Runs load, expand and save jobs for playlists in sequence on the IntentService worker thread.
 * LOAD reads a saved playlist and keeps it only if it isn't too old, EXPAND appends tracks from
 * string-array resources to the current playlist, and SAVE writes the current playlist to a file.
 * Every step goes through setStatus(), which updates a field and a private SharedPreferences file,
 * so activities can check progress through readStatus() and its helpers. Results are announced by
 * broadcast after the static currentPlaylist is updated, and CANCEL is handled on the main thread
 * in onStartCommand(), which flags the store or expander that the worker thread holds.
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

public class Radio103564_PlaylistManager extends IntentService {

    public Radio103564_PlaylistManager() {
        // The name passed to super is used as the name of the worker thread that runs
        // onHandleIntent().
        super("Radio103564_PlaylistManager");
    }

    /**
     * Written by onStartCommand() on the main thread and read by the worker thread, hence
     * volatile; it is never cleared, so it affects every later job in this instance.
     */
    private volatile boolean cancelled ;
    /**
     * Holds the last status given to setStatus(); broadcastError() puts it into its intent, and
     * onDestroy() checks it for SAVING.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN ;

    /**
     * Refers to the store from the most recent load or save, so that a cancel from the main thread
     * can mark it.
     */
    private volatile PlaylistStore storage ;
    /**
     * Refers to the expander from the most recent EXPAND and stays set after that job, which a
     * later LOAD's cancel check also reads.
     */
    private volatile PlaylistExpander expander ;

    /**
     * Returns null unless the saved playlist is fresh. It leaves the status at FRESH, STALE,
     * NOT_FOUND or ERROR_LOADING, or at LOADING if the store reports cancelled.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillisecs) {

        Playlist playlist = null;

        // Each load makes its own store and replaces the field, so a cancel only touches the
        // current load.
        storage = new PlaylistStore() ;
        if (storage != null) {
            try {
                // The time is taken before loading, so the age is measured from when the request
                // started.
                long currentMillis = System.currentTimeMillis();
                storage.load( this,  fileName );

                if ( !storage.isCancelled() && !storage.isFailed() ) {

                    // Example: a max age of 3,600,000 ms and a playlist saved 30 minutes ago give
                    // an age of 1,800,000 ms, which is fresh; saved three hours ago it is stale,
                    // and a future timestamp gives a negative age, which is stale.
                    long ageMillisecs = currentMillis - storage.timestamp;

                    // A max age of zero or less means the saved playlist never expires
                    if ( maxAgeMillisecs <= 0 || ( ageMillisecs >= 0 && ageMillisecs <= maxAgeMillisecs ) ) {
                        playlist = storage.readPlaylist(this);
                        setStatus( PlaylistStatus.FRESH );
                    } else {
                        setStatus( PlaylistStatus.STALE );
                    }
                } else if ( storage.isFailed() ) {
                    setStatus( PlaylistStatus.ERROR_LOADING );
                }

            } catch (FileNotFoundException e) {
                // This catch must come before the IOException one because FileNotFoundException
                // extends IOException.
                setStatus( PlaylistStatus.NOT_FOUND );
            } catch (IOException e) {
                e.printStackTrace();
                setStatus( PlaylistStatus.ERROR_LOADING );
            }
        }

        return playlist ;
    }

    // Written by the service, read through getCurrentPlaylist()
    private static Playlist currentPlaylist = null ;

    /** Current playlist shared with activities. */
    static Playlist getCurrentPlaylist() {

        // No locking is used; the service sets the field before it sends LOADED or EXPANDED, so
        // listeners find the new playlist here.
        return currentPlaylist ;
    }

    /** Read the last playlist status without having to query the service */
    static PlaylistStatus readStatus( ContextWrapper activity ) {

        // UNKNOWN is returned when no status has been stored yet.
        PlaylistStatus res = PlaylistStatus.UNKNOWN ;

        // The file name and the "STATUS" key must stay in step with setStatus(), or reads always
        // fall back to UNKNOWN.
        SharedPreferences sp = activity.getSharedPreferences(
                "com.mivorio.dev260045.app472730.Radio103564.PlaylistManager",
                Context.MODE_PRIVATE
        );

        if (sp != null && sp.contains("STATUS")) {
            String statusname = sp.getString( "STATUS", PlaylistStatus.UNKNOWN.name() ) ;
            // valueOf() throws IllegalArgumentException for a name with no matching constant; the
            // only writer, setStatus(), stores enum names.
            res = PlaylistStatus.valueOf(statusname);
        }

        return res ;
    }

    /** Set the current playlist. */
    static void setCurrentPlaylist( Playlist playlist ) {

        currentPlaylist = playlist ;
    }

    /**
     * The field is updated first because broadcastError() and the NOT_LOADED broadcast read it
     * straight after.
     */
    private void setStatus(PlaylistStatus status) {

        // Cache the status
        this.status = status ;
        // Save the status to SharedPrefs so that readStatus() can see it
        SharedPreferences sp = this.getSharedPreferences(
                "com.mivorio.dev260045.app472730.Radio103564.PlaylistManager",
                Context.MODE_PRIVATE
        );
        if ( sp != null ) {
            SharedPreferences.Editor ed = sp.edit() ;
            if (ed != null) {
                ed.putString("STATUS", status.name()) ;
                // commit() is synchronous, so the status is written before the job continues or
                // broadcasts.
                ed.commit() ;
            }
        }
    }

    /** Check if this activity's service is expanding the playlist */
    static boolean isExpanding(ContextWrapper activity) {

        return( readStatus(activity) == PlaylistStatus.EXPANDING ) ;
    }

    /** Check if this activity's service is loading or expanding the playlist. */
    static boolean isLoadingOrExpanding(ContextWrapper activity) {

        // These checks read the stored value, so they show the last status written, even after the
        // service has stopped.
        PlaylistStatus status = readStatus( activity ) ;
        return ( status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING ) ;
    }

    /** Check if this activity's service is saving or expanding the playlist. */
    static boolean isSavingOrExpanding(ContextWrapper activity) {

        PlaylistStatus status = readStatus( activity ) ;
        return ( status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING ) ;
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {

        // Cancel a pending or running load; a save is left to finish.
        if ( status != PlaylistStatus.SAVING && storage != null && (storage.isPending() || storage.isRunning()) ) {
            // The load is cancelled by setting the store's state directly; while the status is
            // SAVING, the store holds a save, which is left to complete.
            storage.state = TaskState.CANCELLED ;
        }

        // If expanding, cancel this operation.
        if ( expander != null && (expander.isPending() || expander.isRunning() )) {

            expander.cancel() ;
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {

                // LOADING is stored up front so that readers see it for the whole load.
                setStatus( PlaylistStatus.LOADING );
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // If the extra is missing, the max age is 86,400,000 ms (24 × 60 × 60 × 1000), one
                // day, which fits in int before widening to long.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);

                // A null or empty file name is reported as ERROR_LOADING without touching storage.
                if (filename != null && !"".equals(filename)) {

                    Playlist broadcastPlaylist = loadPlaylist(filename, maxAgeMillisecs);
                    // Any cancel outranks a loaded playlist; the expander test can match an
                    // expander left from an earlier EXPAND job in this instance.
                    if ( cancelled || ( storage != null && storage.isCancelled()) || ( expander != null && expander.isCancelled()) ) {
                        setStatus( PlaylistStatus.CANCELLED_LOADING );
                        broadcastError(filename, null);
                    } else if (broadcastPlaylist != null) {

                        if (broadcastPlaylist != null) {

                            Intent local = new Intent();
                            local.setAction( ACTION_BROADCAST_LOADED );
                            local.addCategory(Intent.CATEGORY_DEFAULT);

                            // The shared playlist must be set before sendBroadcast() so that
                            // receivers can read it through getCurrentPlaylist().
                            Radio103564_PlaylistManager.setCurrentPlaylist(broadcastPlaylist) ;
                            local.putExtra(EXTRA_FILENAME, filename);

                            // Alert any listeners that the playlist has been loaded
                            // and is ready to be used by the activity.
                            sendBroadcast( local ) ;
                        }

                    } else {
                        // Without a playlist or a cancel, NOT_LOADED is sent with the status that
                        // loadPlaylist() left, for example STALE, NOT_FOUND or ERROR_LOADING.
                        Intent broadcast = new Intent();
                        broadcast.setAction( ACTION_BROADCAST_NOT_LOADED );
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcast.putExtra( EXTRA_STATUS, status.name() );
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(broadcast);
                    }

                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }

            } else if (ACTION_EXPAND.equals(action)) {

                setStatus( PlaylistStatus.EXPANDING );
                Playlist expanded = null;
                // Expanding needs a playlist already placed by LOAD or setCurrentPlaylist(); if
                // there is none, the job reports ERROR_EXPANDING with no extras.
                Playlist playlist = getCurrentPlaylist();
                if ( playlist != null ) {
                    final String playlistId =  playlist.getId();
                    // Missing resource ID extras fall back to 0, so callers must pass all four IDs
                    // as valid string-array resources for the lookups to succeed.
                    final int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // The save step runs only when EXTRA_SAVE_AFTER_EXPANDING is true and the file
                    // name isn't empty.
                    boolean saveAfterExpanding = (!"".equals(filename) &&
                            intent.getBooleanExtra( EXTRA_SAVE_AFTER_EXPANDING, false ));


                    // A cancel received before the work started stops the job before any resources
                    // are loaded.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        return ;
                    } else if (playlist != null) {

                        Resources resources = getResources();
                        if ( resources != null ) {

                            // The expander goes into the field before build(), so onStartCommand()
                            // can cancel it mid-build.
                            expander = new PlaylistExpander( playlist.getId(), playlist.getName() ) ;
                            if ( expander != null ) {

                                String[] files = resources.getStringArray( filesId ) ;
                                String[] titles = resources.getStringArray( titlesId ) ;
                                String[] description = resources.getStringArray( descriptionsId ) ;
                                String[] trackTypes = resources.getStringArray( trackTypesId ) ;

                                // The builder copies the current tracks and the shuffle, repeat
                                // and load modes, then appends tracks made from the four parallel
                                // resource arrays.
                                expanded = expander.setTracks(playlist.getTracks())
                                        .setShuffleMode(playlist.getShuffleMode())
                                        .setRepeatMode(playlist.getRepeatMode())
                                        .setLoadMode(playlist.getLoadMode())
                                        .addTracks( files, titles, description, trackTypes )
                                        .build();
                            }
                        }
                    }

                    // A cancel during build() takes priority over whatever build() returned.
                    if ( expander != null && expander.isCancelled() ) {

                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);

                    } else if (expanded != null) {

                        setStatus(PlaylistStatus.EXPANDED);
                        if (expanded != null) {

                            Intent local = new Intent();
                            local.setAction( ACTION_BROADCAST_EXPANDED );
                            local.addCategory(Intent.CATEGORY_DEFAULT);

                            // The shared playlist is replaced before the EXPANDED broadcast goes
                            // out.
                            Radio103564_PlaylistManager.setCurrentPlaylist(expanded) ;
                            local.putExtra(EXTRA_PLAYLIST_ID, expanded.getId());
                            sendBroadcast( local ) ;
                        }

                        // Saving follows the broadcast, so the stored status then becomes SAVED or
                        // ERROR_SAVING rather than EXPANDED.
                        if ( saveAfterExpanding ) {

                            savePlaylist( expanded, filename );
                        }

                    } else {

                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }

                } else {

                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if (ACTION_SAVE.equals(action)) {

                setStatus( PlaylistStatus.SAVING ) ;
                Playlist playlist = getCurrentPlaylist() ;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // If there is no current playlist or no usable file name, savePlaylist() reports
                // ERROR_SAVING.
                savePlaylist(playlist, filename);

            } else if (ACTION_CANCEL.equals(action)) {

                // Cancellation is handled in onStartCommand().

            }
        }
    }

    private void savePlaylist( Playlist saved, String filename ) {

                // A null playlist, a null file name or an empty file name skips straight to the
                // error tail.
                if ( saved != null && filename != null && !"".equals(filename) ) {

                    setStatus( PlaylistStatus.SAVING );
                    // The field now holds a save task, which onDestroy() skips while the status is
                    // SAVING.
                    storage = new PlaylistStore( saved ) ;
                    if ( storage != null ) {

                        try {

                            storage.save( this, filename );

                            setStatus( PlaylistStatus.SAVED );

                            Intent local = new Intent();
                            local.setAction( ACTION_BROADCAST_SAVED );
                            local.addCategory(Intent.CATEGORY_DEFAULT);
                            local.putExtra(EXTRA_FILENAME, filename) ;
                            sendBroadcast( local ) ;

                            // The early return keeps the success path from reaching ERROR_SAVING
                            // below.
                            return ;

                        } catch (IOException e) {
                            // An IOException falls through to ERROR_SAVING; other exceptions
                            // propagate.
                            e.printStackTrace() ;
                        }
                    }
                }

                setStatus( PlaylistStatus.ERROR_SAVING );
                broadcastError(filename, null);

            }

    private void broadcastError( String filename, String playlistId ) {

        // The status extra is read from the field, so callers must call setStatus() before calling
        // this method.
        Intent broadcast = new Intent();
        broadcast.setAction( ACTION_BROADCAST_ERROR );
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra( EXTRA_STATUS, status.name() );
        if ( filename != null ) {

            broadcast.putExtra(EXTRA_FILENAME, filename);

        }
        if ( playlistId != null ) {

            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId );
        }

        sendBroadcast(broadcast);
    }

    /**
     * Runs on the main thread, so a cancel request reaches the job that
     * onHandleIntent() is running instead of waiting behind it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {

                    // The LOAD and EXPAND branches test this flag for a cancel that came before
                    // any store or expander existed.
                    cancelled = true ;

                    if ( storage != null ) {

                        storage.state = TaskState.CANCELLED ;
                    }
                    if ( expander != null ) {

                        expander.cancel() ;
                    }

                    // stopSelf() requests shutdown; onDestroy() then cancels any store or expander
                    // still pending or running.
                    stopSelf();
            }
        }
        // super queues the CANCEL intent as usual, and onHandleIntent() ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The action strings include the Radio103564 prefix, while the EXTRA_ keys do not, so
     * receivers match on action and read extras by these shared keys.
     */
    public static final String ACTION_LOAD = "com.mivorio.dev260045.app472730.Radio103564.PlaylistManager.action.LOAD";
    public static final String EXTRA_FILENAME = "com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev260045.app472730.PlaylistManager.extra.MAX_AGE_MILLISECS";

    public static final String ACTION_BROADCAST_LOADED = "com.mivorio.dev260045.app472730.Radio103564.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev260045.app472730.PlaylistManager.extra.PLAYLIST_ID";

    public static final String ACTION_BROADCAST_NOT_LOADED = "com.mivorio.dev260045.app472730.Radio103564.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    public static final String ACTION_BROADCAST_SAVED = "com.mivorio.dev260045.app472730.Radio103564.PlaylistManager.broadcast.PLAYLIST_SAVED";

    public static final String ACTION_BROADCAST_ERROR = "com.mivorio.dev260045.app472730.Radio103564.PlaylistManager.broadcast.ERROR";
    public static final String EXTRA_STATUS = "com.mivorio.dev260045.app472730.PlaylistManager.extra.STATUS";

    public static final String ACTION_EXPAND = "com.mivorio.dev260045.app472730.Radio103564.PlaylistManager.action.EXPAND";
    public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev260045.app472730.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev260045.app472730.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev260045.app472730.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev260045.app472730.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev260045.app472730.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    public static final String ACTION_BROADCAST_EXPANDED = "com.mivorio.dev260045.app472730.Radio103564.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    public static final String ACTION_SAVE = "com.mivorio.dev260045.app472730.Radio103564.PlaylistManager.action.SAVE";
    // The SAVE action also reuses the EXTRA_FILENAME extra.

    public static final String ACTION_CANCEL = "com.mivorio.dev260045.app472730.Radio103564.PlaylistManager.action.CANCEL";
}
