/*
 * Handles playlist load, expand and save requests one at a time on an IntentService worker thread
 * and reports every outcome as a broadcast. onHandleIntent picks the branch from the action. LOAD
 * reads a PlaylistStore file and checks its age. EXPAND builds a new playlist from the static
 * current playlist plus string-array resources. SAVE writes the current playlist to a file. Each
 * status change goes through setStatus, which keeps it in a field for broadcast extras and commits
 * it to SharedPreferences for the static readStatus helpers. CANCEL is handled in onStartCommand,
 * outside the worker.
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
 * Intents are processed in arrival order, so a SAVE queued after a LOAD works on the playlist that
 * LOAD published to currentPlaylist.
 */
public class Radio103619_PlaylistManager extends IntentService {

	//-------------------------------------------------------------------------
	// Public constants
	//-------------------------------------------------------------------------

	// Actions that can be requested
	public static final String ACTION_LOAD = "com.mivorio.dev260045.app472730.Radio103619.PlaylistManager.action.LOAD";
	public static final String ACTION_SAVE = "com.mivorio.dev260045.app472730.Radio103619.PlaylistManager.action.SAVE";
	public static final String ACTION_EXPAND = "com.mivorio.dev260045.app472730.Radio103619.PlaylistManager.action.EXPAND";
	/**
	 * Handled in onStartCommand, so it takes effect while another intent is still running; when
	 * the worker later reaches it, onHandleIntent does nothing.
	 */
	public static final String ACTION_CANCEL = "com.mivorio.dev260045.app472730.Radio103619.PlaylistManager.action.CANCEL";
	
	// Parameters that can be used in action requests
	public static final String EXTRA_FILENAME = 
		"com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME";
	/**
	 * Read as a long; zero or a negative value disables the age check in loadPlaylist.
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS = 
		"com.mivorio.dev260045.app472730.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = 
		"com.mivorio.dev260045.app472730.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = 
		"com.mivorio.dev260045.app472730.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = 
		"com.mivorio.dev260045.app472730.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = 
		"com.mivorio.dev260045.app472730.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/**
	 * Only EXPAND reads this, and only when that intent's filename is not the empty string.
	 */
	public static final String EXTRA_SAVE_AFTER_EXPANDING = 
		"com.mivorio.dev260045.app472730.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/**
	 * Holds a PlaylistStatus name, copied from the status field when the broadcast is built.
	 */
	public static final String EXTRA_STATUS = 
		"com.mivorio.dev260045.app472730.PlaylistManager.extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID = 
		"com.mivorio.dev260045.app472730.PlaylistManager.extra.PLAYLIST_ID";
	
	// Broadcasts that are generated after status changes
	public static final String BROADCAST_PLAYLIST_LOADED = 
		"com.mivorio.dev260045.app472730.Radio103619.PlaylistManager.broadcast.PLAYLIST_LOADED";
	/**
	 * Sent when loading produced no usable playlist; EXTRA_STATUS gives the reason, e.g. STALE or
	 * NOT_FOUND.
	 */
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = 
		"com.mivorio.dev260045.app472730.Radio103619.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = 
		"com.mivorio.dev260045.app472730.Radio103619.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = 
		"com.mivorio.dev260045.app472730.Radio103619.PlaylistManager.broadcast.PLAYLIST_SAVED";
	/**
	 * Carries EXTRA_STATUS plus the filename or the playlist id where the failing branch has them.
	 */
	public static final String BROADCAST_ERROR = 
		"com.mivorio.dev260045.app472730.Radio103619.PlaylistManager.broadcast.ERROR";
	
	// Default maximum age a stored playlist can reach before it is treated as stale
	public static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;  // 24 hours
	
	//-------------------------------------------------------------------------
	// Internal constants
	//-------------------------------------------------------------------------

	// The last known status of the Playlist manager is saved in SharedPreferences
	// so that it is possible to know whether the service is currently loading,
	// expanding or saving a playlist.  The relevant SharedPreferences name and
	// key are defined below:
	private static final String PLAYLIST_MANAGER_SHARED_PREFS_NAME = 
		"com.mivorio.dev260045.app472730.Radio103619.PlaylistManager";
	/**
	 * The value is a PlaylistStatus constant name, written by setStatus and turned back into the
	 * enum with valueOf in readStatus.
	 */
	private static final String SHARED_PREFS_KEY_STATUS = "STATUS";

	//-------------------------------------------------------------------------
	// Internal variables
	//-------------------------------------------------------------------------

	// Playlist store and expander references: 
	private volatile PlaylistStore playlistStore;
	/**
	 * Replaced by each load, save or expand and read by onStartCommand and onDestroy on the main
	 * thread, hence volatile.
	 */
	private volatile PlaylistExpander expander;

	// Status and cancellation flag: 
	private volatile PlaylistStatus status;
	/**
	 * Set only by a CANCEL in onStartCommand and never reset in this class, so it remains set for
	 * later intents in this instance.
	 */
	private volatile boolean cancelled;
	
	// The currently loaded or expanded playlist: 
	private static Playlist currentPlaylist;

	//-------------------------------------------------------------------------
	// Methods
	//-------------------------------------------------------------------------
	
	public Radio103619_PlaylistManager() {
		// The name is given to the IntentService worker thread.
		super("Radio103619_PlaylistManager");

		// Keeps status non-null so status.name() works in broadcasts sent before any setStatus.
		status = PlaylistStatus.UNKNOWN;
	}

	// Returns the current playlist:
	static Playlist getCurrentPlaylist() {
		// Static, so the playlist survives this service instance and is shared with package code
		// until replaced.
		return currentPlaylist;
	}

	// This method is used to get the last known status of the Playlist Manager:
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		// Returned when no status has been stored yet.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences prefs = contextWrapper.getSharedPreferences(
				PLAYLIST_MANAGER_SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			// valueOf throws IllegalArgumentException for a string that is not a PlaylistStatus
			// name, so only setStatus should write this key.
			if (prefs.contains(SHARED_PREFS_KEY_STATUS)) {
				status = PlaylistStatus.valueOf(prefs.getString(
						SHARED_PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}

		return status;
	}

	// Replaces the current playlist:
	static void setCurrentPlaylist(Playlist playlist) {
		// Lets other code provide the playlist that a later EXPAND or SAVE works on.
		currentPlaylist = playlist;
	}

	// Checks of the last known status of the Playlist Manager:
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}
	/**
	 * These read the committed value, which persists after the service stops, so e.g. EXPANDING
	 * stays reported until the next setStatus.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// If anything is being loaded or expanded, cancel it:
		if(status != PlaylistStatus.SAVING) {
			// A store that is saving is left to finish; a pending or running load is marked
			// cancelled through its state field.
			if(playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {
				playlistStore.state = TaskState.CANCELLED;
			}
		}
		// The expander is cancelled regardless of status.
		if(expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent workIntent) {
		if(workIntent == null) {
			return;
		}

		String action = workIntent.getAction();
		String filename;
		
		if(ACTION_LOAD.equals(action)) {
			// Load playlist ------------------------------------------------------------------------
			
			setStatus(PlaylistStatus.LOADING);
			boolean loaded = false;   
			Playlist playlist = null;
			
			// Get parameters:
			filename = workIntent.getStringExtra(EXTRA_FILENAME);
			long maxAgeMillisecs = workIntent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 
					DEFAULT_MAX_AGE_MILLISECS);
			
			// If the filename is null or the empty string then no point continuing:
			if(filename == null || "".equals(filename)) {
				// setStatus must run first because broadcastError reads the status field for
				// EXTRA_STATUS.
				setStatus(PlaylistStatus.ERROR_LOADING);
				
				broadcastError(filename, null);
			} else {
				// Null unless the file was fresh and readable; status is left at STALE, FRESH,
				// NOT_FOUND, ERROR_LOADING or still LOADING.
				playlist = loadPlaylist(filename, maxAgeMillisecs);
				
				// Check for cancellation:
				if(cancelled == true || (playlistStore != null && playlistStore.isCancelled()) ||
						(expander != null && expander.isCancelled())) {
					// Any of three signals counts: the service flag, the store just used, or a
					// cancelled expander left over from an earlier EXPAND.
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					
					broadcastError(filename, null);
				} else {
					if(playlist != null) {
						loaded = true;
					}

					if(loaded == true) {
						// Broadcast that a playlist has been loaded,
						// if playlist is non-null:
						if(playlist != null) {
							Intent intent = new Intent();
							intent.setAction(BROADCAST_PLAYLIST_LOADED);
							intent.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before the broadcast so receivers calling getCurrentPlaylist get
							// the new playlist.
							currentPlaylist = playlist;
							intent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(intent);
						}
					} else {
						// Broadcast that no playlist was loaded:
						Intent intent = new Intent();
						// Reached with status STALE, NOT_FOUND or ERROR_LOADING, with LOADING when
						// the store failed without throwing, or with FRESH when readPlaylist
						// returned null.
						intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						intent.putExtra(EXTRA_STATUS, status.name());
						intent.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(intent);
					}
				}
			}
		} else if(ACTION_EXPAND.equals(action)) {
			// Expand playlist ----------------------------------------------------------------------
	
			setStatus(PlaylistStatus.EXPANDING);
			// Becomes true only for a non-empty filename whose intent asks for saving.
			boolean save = false;
			Playlist sourcePlaylist = null;
			Playlist expanded = null;

			// Get the playlist to expand from the current playlist:
			sourcePlaylist = currentPlaylist;
			// Null until a LOAD succeeds or setCurrentPlaylist runs; that case ends in
			// ERROR_EXPANDING with no playlist id.
			if(sourcePlaylist != null) {
				// Keep the source playlist's ID for error broadcasts:
				String playlistId = sourcePlaylist.getId();

				// Get parameters:
				int filesResId = workIntent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId = workIntent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsResId = workIntent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResId = workIntent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				filename = workIntent.getStringExtra(EXTRA_FILENAME);
				
				// "".equals(null) is false, so a missing filename still reads the flag;
				// savePlaylist then refuses the null name with ERROR_SAVING.
				if(!"".equals(filename)) {
					save = workIntent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				}

				if(cancelled == true) {
					// A cancel seen here skips building, and expanded stays null for the checks
					// below.
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, sourcePlaylist.getId());
					expanded = null;
				} else {
					Resources resources = null;
	
					if(sourcePlaylist != null) {
						resources = getResources();
						if(resources != null) {
							// A new expander per request, kept in the field so a CANCEL can reach
							// it during build.
							expander = new PlaylistExpander(sourcePlaylist.getId(), 
									sourcePlaylist.getName());
							if(expander != null) {
								// An absent id extra reads as 0, which getStringArray rejects with
								// Resources.NotFoundException, so every extra must name a
								// string-array resource.
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								// Copies the source's tracks and shuffle, repeat and load modes,
								// adds the four resource arrays through addTracks, then builds.
								expanded = expander.setTracks(
										sourcePlaylist.getTracks()).setShuffleMode(sourcePlaylist.getShuffleMode()).setRepeatMode(
												sourcePlaylist.getRepeatMode()).setLoadMode(sourcePlaylist.getLoadMode()).addTracks(
														files, titles, descriptions, 
														trackTypes).build();
							}
						}
					}
				}
				
				// If expansion was cancelled, broadcast this:
				if(expander != null && expander.isCancelled() == true) {
					// Decided only by the expander's own cancelled state, whether or not the
					// early-cancel branch above ran.
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					
					broadcastError(null, playlistId);
				} else {
				
					// If the playlist was expanded, broadcast its completion,
					// if expanded is not null:
					if(expanded != null) {
						setStatus(PlaylistStatus.EXPANDED);

						if(expanded != null) {
							Intent intent = new Intent();
							intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							intent.addCategory(Intent.CATEGORY_DEFAULT);
							// Swapped in before the broadcast so listeners read the expanded
							// playlist.
							currentPlaylist = expanded;
							intent.putExtra(EXTRA_PLAYLIST_ID, expanded.getId());
							sendBroadcast(intent);
						}
						
						if(save == true) {
							// Runs after the EXPANDED broadcast; status then goes to SAVING and
							// ends at SAVED or ERROR_SAVING with its own broadcast.
							savePlaylist(expanded, filename);
						}
					} else if(cancelled == false) {
						// The cancelled == false guard keeps an early cancel, which left expanded
						// null, from also being reported as ERROR_EXPANDING.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						
						broadcastError(null, playlistId);
					}
				}
			} else {
				// Without a current playlist there is no id to report.
				setStatus(PlaylistStatus.ERROR_EXPANDING);

				// No playlist, so no playlist ID to report:
				broadcastError(null, null);
			}
		} else if(ACTION_SAVE.equals(action)) {
			// Save playlist ------------------------------------------------------------------------
			
			setStatus(PlaylistStatus.SAVING);

			// Get the playlist to save from the current playlist:
			Playlist sourcePlaylist = currentPlaylist;

			// Get parameters:
			filename = workIntent.getStringExtra(EXTRA_FILENAME);
			
			// A null current playlist or a null or empty filename gives ERROR_SAVING and an error
			// broadcast.
			savePlaylist(sourcePlaylist, filename);
		} else if(ACTION_CANCEL.equals(action)) {
			// Nothing to do here - cancellation is handled in onStartCommand.
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null) {
			String action = intent.getAction();

			if(ACTION_CANCEL.equals(action)) {
				// User cancelled loading or expanding -------------------------------------------------

				cancelled = true;

				// Runs on the main thread while the worker may be busy, so the store is marked
				// cancelled through its shared field.
				if(playlistStore != null) {
					playlistStore.state = TaskState.CANCELLED;
				}

				if(expander != null) {
					expander.cancel();
				}

				// Stops the service; onDestroy then cancels anything still pending or running.
				stopSelf();
			}
		}
			
		// Every intent, CANCEL included, goes on to IntentService for normal queueing.
		return super.onStartCommand(intent, flags, startId);
	}

	//-------------------------------------------------------------------------
	// Private methods
	//-------------------------------------------------------------------------

	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;

		// Load from file:
		playlistStore = new PlaylistStore();
		if(playlistStore != null) {
			try {
				// Captured before load, so age counts from the start of this request. With the
				// default 86400000 and a timestamp 90000000 ms earlier, the age is over the limit
				// and the result is STALE with no playlist.
				long now = System.currentTimeMillis();
				playlistStore.load(this, filename);
				// A cancelled or failed store yields null with status unchanged.
				if(!playlistStore.isCancelled() && !playlistStore.isFailed()) {
					// Check date:
					long ageMillisecs = now - playlistStore.timestamp;
					// A timestamp later than now gives a negative age, which also counts as stale.
					if(maxAgeMillisecs > 0 && 
							(ageMillisecs < 0 || ageMillisecs > maxAgeMillisecs)) {

						// The stored data is too old to use:
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = playlistStore.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException is a subclass of IOException, so it has to be caught first
				// to map to NOT_FOUND.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			} 
		}

		return playlist;
	}

	private void savePlaylist(Playlist playlist, String filename) {
		// Starts true so every path that misses a successful save ends in ERROR_SAVING.
		boolean error = true;
		
		if(playlist != null && filename != null && !"".equals(filename)) {
			// Save to file:
			setStatus(PlaylistStatus.SAVING);
			// Replaces the field, so CANCEL and onDestroy now act on this save's store.
			playlistStore = new PlaylistStore(playlist);
			if(playlistStore != null) {
				try {
					playlistStore.save(this, filename);
					error = false;
					setStatus(PlaylistStatus.SAVED);

					Intent intent = new Intent();
					intent.setAction(BROADCAST_PLAYLIST_SAVED);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(intent);
				} catch (IOException e) {
					e.printStackTrace();
				} 
			}
		}

		if(error == true) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			
			broadcastError(filename, null);
		}
	}

	private void setStatus(PlaylistStatus status) {
		this.status = status;

		SharedPreferences prefs = getSharedPreferences(
				PLAYLIST_MANAGER_SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) {
				editor.putString(SHARED_PREFS_KEY_STATUS, status.name());
				// commit stores synchronously, so readStatus elsewhere sees the value as soon as
				// setStatus returns.
				editor.commit();				
			}
		}
	}
	
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Uses the status field, so each caller sets the status before broadcasting.
		intent.putExtra(EXTRA_STATUS, status.name());
		if(filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if(playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(intent);		
	}
}
