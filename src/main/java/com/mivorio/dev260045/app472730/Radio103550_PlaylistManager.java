/*
 * Accepts LOAD, EXPAND, SAVE and CANCEL intents and handles the first three one at a time on the
 * IntentService worker thread. Each result is announced by broadcast and recorded as a status name
 * in this class's own private preferences file. Loading reads a PlaylistStore and checks its age,
 * expanding feeds the current playlist and resource string arrays into a PlaylistExpander, and
 * saving writes a PlaylistStore. The static currentPlaylist carries the playlist from one request
 * to the next. CANCEL is handled on the main thread in onStartCommand, which sets the volatile
 * cancelled flag and stops the active store or expander.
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
import java.util.concurrent.TimeUnit;

/**
 * This class allows the handling of playlists in the background. It uses
 * {@link android.app.IntentService} to get the work done on a separate thread.
 */
public class Radio103550_PlaylistManager extends IntentService {		
	/**
	 * Static, so it outlives each service instance while the process lives. A successful LOAD or
	 * EXPAND or a call to setCurrentPlaylist sets it, and EXPAND and SAVE read it.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Volatile because onDestroy reads it on the main thread while setStatus writes it on the
	 * worker. The EXPAND handler also tests it to tell whether cancellation was already reported.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * References to the current request's expander and store, reached from the main thread to
	 * cancel them.
	 */
	private volatile PlaylistExpander expander;
	private volatile PlaylistStore store;
	/**
	 * Only a CANCEL request sets this, and nothing resets it for the life of the instance.
	 */
	private volatile boolean cancelled;
		
    public Radio103550_PlaylistManager() {
        // Names the worker thread.
        super("Radio103550_PlaylistManager");
    }
    
    static Playlist getCurrentPlaylist() { 
    	return currentPlaylist; 
    }
    
    /**
     * Loads fileName into a new store. It returns the playlist only if the load neither failed nor
     * was cancelled and the stored timestamp is within maxAgeMillis of the time read just before
     * loading. With a limit of 3,600,000 ms, a file written 45 minutes before has age 2,700,000
     * and is FRESH; one written 2 hours before has age 7,200,000 and is STALE, with a null result.
     * A limit of zero or less accepts any age.
     */
    private Playlist loadPlaylist(
    		final String fileName,
    		final long maxAgeMillis) {    	
    	Playlist result = null;
    	
    	store = new PlaylistStore();
    	if (store != null) {    	    		
        	try {        		
        		long millis = System.currentTimeMillis();
    			store.load(this, fileName);    			
    			// On failure or cancellation nothing is set here, so LOADING stays in place.
    			if (!store.isCancelled() && !store.isFailed()) { 
    				final long age = millis - store.timestamp;
    				if (maxAgeMillis <= 0 || 
    					(age >= 0 && age <= maxAgeMillis)) {
    					result = store.readPlaylist(this);
    					setStatus(PlaylistStatus.FRESH);
    				}
    				else {
    					setStatus(PlaylistStatus.STALE);
    				}
    			}
			} 
        	catch (final FileNotFoundException e) {			
        		setStatus(PlaylistStatus.NOT_FOUND);
			} 
        	catch (final IOException e) {
				e.printStackTrace();
        		setStatus(PlaylistStatus.ERROR_LOADING);
			}
        }
        
        return result; 	    	   	
    }
    
    /**
     * Lets any component read the last saved status through a context. It returns UNKNOWN if the
     * key was never written, and valueOf throws on a name that is not a PlaylistStatus constant.
     */
    static PlaylistStatus getStatus(final ContextWrapper context) {
    	PlaylistStatus result = PlaylistStatus.UNKNOWN;    	
    	SharedPreferences sp = context.getSharedPreferences(
    			"com.mivorio.dev260045.app472730.Radio103550.PlaylistManager", 
    			Context.MODE_PRIVATE);
    	if (sp != null && sp.contains("STATUS")) {
    		final String status = sp.getString(
    			"STATUS", 
    			PlaylistStatus.UNKNOWN.name());
    		result = PlaylistStatus.valueOf(status);    					
    	}
    	return result;
    }
    
    static void setCurrentPlaylist(final Playlist playlist) {
    	Radio103550_PlaylistManager.currentPlaylist = playlist;
    }
    
    /**
     * Refuses a null playlist or a null or empty name; otherwise it saves through a new store and
     * broadcasts PLAYLIST_SAVED with the name. Both a refusal and an IOException end in
     * ERROR_SAVING plus an error broadcast, while success returns before reaching them.
     */
    private void savePlaylist(
    		final Playlist playlist,
    		final String fileName) {
    	if (playlist != null &&
    		fileName != null &&
    		!"".equals(fileName)) {      		
        	setStatus(PlaylistStatus.SAVING);
        	
        	store = new PlaylistStore(playlist);
        	if (store == null) {
        		return;
        	}
        	try {
        		store.save(
        			this, 
        			fileName);
        		setStatus(PlaylistStatus.SAVED);
        	
        		Intent i = new Intent();
        		i.setAction("com.mivorio.dev260045.app472730.Radio103550.PlaylistManager.broadcast.PLAYLIST_SAVED");        		
        		i.addCategory(Intent.CATEGORY_DEFAULT);
        		i.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", fileName);
        		sendBroadcast(i);
        		
        		return;
        	}
        	catch (final IOException e) {
        		e.printStackTrace();
        	}
        }
        
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(
    		fileName, 
    		null);
    }
    
    /**
     * commit blocks until the value is written, so the saved status is in place before any
     * broadcast that follows.
     */
    private void setStatus(final PlaylistStatus status) {
    	this.status = status; 
    	
    	SharedPreferences sp = getSharedPreferences(
    		"com.mivorio.dev260045.app472730.Radio103550.PlaylistManager", 
    		Context.MODE_PRIVATE);
    	if (sp != null) {
    		SharedPreferences.Editor spe = sp.edit();
    		if (spe != null) {
    			spe.putString("STATUS", status.name());
    			spe.commit();
    		}
    	}
    }
    
    /**
     * The STATUS extra copies the field, so the failing status must be set before this is called.
     */
    private void broadcastError(
    		final String fileName,
	    	final String playlistId) {
    	Intent i = new Intent();
		i.setAction("com.mivorio.dev260045.app472730.Radio103550.PlaylistManager.broadcast.ERROR");        		
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.STATUS", status.name());
		if (fileName != null) {
			i.putExtra(
				"com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", 
				fileName);
		}
		if (playlistId != null) {
			i.putExtra(
				"com.mivorio.dev260045.app472730.PlaylistManager.extra.PLAYLIST_ID", 
				playlistId);
		}
		sendBroadcast(i);
    }
    
    /**
     * Answers from the saved status rather than from the running service.
     */
    static boolean isExpanding(final ContextWrapper context) {
    	return (getStatus(context) == PlaylistStatus.EXPANDING); 
    }

    static boolean isLoadingOrExpanding(final ContextWrapper context) {
    	final PlaylistStatus status = getStatus(context);
    	return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING); 
    }
    
    static boolean isSavingOrExpanding(final ContextWrapper context) {
    	final PlaylistStatus status = getStatus(context);
    	return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING); 
    }
    
	@Override
	public void onCreate() {
		super.onCreate();		
	}
	
	/**
	 * Leaves the store alone while status is SAVING so the write is not cut off; otherwise a
	 * running or pending store is cancelled, and an active expander is cancelled in every case.
	 */
	@Override
	public void onDestroy() {				
		if (status != PlaylistStatus.SAVING &&
			store != null &&
			(store.isRunning() || 
			 store.isPending())) {        	
			store.state = TaskState.CANCELLED;
		}
		
		if (expander != null &&
			(expander.isRunning() || 
			 expander.isPending())) {
			expander.cancel();
		}
		
		super.onDestroy();
	}
			

	@Override
    protected void onHandleIntent(
    		final Intent intent) {
        if (intent != null) {
        	final String action = intent.getAction();        	
			// LOADING is saved first; the age limit defaults to one day, 86,400,000 ms.
			if ("com.mivorio.dev260045.app472730.Radio103550.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				
				final String fileName =
					intent.getStringExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME");
				final long maxAgeMillis =
					intent.getLongExtra(
						"com.mivorio.dev260045.app472730.PlaylistManager.extra.MAX_AGE_MILLISECS",
						TimeUnit.DAYS.toMillis(1));
				if (fileName != null &&
					!"".equals(fileName)) {
					Playlist playlist = loadPlaylist(
						fileName,
						maxAgeMillis);
					
					// Checked ahead of the result, so any cancellation, even after a successful
					// load, ends in CANCELLED_LOADING.
					if (cancelled ||
						(store != null &&
						 store.isCancelled()) ||
						(expander != null &&
						 expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);	
						broadcastError(
							fileName, 
							null);
					}
					else if (playlist != null) {					
						if (playlist != null) {
							Intent i = new Intent();
							i.setAction("com.mivorio.dev260045.app472730.Radio103550.PlaylistManager.broadcast.PLAYLIST_LOADED");        		
							i.addCategory(Intent.CATEGORY_DEFAULT);
							
							// Set before the broadcast so receivers find the new playlist through
							// getCurrentPlaylist.
							Radio103550_PlaylistManager.currentPlaylist = playlist; 
							i.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", fileName);
							sendBroadcast(i);
						}
					}
					else {
						// Reached when loadPlaylist returned null without cancellation. STATUS
						// then holds NOT_FOUND, STALE, ERROR_LOADING, or LOADING after a failed
						// store.
						Intent i = new Intent();
						i.setAction("com.mivorio.dev260045.app472730.Radio103550.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");        		
						i.addCategory(Intent.CATEGORY_DEFAULT);
						i.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.STATUS", status.name());
						i.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", fileName);
						sendBroadcast(i);
					}
				}
				else {
					// Reached when the file name is null or empty.
					setStatus(PlaylistStatus.ERROR_LOADING);	
					broadcastError(
						fileName, 
						null);
				}	
			}
			else if ("com.mivorio.dev260045.app472730.Radio103550.PlaylistManager.action.EXPAND".equals(action)) {
				// EXPANDING is saved before anything else, so isExpanding is true during the
				// build.
				setStatus(PlaylistStatus.EXPANDING);								
				
				final Playlist origPlaylist = Radio103550_PlaylistManager.currentPlaylist;
				if (origPlaylist != null) {
					final String origPlaylistId = origPlaylist.getId();

					// These four ids name the string-array resources passed to addTracks.
					final int filesResId = intent.getIntExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent.getIntExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

					final String fileName =
							intent.getStringExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME");
					// True only when SAVE_AFTER_EXPANDING is set and the name is not empty. A null
					// name still passes, and savePlaylist then reports ERROR_SAVING.
					final boolean saveToFile =
							(!"".equals(fileName) &&
									intent.getBooleanExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

					Playlist expandedPlaylist = null;

					// A CANCEL that arrived before this point skips the build. The status written
					// here is what the check after the build uses to avoid reporting twice.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, origPlaylist.getId());
					}
					else if (origPlaylist != null){
						Resources resources = getResources();
						if (resources != null) {
							expander = new PlaylistExpander(origPlaylist.getId(), origPlaylist.getName());
							if (expander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);

								// Copies the original's modes and tracks into an expander created
								// with its id and name, then adds the resource tracks and builds.
								expandedPlaylist =
										expander.
												setShuffleMode(origPlaylist.getShuffleMode()).
												setRepeatMode(origPlaylist.getRepeatMode()).
												setLoadMode(origPlaylist.getLoadMode()).
												setTracks(origPlaylist.getTracks()).
												addTracks(files, titles, descriptions, trackTypes).
												build();
							}
						}
					}

					// Handle errors
					if (status == PlaylistStatus.CANCELLED_EXPANDING) {
						// Already reported above.
					}
					else if (expander != null &&
						expander.isCancelled()) {
						// The expander was cancelled during the build, which outranks any result.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, origPlaylistId);
					}
					else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null) {
							Intent i = new Intent();
							i.setAction("com.mivorio.dev260045.app472730.Radio103550.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							i.addCategory(Intent.CATEGORY_DEFAULT);

							// The expanded playlist replaces the shared one before the broadcast,
							// so a following SAVE writes it.
							Radio103550_PlaylistManager.currentPlaylist = expandedPlaylist;
							i.putExtra(
									"com.mivorio.dev260045.app472730.PlaylistManager.extra.PLAYLIST_ID",
									expandedPlaylist.getId());
							sendBroadcast(i);
						}

						// Runs after EXPANDED is broadcast; savePlaylist then moves the status
						// through SAVING.
						if (saveToFile) {
							savePlaylist(
									expandedPlaylist,
									fileName);
						}
					}
					else {
						// The build returned null without being cancelled.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, origPlaylistId);
					}
				}
				else {
					// There is nothing to expand because no playlist is current.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if ("com.mivorio.dev260045.app472730.Radio103550.PlaylistManager.action.SAVE".equals(action)) {		
				// Saves the current playlist; when there is none, savePlaylist ends in
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				
				final String fileName =
					intent.getStringExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME");
				savePlaylist(
					Radio103550_PlaylistManager.currentPlaylist,
					fileName);
			}
			else if ("com.mivorio.dev260045.app472730.Radio103550.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancellation is handled in onStartCommand.
			}
		}        
    }
	
	@Override
	public int onStartCommand(
			final Intent intent, 
			final int flags,
			final int startId) {
        if (intent != null) {
        	final String action = intent.getAction();
			// Called on the main thread when the intent arrives, so it can reach a request already
			// running on the worker; onHandleIntent later receives the same CANCEL and does
			// nothing with it.
			if ("com.mivorio.dev260045.app472730.Radio103550.PlaylistManager.action.CANCEL".equals(action)) {        		
        		cancelled = true;
        		
        		if (store != null) {
        			store.state = TaskState.CANCELLED;
        		}
        		
        		if (expander != null) { 
        			expander.cancel(); 
        		}
        		
        		stopSelf();
        	}
        }
		
		// Queues the intent for onHandleIntent, CANCEL included.
		return super.onStartCommand(intent, flags, startId);
	}		
}
