/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * chosen by intent action, and answers each with a broadcast. CANCEL is caught in onStartCommand
 * on the main thread, where it marks the store and expander that the worker is using and sets a
 * flag the worker checks. Progress and results go through setStatus into private preferences, so
 * the static isLoading/isSaving style checks can read them from any context. LOAD and EXPAND put
 * their result in a static playlist field before broadcasting, and EXPAND and SAVE work on
 * whatever that field holds.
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

public class Radio103538_PlaylistManager extends IntentService  {
	/**
	 * Mirror of the persisted status; it feeds the STATUS extra of the error and not-loaded
	 * broadcasts, so it must be set before they are sent. Volatile because it is shared between
	 * the worker and main threads.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;	
	/**
	 * Static, so the playlist stays available across service instances through getCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	private volatile PlaylistStore store;
	private volatile PlaylistExpander expander;
	/**
	 * Raised only by a CANCEL seen in onStartCommand; the worker reads it after loading and before
	 * expanding.
	 */
	private volatile boolean cancelled;

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Loads the file, then returns its playlist only if the store was neither cancelled nor failed
	 * and its timestamp passes the age test; a null result leaves the reason in status, except
	 * after cancellation.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeLocal) {
		Playlist result = null;
		store = new PlaylistStore();
		if (store != null) {
			long now, age;
			try {
				// Taken before loading so the age reflects the file's timestamp, not the load
				// duration.
				now = System.currentTimeMillis();
				store.load(this, filename);
				if (store.isCancelled()) {
					// Loading was cancelled
				} else if (store.isFailed()) {
					// Loading failed
					setStatus(PlaylistStatus.ERROR_LOADING);
				} else {
					age = now - store.timestamp;
					// Zero or a negative maxAge accepts any age. With maxAge 86400000 and a
					// timestamp 90000000 ago, age exceeds the limit and the result is STALE; age
					// 3600000 passes and the playlist is read.
					if (maxAgeLocal <= 0L || (age >= 0L && age <= maxAgeLocal)) {
						result = store.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException x) {
				// A missing file is reported as NOT_FOUND rather than as a load error.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException x) {
				x.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}	
		}
		
		return result;
	}
		
	/**
	 * Returns UNKNOWN when nothing has been stored yet; otherwise the last value written by any
	 * instance of this class.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus result;
		SharedPreferences prefs;
		
		result = PlaylistStatus.UNKNOWN;
		prefs = contextWrapper.getSharedPreferences("com.mivorio.dev260045.app472730.Radio103538.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				// The stored string always comes from an enum name() in setStatus, so valueOf can
				// parse it.
				result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		
		return result;
	}
		
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Only a non-null playlist with a non-empty filename is written; every other case, and any
	 * IOException, ends in ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		Intent intent;
		
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			store = new PlaylistStore(playlist);
			if (store != null) {
				try {
					store.save(this, filename);
					
					setStatus(PlaylistStatus.SAVED);
		
					intent = new Intent();
					intent.setAction("com.mivorio.dev260045.app472730.Radio103538.PlaylistManager.broadcast.PLAYLIST_SAVED");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(intent);

					// Returns before the shared error path below.
					return;
				} catch (IOException x) {
					x.printStackTrace();
				}				
			}
		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	private void setStatus(PlaylistStatus newStatus) {
		SharedPreferences prefs;
		SharedPreferences.Editor prefsEditor;
		
		status = newStatus;
		
		// This class uses its own preferences file, so its status is kept apart from the other
		// manager's even though the extra keys are shared.
		prefs = getSharedPreferences("com.mivorio.dev260045.app472730.Radio103538.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("STATUS", newStatus.name());
				// Synchronous write, so a static status query made right after sees the change.
				prefsEditor.commit();
			}
		}
	}
	
	private void broadcastError(String filename, String playlistId) {
		Intent intent;
			
		intent = new Intent();	
		intent.setAction("com.mivorio.dev260045.app472730.Radio103538.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Sends the most recent status, so callers set the error or cancel status before calling
		// this.
		intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(intent);
	}
	
	static boolean isExpanding(ContextWrapper contextWrapper) {
		boolean result;
		
		result = (getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
		
		return result;
	}
	
	/**
	 * True while a request that replaces the current playlist is reported as running.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		boolean result;
		PlaylistStatus thisStatus;
		
		thisStatus = getStatus(contextWrapper);
		result = (thisStatus == PlaylistStatus.LOADING || thisStatus == PlaylistStatus.EXPANDING);
		
		return result;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		boolean result;
		PlaylistStatus thisStatus;
		
		thisStatus = getStatus(contextWrapper);
		result = (thisStatus == PlaylistStatus.SAVING || thisStatus == PlaylistStatus.EXPANDING);
		
		return result;
	}

	public Radio103538_PlaylistManager() {
		super("Radio103538_PlaylistManager");
	}
	
	@Override 
	public void onCreate() {
		super.onCreate();
	}
	
	@Override 
	public void onDestroy() {
		// While saving, the store is not marked cancelled, so a write in progress is allowed to
		// finish; loads and expansions are stopped.
		if (status != PlaylistStatus.SAVING && store != null) {
			if (store.isPending() || store.isRunning()) {
				store.state = TaskState.CANCELLED;
			}
		}
		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
		
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {		
		Playlist newPlaylist;
		String action, filename, filename2;
		Intent intent2;
		long maxAge;
		String oldPlaylistId;
		Playlist playlist;
		Resources resources;
		
		if (intent != null) {
			action = intent.getAction();
			if ("com.mivorio.dev260045.app472730.Radio103538.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				filename = intent.getStringExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME");
				// defaults to one day
				maxAge = intent.getLongExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				
				if (filename != null && !"".equals(filename)) {
					playlist = loadPlaylist(filename, maxAge);
					
					// Any cancel signal wins over a loaded playlist, and the result is dropped
					// with CANCELLED_LOADING.
					if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							intent2 = new Intent();
							intent2.setAction("com.mivorio.dev260045.app472730.Radio103538.PlaylistManager.broadcast.PLAYLIST_LOADED");
							intent2.addCategory(Intent.CATEGORY_DEFAULT);
							
							// Set before broadcasting so a receiver reading getCurrentPlaylist
							// gets the loaded playlist.
							currentPlaylist = playlist;
							
							intent2.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(intent2);
						}
					} else {
						// Reached when no playlist came back; STATUS says whether it was stale,
						// missing or failed.
						intent2 = new Intent();
						intent2.setAction("com.mivorio.dev260045.app472730.Radio103538.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						intent2.addCategory(Intent.CATEGORY_DEFAULT);
						intent2.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.STATUS", status.name());
						intent2.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(intent2);
					}						
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if ("com.mivorio.dev260045.app472730.Radio103538.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				newPlaylist = null;
				resources = null;
				playlist = currentPlaylist;
				// Without a current playlist there is nothing to expand, so the request fails at
				// once.
				if (playlist != null) {
					oldPlaylistId = playlist.getId();
					int tracks_raw_res_id = intent.getIntExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILES_RES_ID", 0);
					int titles_res_id = intent.getIntExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptions_res_id = intent.getIntExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int track_types_res_id = intent.getIntExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					filename2 = intent.getStringExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME");
					boolean isSaveAfterExpanding = false;
					// Only an empty filename turns the save off; a null one still reads the flag
					// and later fails in savePlaylist.
					if (!"".equals(filename2)) {
						isSaveAfterExpanding = intent.getBooleanExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					}
	
					// A cancel that arrived before this point is reported here and skips building
					// entirely.
					if (cancelled) {	
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
					} else if (playlist != null) {
						resources = getResources();
						if (resources != null) {
							expander = new PlaylistExpander(playlist.getId(), playlist.getName());
							if (expander != null) {
								String[] strings_tracks_raw = resources.getStringArray(tracks_raw_res_id);
								String[] strings_titles = resources.getStringArray(titles_res_id);
								String[] strings_descriptions = resources.getStringArray(descriptions_res_id);
								String[] strings_track_types = resources.getStringArray(track_types_res_id);
								// The expander copies the current playlist's modes and tracks and
								// adds the tracks from the four resource arrays, which are handed
								// over together.
								newPlaylist = expander.setShuffleMode(playlist.getShuffleMode()).setRepeatMode(playlist.getRepeatMode()).setLoadMode(playlist.getLoadMode()).setTracks(playlist.getTracks()).
										addTracks(strings_tracks_raw, strings_titles, strings_descriptions, strings_track_types).build();
							}
						}
					}			
	
					// Prevents a second cancel broadcast when the early branch already sent one.
					if (status == PlaylistStatus.CANCELLED_EXPANDING) {
						// Already reported when the cancel flag was seen before expanding.
					} else if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, oldPlaylistId);
					} else if (newPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (newPlaylist != null) {
							intent2 = new Intent();
							intent2.setAction("com.mivorio.dev260045.app472730.Radio103538.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							intent2.addCategory(Intent.CATEGORY_DEFAULT);
							
							// The expanded playlist replaces the old one before the broadcast so
							// receivers read the new version.
							currentPlaylist = newPlaylist;
							
							intent2.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.getId());
							sendBroadcast(intent2);	
						}
						
						// The save follows the EXPANDED broadcast, so receivers can get both an
						// expanded and a saved or save-error broadcast.
						if (isSaveAfterExpanding) {
							savePlaylist(newPlaylist, filename2);
						}
					} else {					
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, oldPlaylistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.mivorio.dev260045.app472730.Radio103538.PlaylistManager.action.SAVE".equals(action)) {
				// Saves whatever the static playlist holds, which stays null until a load, expand
				// or setCurrentPlaylist.
				setStatus(PlaylistStatus.SAVING);
				filename2 = intent.getStringExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME");
				savePlaylist(currentPlaylist, filename2);
			} else if ("com.mivorio.dev260045.app472730.Radio103538.PlaylistManager.action.CANCEL".equals(action)) {
				// cancellation is handled in onStartCommand
			} 
		}
	}

	@Override 
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action;
		
		if (intent != null) {
			action = intent.getAction();
			// Runs on the main thread while the worker may be blocked in a load or expand, which
			// is why the flags are volatile.
			if ("com.mivorio.dev260045.app472730.Radio103538.PlaylistManager.action.CANCEL".equals(action)) {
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

		// Passing the intent on queues it; its branch in onHandleIntent is empty.
		return super.onStartCommand(intent, flags, startId);
	}
}
