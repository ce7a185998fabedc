/*
 * Loads, expands and saves a playlist on an IntentService worker thread, one queued intent at a
 * time. LOAD reads a file and applies an age limit, EXPAND appends resource-backed tracks to the
 * static current playlist, and SAVE writes it out. Every step persists a PlaylistStatus to private
 * SharedPreferences, read back by the static status helpers, and reports its result by broadcast.
 * CANCEL is intercepted in onStartCommand on the main thread, where it sets volatile flags and
 * cancels the active store or expander, which the worker checks after loading or building.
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

public class Radio103530_PlaylistManager extends IntentService {
	/** The container (i.e. list) of media instances needed to play the audio feed. */
	private static Playlist currentPlaylist;
	/**
	 * Set only by CANCEL in onStartCommand and never cleared. volatile lets the worker thread see
	 * the change without locking.
	 */
	private volatile boolean cancelled;
	/**
	 * Holds the store from the latest load or save, so a CANCEL or onDestroy reaches the task in
	 * progress.
	 */
	private volatile PlaylistStore cache;
	private volatile PlaylistExpander expander;
	/**
	 * Mirrors the last status passed to setStatus. Broadcasts read the STATUS extra from this
	 * field instead of from preferences.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	
	public Radio103530_PlaylistManager() {
		super("Radio103530_PlaylistManager");
	}
	
	
	/**
	 * Stays null until a successful LOAD or EXPAND, or a call to setCurrentPlaylist.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	
	/**
	 * Returns a playlist only for an uncancelled, unfailed store whose timestamp passes the age
	 * check. Otherwise it returns null: STALE, NOT_FOUND or ERROR_LOADING is set for an old file,
	 * a missing file or an IOException, and a cancelled or failed store leaves the status
	 * unchanged.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		this.cache = new PlaylistStore();
		if (this.cache != null) {
			try {
				long now = System.currentTimeMillis();
				this.cache.load(this, filename);
				if (!this.cache.isCancelled() && !this.cache.isFailed()) {
					// Example: a timestamp 30 hours old gives an age of 108,000,000 ms. That
					// exceeds the one-day default of 86,400,000, so the status is STALE and null
					// is returned. Passing a max age of 0 accepts any age.
					long age = now - this.cache.timestamp;
					// A positive max age rejects playlists that are too old or dated in the future.
					if (maxAge > 0 && (age < 0 || age > maxAge)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = this.cache.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	
	/**
	 * Works from any ContextWrapper because it reads preferences rather than the service field.
	 * Returns UNKNOWN when no status was stored, and valueOf throws IllegalArgumentException on a
	 * stored name that is not a constant.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences sp = context.getSharedPreferences("com.mivorio.dev260045.app472730.Radio103530.PlaylistManager", Context.MODE_PRIVATE);
		if (sp != null && sp.contains("STATUS") == true) {
			status = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		
		return status;
	}
	
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	
	/**
	 * Needs a non-null playlist and a non-empty file name. Success ends in SAVED and a
	 * PLAYLIST_SAVED broadcast; bad arguments or an IOException end in ERROR_SAVING and an error
	 * broadcast that carries the file name when it is non-null.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			this.cache = new PlaylistStore(playlist);
			if (this.cache == null) {
				return;
			}
			try {
				this.cache.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
		
				// Broadcast that the current playlist was saved.
				Intent intent = new Intent();
				intent.setAction("com.mivorio.dev260045.app472730.Radio103530.PlaylistManager.broadcast.PLAYLIST_SAVED");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(intent);
				
				// The return keeps a successful save from reaching the ERROR_SAVING lines below.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	
	/**
	 * commit() persists synchronously, so the status the static helpers read is already on disk
	 * when this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		
		SharedPreferences sp = getSharedPreferences("com.mivorio.dev260045.app472730.Radio103530.PlaylistManager", Context.MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}
	
	
	/**
	 * Reads the status field, so setStatus with the failure reason must come first. Optional
	 * extras are left out when null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev260045.app472730.Radio103530.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.STATUS", this.status.name());
		if (filename != null) {
			intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(intent);
	}   
	
	
	/**
	 * This and the next two helpers depend only on the persisted status, so they can be called
	 * without a reference to the service.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	
	@Override
	public void onDestroy() {
		// Leaves an active save alone. A pending or running load is stopped by writing CANCELLED
		// into the store's state.
		if (this.status != PlaylistStatus.SAVING) {
			// Cancel the cache loader if its still running.
			if (this.cache != null &&
				(this.cache.isPending() == true || this.cache.isRunning() == true)) {
				this.cache.state = TaskState.CANCELLED;
			}
		}
	
		// Cancel the playlist expander if its still running.
		if (this.expander != null &&
			(this.expander.isPending() == true || this.expander.isRunning() == true)) {
			this.expander.cancel();
		}
		
		super.onDestroy();
	}
	
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// Handle the LOAD, EXPAND and SAVE actions.
		if (intent != null) {
			String action = intent.getAction();
	        if ("com.mivorio.dev260045.app472730.Radio103530.PlaylistManager.action.LOAD".equals(action)) {
				// Recording LOADING first lets isLoadingOrExpanding see the load while it runs.
				setStatus(PlaylistStatus.LOADING);
	        	Playlist playlist = null;
	        	// The maximum playlist age defaults to one day.
				final String filename = intent.getStringExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME");
				// The default works out to 86,400,000 ms, small enough for the int multiplication
				// not to overflow.
				final long maxAge = intent.getLongExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.MAX_AGE_MILLISECS", 1*24*60*60*1000);
				if (filename != null && !"".equals(filename)) {
					playlist = loadPlaylist(filename, maxAge);

					// Checked after loadPlaylist returns, so a CANCEL during the read, or an
					// expander on this instance that was cancelled earlier, yields
					// CANCELLED_LOADING even when a playlist was read.
					if (this.cancelled == false &&
							(this.cache == null || this.cache.isCancelled() == false) &&
							(this.expander == null || this.expander.isCancelled() == false)) {
						if (playlist != null) {
							// Broadcast that the playlist was loaded & is being used.
							if (playlist != null) {
								Intent broadcast = new Intent();
								broadcast.setAction("com.mivorio.dev260045.app472730.Radio103530.PlaylistManager.broadcast.PLAYLIST_LOADED");
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);
								// Assigned before sending, so a receiver that calls
								// getCurrentPlaylist sees the loaded playlist.
								Radio103530_PlaylistManager.currentPlaylist = playlist;
								broadcast.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(broadcast);
							}
						} else {
							// Broadcast that the playlist was not loaded.
							Intent broadcast = new Intent();
							broadcast.setAction("com.mivorio.dev260045.app472730.Radio103530.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// The status here is STALE, NOT_FOUND or ERROR_LOADING, or still
							// LOADING when the store reported failure without throwing.
							broadcast.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.STATUS", this.status.name());
							broadcast.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcast);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
					// A null or empty file name never reaches the store and is reported as
					// ERROR_LOADING.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if ("com.mivorio.dev260045.app472730.Radio103530.PlaylistManager.action.EXPAND".equals(action)) {
				// EXPANDING is recorded before the null check, so a missing current playlist ends
				// as ERROR_EXPANDING with no id.
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist playlist = Radio103530_PlaylistManager.currentPlaylist;
				if (playlist != null) {
					final String playlistId = playlist.getId();
					// A missing extra leaves the id at 0, which is not a valid resource id, so
					// getStringArray would throw Resources.NotFoundException.
					final int fileResId = intent.getIntExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent.getIntExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filename = intent.getStringExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME");
					// Example: SAVE_AFTER_EXPANDING true with an empty file name gives false here,
					// while a null file name gives true and then fails with ERROR_SAVING inside
					// savePlaylist.
					boolean save = "".equals(filename) ? false : intent.getBooleanExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					Playlist expandedPlaylist = null;
					// A CANCEL received before this point records CANCELLED_EXPANDING and reports
					// it, and the status check after the build then skips the other outcomes.
					if (this.cancelled == true) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
					} else if (playlist != null) {
						final Resources resources = getResources();
						if (resources != null) {
							this.expander = new PlaylistExpander(playlist.getId(), playlist.getName());
							if (this.expander != null) {
								final String[] files = resources.getStringArray(fileResId);
								final String[] titles = resources.getStringArray(titlesResId);
								final String[] descriptions = resources.getStringArray(descriptionsResId);
								final String[] trackTypes = resources.getStringArray(trackTypesResId);
								// The builder starts from the current playlist's tracks and modes,
								// then adds the four resource arrays before build.
								expandedPlaylist = this.expander
								.setTracks(playlist.getTracks())
								.setShuffleMode(playlist.getShuffleMode())
								.setRepeatMode(playlist.getRepeatMode())
								.setLoadMode(playlist.getLoadMode())
								.addTracks(files, titles, descriptions, trackTypes)
								.build();
							}
						}
					}
					
					if (this.status == PlaylistStatus.CANCELLED_EXPANDING) {
						// Cancelled before the build started, and already reported above.
					} else if (this.expander != null &&
						this.expander.isCancelled() == true) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						
						// Broadcast that the playlist was expanded and should be used.
						if (expandedPlaylist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction("com.mivorio.dev260045.app472730.Radio103530.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// The static playlist is replaced before the broadcast, so receivers
							// can fetch the expanded playlist through getCurrentPlaylist.
							Radio103530_PlaylistManager.currentPlaylist = expandedPlaylist;
							broadcast.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
							sendBroadcast(broadcast);
						}
		
						// Save the expanded playlist.
						if (save == true) {
							// Runs after the EXPANDED broadcast on the same worker thread, which
							// moves the status on to SAVED or ERROR_SAVING.
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.mivorio.dev260045.app472730.Radio103530.PlaylistManager.action.SAVE".equals(action)) {
				// savePlaylist records SAVING again itself, and a null current playlist ends as
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(Radio103530_PlaylistManager.currentPlaylist, intent.getStringExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME"));
			} else if ("com.mivorio.dev260045.app472730.Radio103530.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancelling is handled in onStartCommand().
			}
		}
	}
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Cancel the service when the action is CANCEL.
		if (intent != null) {
			String action = intent.getAction();
			// onStartCommand runs on the main thread before the intent is queued, so this reaches
			// work that an earlier intent is doing on the worker thread.
			if ("com.mivorio.dev260045.app472730.Radio103530.PlaylistManager.action.CANCEL".equals(action)) {
				this.cancelled = true;
				
				// Cancel the file loader if it is still running.
				if (this.cache != null) {
					this.cache.state = TaskState.CANCELLED;
				}
				
				// Cancel the playlist expander if it is still running.
				if (this.expander != null) {
					this.expander.cancel();
				}
		
				// stopSelf leads to onDestroy. The CANCEL intent still goes to
				// super.onStartCommand, and onHandleIntent does nothing with it.
				stopSelf();
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
}
