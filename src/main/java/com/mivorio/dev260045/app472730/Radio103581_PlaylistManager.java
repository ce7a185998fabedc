/*
 * Runs playlist work on a background queue: it loads a stored playlist file and checks its age,
 * adds tracks from string-array resources to the loaded playlist, and writes a playlist back to a
 * file. Requests arrive as LOAD, EXPAND, SAVE or CANCEL intents. onHandleIntent works through the
 * first three in turn, while onStartCommand acts on CANCEL at once by flagging the active store or
 * expander. The static currentPlaylist links the steps: LOAD fills it, and EXPAND and SAVE read
 * it. Each step records its phase through setStatus, which persists it for readStatus and the
 * is-helpers, and reports its outcome in a broadcast carrying that status.
 */
package com.mivorio.dev260045.app472730;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio103581_PlaylistManager extends IntentService {

	/**
	 * Preferences file for the one "STATUS" key shared by setStatus and readStatus.
	 */
	private static final String PREFS_NAME = "com.mivorio.dev260045.app472730.Radio103581.PlaylistManager";

	private static final String ACTION_LOAD = "com.mivorio.dev260045.app472730.Radio103581.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.mivorio.dev260045.app472730.Radio103581.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.mivorio.dev260045.app472730.Radio103581.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.mivorio.dev260045.app472730.Radio103581.PlaylistManager.action.CANCEL";

	/**
	 * Outgoing broadcast actions, all sent with CATEGORY_DEFAULT; ERROR and NOT_LOADED include
	 * EXTRA_STATUS holding the status name when sent.
	 */
	private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev260045.app472730.Radio103581.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev260045.app472730.Radio103581.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev260045.app472730.Radio103581.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev260045.app472730.Radio103581.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = "com.mivorio.dev260045.app472730.Radio103581.PlaylistManager.broadcast.ERROR";

	/**
	 * Keys used in both incoming requests and outgoing broadcasts; these omit the Radio103581
	 * segment that the action strings carry.
	 */
	private static final String EXTRA_FILENAME = "com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev260045.app472730.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = "com.mivorio.dev260045.app472730.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev260045.app472730.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev260045.app472730.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev260045.app472730.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev260045.app472730.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev260045.app472730.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev260045.app472730.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * Static, so a loaded or expanded playlist outlives each service instance within the process
	 * and feeds later EXPAND and SAVE requests.
	 */
	private static Playlist currentPlaylist;
	static Playlist getCurrentPlaylist() { return currentPlaylist; }
	static void setCurrentPlaylist(Playlist p) {
		Radio103581_PlaylistManager.currentPlaylist = p;
	}

	/**
	 * Volatile since onHandleIntent writes it on the worker thread and onDestroy reads it on the
	 * main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Raised by CANCEL on the main thread and checked by the worker; no code here clears it for
	 * this instance.
	 */
	private volatile boolean cancelled;

	/**
	 * Each load, expand or save installs a new one here, which lets onStartCommand and onDestroy
	 * cancel the task in flight.
	 */
	private volatile PlaylistExpander expander;
	private volatile PlaylistStore playlistFile;

	public Radio103581_PlaylistManager() {
		super("Radio103581_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
    }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Called on the main thread before queueing, so CANCEL acts immediately instead of waiting
		// behind the request it is meant to stop.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistFile != null)
					playlistFile.state = TaskState.CANCELLED;
				if (expander != null)
					expander.cancel();
				// The service stop leads to onDestroy; the intent still goes to super below and is
				// queued, and onHandleIntent ignores it.
				stopSelf();
			}
		}
        return super.onStartCommand(intent, flags, startId);
    }

	@Override
	public void onDestroy() {
		// A pending or running store is marked cancelled unless the status says a save is in
		// progress, so a save is allowed to finish.
		if (status != PlaylistStatus.SAVING && playlistFile != null) {
			if (playlistFile.isPending() || playlistFile.isRunning())
				playlistFile.state = TaskState.CANCELLED;
		}
		if (expander != null &&
			(expander.isPending() || expander.isRunning()))
		{
			expander.cancel();
		}

		super.onDestroy();
    }

	@Override
	protected void onHandleIntent(Intent intent) {
        if (intent == null) {
			return;
		}
		
		final String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			// Set first, so a caller of readStatus sees LOADING for the whole request.
			setStatus(PlaylistStatus.LOADING);
			final String path = intent.getStringExtra(EXTRA_FILENAME);
			// Falls back to one day, 86,400,000 ms; a value of zero or below disables the age
			// check in loadPlaylist.
			final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
				DateUtils.DAY_IN_MILLIS);
			if (path == null || "".equals(path)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(path, null);
			}
			else {
				final Playlist p = loadPlaylist(path, maxAgeMillis);
				// A cancel during the load overrides any result, so a non-null p is discarded and
				// CANCELLED_LOADING is reported with the path.
				if (cancelled ||
					(playlistFile != null && playlistFile.isCancelled()) ||
					(expander != null && expander.isCancelled()))
				{
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(path, null);
				}
				else if (p != null) {
					if (p != null) {
						final Intent loadedIntent = new Intent();
						loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
						loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = p;
						loadedIntent.putExtra(EXTRA_FILENAME, path);
						sendBroadcast(loadedIntent);
					}
				}
				else {
					// No playlist came back; EXTRA_STATUS carries the status loadPlaylist left,
					// such as STALE, NOT_FOUND or ERROR_LOADING.
					final Intent notLoadedIntent = new Intent();
					notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
					notLoadedIntent.putExtra(EXTRA_FILENAME, path);
					sendBroadcast(notLoadedIntent);
				}
			}
		}
		else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			// Expands the playlist left by an earlier LOAD or EXPAND; with none, ERROR_EXPANDING
			// is sent with neither a path nor an ID.
			final Playlist p = currentPlaylist;
			String playlistID = null;
			if (p != null) {
				playlistID = p.getId();
				// A missing extra yields 0; each value must name a string-array resource for the
				// getStringArray calls below.
				final int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String path = intent.getStringExtra(EXTRA_FILENAME);
				// A null path passes this test; savePlaylist then turns it into ERROR_SAVING after
				// EXPANDED has been sent.
				final boolean saveAfterExpanding = !"".equals(path) &&
					intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				Playlist newP;
				// A cancel seen before building skips the expander and is reported here; the
				// !cancelled test further down keeps this path from also reporting
				// ERROR_EXPANDING.
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError((String)null, p.getId());
					newP = null;
				}
				else if (p != null) {
					final Resources res = getResources();
					if (res != null) {
						// Put in the field before building, so a CANCEL during the build can call
						// cancel on it from onStartCommand.
						expander = new PlaylistExpander(p.getId(), p.getName());
						if (expander != null) {
							final String[] files = res.getStringArray(filesResID);
							final String[] titles = res.getStringArray(titlesResID);
							final String[] descriptions = res.getStringArray(descriptionsResID);
							final String[] trackTypes = res.getStringArray(trackTypesResID);

							// Copies the current playlist's tracks and shuffle, repeat and load
							// modes, then hands the resource arrays, side by side, to addTracks
							// before building.
							newP = expander.
								setTracks(p.getTracks()).
								setShuffleMode(p.getShuffleMode()).
								setRepeatMode(p.getRepeatMode()).
								setLoadMode(p.getLoadMode()).
								addTracks(files, titles, descriptions, trackTypes).
								build();
						}
						else
							newP = null;
					}
					else
						newP = null;
				}
				else
					newP = null;
				// A cancel during the build is reported even when build returned a playlist; that
				// playlist is dropped, and currentPlaylist keeps the earlier one.
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError((String)null, playlistID);
				}
				else if (newP != null) {
					setStatus(PlaylistStatus.EXPANDED);
					if (newP != null) {
						final Intent expandedIntent = new Intent();

						expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Replaced before broadcasting, so listeners that call getCurrentPlaylist
						// on EXPANDED receive the new playlist.
						currentPlaylist = newP;
						expandedIntent.putExtra(EXTRA_PLAYLIST_ID, newP.getId());
						sendBroadcast(expandedIntent);
					}
					// The save follows the EXPANDED broadcast, so listeners see EXPANDED first and
					// then SAVED or ERROR.
					if (saveAfterExpanding)
						savePlaylist(newP, path);
				}
				else if (!cancelled) {
					// Reached when no playlist was built and no cancel was seen, so the failure is
					// reported with the playlist ID.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError((String)null, playlistID);
				}
			}
			else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError((String)null, (String)null);
			}
		}
		else if (ACTION_SAVE.equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			// Saves the current shared playlist; a null playlist or a missing path ends in
			// ERROR_SAVING.
			savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
		}
		else if (ACTION_CANCEL.equals(action)) {
			// cancellation is handled in onStartCommand
		}
    }

	/**
	 * Yields the playlist only for a file that loads and is fresh; otherwise it yields null and
	 * leaves the reason in status. The clock is read before load, so the age counts from the start
	 * of the request. With the one-day default, a file stamped 36 hours earlier is 129,600,000 ms
	 * old, which exceeds 86,400,000, so the result is STALE and null. A future timestamp makes the
	 * age negative and also counts as stale. A cancelled or failed store leaves the status at
	 * LOADING.
	 */
	private Playlist loadPlaylist(final String path, final long maxAgeMillis) {
		Playlist result = null;
		playlistFile = new PlaylistStore();
		PlaylistStore pl;
		if ((pl = playlistFile) != null) {
			try {
				final long now = System.currentTimeMillis();
				pl.load(this, path);
				if (!pl.isCancelled() && !pl.isFailed()) {
					final long fileAgeMillis = now - playlistFile.timestamp;
					if (maxAgeMillis > 0L && (fileAgeMillis < 0L || fileAgeMillis > maxAgeMillis))
						setStatus(PlaylistStatus.STALE);
					else {
						result = playlistFile.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			}
			catch (FileNotFoundException e) {
				// FileNotFoundException is a subclass of IOException and is caught first, so a
				// missing file becomes NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}

	/**
	 * Saves through a new store that replaces playlistFile; because status is SAVING, onDestroy
	 * does not cancel it. Success broadcasts SAVED with the path. A null playlist, a null or empty
	 * path, or an IOException sets ERROR_SAVING and broadcasts ERROR with the path.
	 */
	private void savePlaylist(final Playlist playlist, final String path) {
		PlaylistStore pl;
		if (playlist != null && path != null && !"".equals(path)) {
			setStatus(PlaylistStatus.SAVING);
			playlistFile = new PlaylistStore(playlist);
			if ((pl = playlistFile) != null) {
				try {
					pl.save(this, path);
					setStatus(PlaylistStatus.SAVED);
					final Intent intent = new Intent();
					intent.setAction(BROADCAST_PLAYLIST_SAVED);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra(EXTRA_FILENAME, path);
					sendBroadcast(intent);
				}
				catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(path, null);
				}
			}
		}
		else {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(path, null);
		}
	}

	/**
	 * Static read of the status saved by setStatus, usable from any component; returns UNKNOWN if
	 * nothing is stored. Enum.valueOf throws IllegalArgumentException for a stored name that is
	 * not a PlaylistStatus constant.
	 */
	static PlaylistStatus readStatus(final ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = context.
			getSharedPreferences(
				PREFS_NAME,
				Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			result = PlaylistStatus.
				valueOf(prefs.getString("STATUS",
					PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}

	/**
	 * Keeps the field and the preferences in step; commit is synchronous, so the stored value is
	 * written before the following broadcast is sent.
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		final SharedPreferences prefs = getSharedPreferences(
			PREFS_NAME,
			Context.MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * EXTRA_STATUS is taken from the field, so setStatus must run before this; a null path or ID
	 * leaves that extra off.
	 */
	private void broadcastError(final String path, final String playlistID) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (path != null)
			intent.putExtra(EXTRA_FILENAME, path);
		if (playlistID != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
		sendBroadcast(intent);
	}

	/**
	 * These helpers read only the persisted status, so they reflect the last setStatus call made
	 * by any instance rather than whether work is actually running.
	 */
	static boolean isExpanding(final ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus s = readStatus(context);
		return s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus s = readStatus(context);
		return s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING;
	}

}
