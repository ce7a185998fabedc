/*
 * Runs playlist load, expand and save requests as an IntentService whose onHandleIntent handles
 * one intent at a time on a worker thread, dispatching on the action. onStartCommand runs on the
 * main thread and acts on CANCEL at once, setting a flag and cancelling whatever store or expander
 * is running. Every status change is kept in a field and committed to private SharedPreferences,
 * which the static helpers read back for other components, and each result is announced by
 * broadcast. The static currentPlaylist feeds EXPAND and SAVE and is replaced by a successful LOAD
 * or EXPAND.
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

public class Radio103643_PlaylistManager extends IntentService {
	/**
	 * Volatile because the worker thread assigns it and main-thread callbacks read it; each load
	 * and each save creates a new store here.
	 */
	private volatile PlaylistStore storage;
	private volatile PlaylistExpander expander;
	/**
	 * Raised only by a CANCEL in onStartCommand and never reset in this class, so it marks every
	 * later LOAD, and every later EXPAND with a current playlist, as cancelled.
	 */
	private volatile boolean cancelRequested;
	/**
	 * Updated only in setStatus, which persists the same value under STATUS.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Static, so it survives the service instance; LOAD and EXPAND replace it on success, while
	 * EXPAND and SAVE use it as input.
	 */
	private static Playlist currentPlaylist;


	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	public Radio103643_PlaylistManager() {
		super(Radio103643_PlaylistManager.class.getSimpleName());
	}
	
	
	/**
	 * Creates a PlaylistStore, loads the file, and parses it only if its timestamp is no older
	 * than maxAgeMillis measured from a time taken before the read; a maxAgeMillis of zero or less
	 * disables the check. Example: with maxAgeMillis 3,600,000, a file stamped 3,000,000 ms ago is
	 * parsed and marked FRESH, while one stamped 4,000,000 ms ago, or stamped later than now, is
	 * STALE and returns null.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		
		Playlist result = null;

		// Kept in the field so onStartCommand can mark it cancelled while the read is under way.
		storage = new PlaylistStore();
		if (storage != null) {
			try {
				// Captured before loading, so read time is not added to the file's age.
				long currentTimeMillis = System.currentTimeMillis();

				// Attempt to load the playlist from the file.
				storage.load(this,filename);
				
				// If the playlist could be loaded and it's less than maxAgeMillis old, attempt to parse it.
				if (storage.isCancelled() || storage.isFailed()) {
					if (storage.isFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				} else {
					
					long ageMillis = currentTimeMillis - storage.timestamp;
					if (maxAgeMillis > 0 && (ageMillis < 0 || ageMillis > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					} else {
					
						// Try to parse the playlist.
						result = storage.readPlaylist(this);
						// Set only once readPlaylist has returned without throwing.
						setStatus(PlaylistStatus.FRESH);

					}
				}

			} catch (FileNotFoundException e) {
				// This catch comes before the IOException one, so a missing file reports NOT_FOUND
				// instead of ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);				
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		// Null unless the file was read and found fresh. After a failed read the status is
		// ERROR_LOADING; after a cancelled read it is left as the caller set it.
		return result;
	}
	
	
	/**
	 * Returns the last committed status so callers outside the service can poll it, or UNKNOWN if
	 * none has been stored. valueOf throws IllegalArgumentException if the stored text matches no
	 * PlaylistStatus constant.
	 */
	static PlaylistStatus getStoredStatus(ContextWrapper context) {
		
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		
		SharedPreferences preferences = context.getSharedPreferences("com.mivorio.dev260045.app472730.Radio103643.PlaylistManager", Context.MODE_PRIVATE);
		if (preferences != null) {
			if (preferences.contains("STATUS")) {
				result = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));	
			}
		}
		
		return result;
	}

	
	static void setCurrentPlaylist(Playlist value) {
		currentPlaylist = value;
	}
	
	
	/**
	 * Leads to SAVED plus a PLAYLIST_SAVED broadcast, or to ERROR_SAVING plus an error broadcast.
	 * A null playlist, a null or empty filename, or an IOException from save each leave the status
	 * other than SAVED, which the last check converts into the error.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		
		if (playlist != null && filename != null && !"".equals(filename)) {
			
			setStatus(PlaylistStatus.SAVING);
	
			// Stored in the field so onDestroy can find it; onDestroy leaves the store alone while
			// the status is SAVING.
			storage = new PlaylistStore(playlist);
			if (storage != null) {
			
				try {
					
					// Store the playlist in a file.
					storage.save(this,filename);
					
					// Committed ahead of the broadcast, so receivers reading the stored status
					// find SAVED.
					setStatus(PlaylistStatus.SAVED);
					
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.mivorio.dev260045.app472730.Radio103643.PlaylistManager.broadcast.PLAYLIST_SAVED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(broadcastIntent);
					
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		if (status != PlaylistStatus.SAVED) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	
	/**
	 * commit() stores the value synchronously, so it is persisted before the caller sends any
	 * broadcast about it.
	 */
	private void setStatus(PlaylistStatus value) {
		status = value;
		
		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev260045.app472730.Radio103643.PlaylistManager", Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}

	}

	
	/**
	 * The STATUS extra is read from the field, which is why every caller sets the failure status
	 * first.
	 */
	private void broadcastError(String filename, String playlistId) {
		
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.mivorio.dev260045.app472730.Radio103643.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.STATUS", status.name());
		
		if (filename != null)
			broadcastIntent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", filename);
		
		if (playlistId != null)
			broadcastIntent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		
		sendBroadcast(broadcastIntent);

	}
	

	/**
	 * Works from the persisted status, so it reports the last committed value even when no
	 * instance is running.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return getStoredStatus(context) == PlaylistStatus.EXPANDING;
	}


	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStoredStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}


	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStoredStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	
	@Override
	public void onDestroy() {
		
		// Cancelling the store is skipped during a save; otherwise a pending or running store is
		// marked cancelled.
		if (this.status != PlaylistStatus.SAVING) {
			
			if ((this.storage != null) && (this.storage.isPending() || this.storage.isRunning())) {
				this.storage.state = TaskState.CANCELLED;
			}
		}
			
		// A pending or running expander is cancelled regardless of status.
		if ((this.expander != null) && (this.expander.isPending() || this.expander.isRunning())) {
			this.expander.cancel();
		}
		
		super.onDestroy();
	}
	

	/**
	 * Called on the worker thread for one queued intent at a time; any action not matched below
	 * does nothing.
	 */
	@Override
	protected void onHandleIntent(Intent workIntent) {
		
		if (workIntent == null)
			return;
		
		String action = workIntent.getAction();
		
		// Load a stored playlist from a file.
		if ("com.mivorio.dev260045.app472730.Radio103643.PlaylistManager.action.LOAD".equals(action)) {
			
			setStatus(PlaylistStatus.LOADING);
			
			String filename = workIntent.getStringExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME");
			
			// One day, 86,400,000 ms, computed in int and then widened; the default when
			// MAX_AGE_MILLISECS is missing.
			long oneDayMillisecs = (24 * 60 * 60 * 1000);
			long maxAgeMillisecs = workIntent.getLongExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.MAX_AGE_MILLISECS", oneDayMillisecs);
			
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename,null);
				
			} else {
			
				Playlist playlist = this.loadPlaylist(filename, maxAgeMillisecs);
				
				// Any of three signals counts as cancelled: the CANCEL flag, a store marked
				// cancelled, or a cancelled expander left from an earlier EXPAND; a loaded
				// playlist is then discarded.
				if (!cancelRequested && (this.storage == null || !this.storage.isCancelled()) && (this.expander == null || !this.expander.isCancelled())) {
					if (playlist != null) {
						
						if (playlist != null) {
							
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev260045.app472730.Radio103643.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before the broadcast, so receivers calling getCurrentPlaylist
							// get the new playlist.
							currentPlaylist = playlist;
							broadcastIntent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcastIntent);
						}
						
					} else {

						// STATUS here is whatever loadPlaylist left: STALE, NOT_FOUND,
						// or ERROR_LOADING.
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.mivorio.dev260045.app472730.Radio103643.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.STATUS", status.name());
						broadcastIntent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(broadcastIntent);
						
					}
				} else {
					setStatus(PlaylistStatus.CANCELLED_LOADING);						
					broadcastError(filename, null);
				}
			}
			
			
		// Expand the current playlist using the supplied resources and make the result the current playlist.
		} else if ("com.mivorio.dev260045.app472730.Radio103643.PlaylistManager.action.EXPAND".equals(action)) {
			
			setStatus(PlaylistStatus.EXPANDING);

			Playlist playlist = null;
			
			Playlist source = currentPlaylist;
			
			if (source != null) {

				String workingId = source.getId();
				
				// Resource ids of the four string arrays that are added as tracks; each is 0 if
				// its extra is missing.
				int filesResId = workIntent.getIntExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILES_RES_ID", 0);
				int titlesResId = workIntent.getIntExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.TITLES_RES_ID", 0);
				int descriptionsResId = workIntent.getIntExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				int trackTypesResId = workIntent.getIntExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
				
				String filename = workIntent.getStringExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME");
				
				boolean saveAfterExpanding = false;
				// A null filename also passes, so SAVE_AFTER_EXPANDING is still read, and the
				// later savePlaylist call then ends in ERROR_SAVING.
				if (!"".equals(filename)) {
					saveAfterExpanding = workIntent.getBooleanExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
				}
				
				// A CANCEL that arrived earlier stops the expansion here, before any expander is
				// created, and the return skips the checks below.
				if (cancelRequested) {
					
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, source.getId());						
					return;

				} else if (source == null) {
					
				} else {
					
					Resources r = this.getResources();
					if (r != null) {
						
						// Held in the field so onStartCommand and onDestroy can cancel it during
						// build.
						expander = new PlaylistExpander(source.getId(),source.getName());
						if (expander != null) {
							
							String[] locationsArray = r.getStringArray(filesResId);
							String[] titlesArray = r.getStringArray(titlesResId);
							String[] descriptionsArray = r.getStringArray(descriptionsResId);
							String[] trackTypesArray = r.getStringArray(trackTypesResId);
							
							// Built from the source's tracks and modes plus the entries of the
							// four resource arrays; the expander was created with the source's id
							// and name.
							playlist = expander.setTracks(source.getTracks())
									.setShuffleMode(source.getShuffleMode())
									.setRepeatMode(source.getRepeatMode())
									.setLoadMode(source.getLoadMode())
									.addTracks(locationsArray,titlesArray,descriptionsArray,trackTypesArray)
									.build();

							
						}
					}
					
				}
			
				// Only the expander's own cancelled state is tested here, because a CANCEL seen
				// before the build has already returned above.
				if (this.expander != null && this.expander.isCancelled()) {

					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, workingId);						
					
				} else if (playlist == null) {
					
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, workingId);						
					
				} else {
					
					setStatus(PlaylistStatus.EXPANDED);
					
					if (playlist != null) {
						
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.mivorio.dev260045.app472730.Radio103643.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Replaced before sending, so receivers that call getCurrentPlaylist get
						// the expanded playlist.
						currentPlaylist = playlist;
						broadcastIntent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
						sendBroadcast(broadcastIntent);
					}
					
					// Happens after the EXPANDED broadcast, so the status moves on through SAVING
					// to SAVED or ERROR_SAVING.
					if (saveAfterExpanding) {
						savePlaylist(playlist, filename);
					}
				}
				
			} else {
			
				// Source playlist is null.
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				// With no current playlist there is no id to report, so the error broadcast has no
				// PLAYLIST_ID.
				broadcastError(null, null);						
			}
			
		// Save the current playlist to a local file.
		} else if ("com.mivorio.dev260045.app472730.Radio103643.PlaylistManager.action.SAVE".equals(action)) {
			
			setStatus(PlaylistStatus.SAVING);
			
			// If currentPlaylist is null or the filename is missing, savePlaylist skips the write
			// and replaces SAVING with ERROR_SAVING.
			savePlaylist(currentPlaylist, workIntent.getStringExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME"));
			
		} else if ("com.mivorio.dev260045.app472730.Radio103643.PlaylistManager.action.CANCEL".equals(action)) {
			// Cancellation is handled in onStartCommand.
		}
	}

	/**
	 * On the main thread, ahead of the worker queue, so CANCEL reaches a LOAD or EXPAND that is
	 * already running. The intent still goes to super and later to onHandleIntent, which ignores
	 * it; stopSelf leads on to onDestroy.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		if (intent != null) {
			
			String action = intent.getAction();
			if ("com.mivorio.dev260045.app472730.Radio103643.PlaylistManager.action.CANCEL".equals(action)) {

				cancelRequested = true;
				
				if (storage != null) {
					storage.state = TaskState.CANCELLED;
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
