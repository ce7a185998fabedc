/*
 * Runs playlist jobs for the Radio103628 service, with its own action and broadcast names and its
 * own preferences file. onHandleIntent works through LOAD, EXPAND and SAVE intents one after
 * another on the IntentService worker thread. onStartCommand handles CANCEL at once by raising a
 * flag and cancelling whichever store or expander is active. Every status change is committed to
 * SharedPreferences, so the static is* checks work from any ContextWrapper. Outcomes are
 * broadcast, and the static currentPlaylist is replaced after each successful load or expand.
 */
package com.mivorio.dev260045.app472730;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio103628_PlaylistManager extends IntentService {

	/**
	 * Written by onHandleIntent on the worker thread and read on the main thread by onDestroy and
	 * onStartCommand, hence volatile.
	 */
	private volatile PlaylistStatus status;
	private volatile PlaylistStore playlistStore;
	private volatile PlaylistExpander expander;
	/**
	 * Raised only by CANCEL and never lowered here. Later LOAD or EXPAND jobs handled by the same
	 * instance are reported as cancelled.
	 */
	private volatile boolean cancelled;

	/**
	 * Static, so it outlives any single service instance. The SAVE and EXPAND handlers read it.
	 */
	private static Playlist currentPlaylist;

	public Radio103628_PlaylistManager() {
		super("Radio103628_PlaylistManager");

		status = PlaylistStatus.UNKNOWN;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Gives back a playlist only when the file loads and is fresh enough. In every other case it
	 * returns null, with status recording why.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		playlistStore = new PlaylistStore();
		if (null != playlistStore) {
			try {
				// Taking the time first keeps the duration of the load out of the computed age.
				long now = System.currentTimeMillis();
				playlistStore.load(this, filename);
				if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
					long age = now - playlistStore.timestamp;
					// Example with maxAgeMillis 3600000: a timestamp from 2 hours ago is STALE,
					// and one from 10 minutes ago is read. A negative age is also stale, and a
					// non-positive maxAgeMillis disables the test.
					if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = playlistStore.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException ex) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Lets callers query the service state from persisted preferences. It returns UNKNOWN when no
	 * status has been stored yet.
	 */
	static PlaylistStatus readStatus(ContextWrapper wrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences sp = wrapper.getSharedPreferences("com.mivorio.dev260045.app472730.Radio103628.PlaylistManager", MODE_PRIVATE);
		if (null != sp && sp.contains("STATUS")) {
			// An unrecognised stored name makes valueOf throw IllegalArgumentException.
			status = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}

		return status;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * On success it broadcasts PLAYLIST_SAVED and returns early. Bad arguments and IOException
	 * both end in ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (null != playlist && null != filename && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);

			this.playlistStore = new PlaylistStore(playlist);
			if (null != playlistStore) {
				try {
					playlistStore.save(this, filename);
					setStatus(PlaylistStatus.SAVED);

					Intent outIntent = new Intent();
					outIntent.setAction("com.mivorio.dev260045.app472730.Radio103628.PlaylistManager.broadcast.PLAYLIST_SAVED");
					outIntent.addCategory(Intent.CATEGORY_DEFAULT);
					outIntent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(outIntent);

					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * The status is kept in memory for this instance and committed synchronously for readStatus.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;

		SharedPreferences sp = getSharedPreferences("com.mivorio.dev260045.app472730.Radio103628.PlaylistManager", MODE_PRIVATE);
		if (null != sp) {
			SharedPreferences.Editor ed = sp.edit();
			if (null != ed) {
				ed.putString("STATUS", status.name());
				ed.commit();
			}
		}
	}

	/**
	 * The STATUS extra is taken from the field, so setStatus must be called before this to report
	 * the right outcome.
	 */
	private void broadcastError(String path, String id) {
		Intent outIntent = new Intent();
		outIntent.setAction("com.mivorio.dev260045.app472730.Radio103628.PlaylistManager.broadcast.ERROR");
		outIntent.addCategory(Intent.CATEGORY_DEFAULT);
		outIntent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.STATUS", status.name());
		if (null != path) outIntent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", path);
		if (null != id) outIntent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.PLAYLIST_ID", id);
		sendBroadcast(outIntent);
	}

	static boolean isExpanding(ContextWrapper wrapper) {
		PlaylistStatus status = readStatus(wrapper);
		return (status == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
		PlaylistStatus status = readStatus(wrapper);
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper wrapper) {
		PlaylistStatus status = readStatus(wrapper);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A save is never interrupted on destroy. Other pending or running store work is marked
		// cancelled, and an active expander is cancelled.
		if (status != PlaylistStatus.SAVING) {
			if (null != playlistStore && (playlistStore.isPending() || playlistStore.isRunning())) {
				playlistStore.state = TaskState.CANCELLED;
			}
		}
		if (null != expander && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (null != intent) {
			String action = intent.getAction();
			// This runs on the main thread right away, unlike onHandleIntent, which would wait
			// behind the current job.
			if ("com.mivorio.dev260045.app472730.Radio103628.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (null != playlistStore) playlistStore.state = TaskState.CANCELLED;
				if (null != expander) expander.cancel();

				stopSelf();
			}
		}

		// CANCEL is still passed to super and queued, where onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (null != intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev260045.app472730.Radio103628.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME");
				// The default max age is one day in milliseconds.
				long maxAgeMillis = intent.getLongExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000/* 1 day */);

				if (null != filename && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);

					// A cancel that arrives during the load overrides a successful read.
					if (cancelled || (null != playlistStore && playlistStore.isCancelled()) || (null != expander && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (null != playlist) {
						if (null != playlist) {
							Intent outIntent = new Intent();
							outIntent.setAction("com.mivorio.dev260045.app472730.Radio103628.PlaylistManager.broadcast.PLAYLIST_LOADED");
							outIntent.addCategory(Intent.CATEGORY_DEFAULT);

							currentPlaylist = playlist;
							outIntent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(outIntent);
						}
					} else {
						// Sent when loading produced no playlist without being cancelled. STATUS
						// tells STALE, NOT_FOUND or ERROR_LOADING apart.
						Intent outIntent = new Intent();
						outIntent.setAction("com.mivorio.dev260045.app472730.Radio103628.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						outIntent.addCategory(Intent.CATEGORY_DEFAULT);

						outIntent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.STATUS", status.name());
						outIntent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(outIntent);
					}
				} else {
					// A null or empty filename is reported as a load error without touching the
					// store.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if ("com.mivorio.dev260045.app472730.Radio103628.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				Playlist playlist = null;
				// Work on a snapshot of the shared playlist
				Playlist original = currentPlaylist;
				if (null != original) {
					String id = original.getId();

					// An absent extra gives 0, which is not a valid resource ID.
					int filesResId = intent.getIntExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResId = intent.getIntExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME");
					// Only an empty filename disables saving here. A null filename reaches
					// savePlaylist and produces ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, original.getId());
					} else if (null != original) {
						Resources resources = getResources();
						if (null != resources) {
							expander = new PlaylistExpander(original.getId(), original.getName());
							if (null != expander) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);

								// Builds a new playlist from the original's tracks and settings,
								// plus the tracks taken from the resource arrays.
								playlist = expander
										.setTracks(original.getTracks())
										.setShuffleMode(original.getShuffleMode())
										.setRepeatMode(original.getRepeatMode())
										.setLoadMode(original.getLoadMode())
										.addTracks(files, titles, descriptions, trackTypes)
										.build();
							}
						}
					}

					// Cancellation is reported only once. The inner check skips the broadcast when
					// the early cancelled branch already sent it.
					if (cancelled || (null != expander && expander.isCancelled())) {
						if (status != PlaylistStatus.CANCELLED_EXPANDING) {
							setStatus(PlaylistStatus.CANCELLED_EXPANDING);
							broadcastError(null, id);
						}
					} else if (null != playlist) {
						setStatus(PlaylistStatus.EXPANDED);
						if (null != playlist) {
							Intent outIntent = new Intent();
							outIntent.setAction("com.mivorio.dev260045.app472730.Radio103628.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							outIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Assigned before broadcasting, so listeners reading
							// getCurrentPlaylist see the expanded playlist.
							currentPlaylist = playlist;
							outIntent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(outIntent);
						}

						// Saving follows the EXPANDED broadcast, so status goes EXPANDED, then
						// SAVING, then SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, id);
					}
				} else {
					// No current playlist exists, so nothing can be expanded or identified in the
					// error.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.mivorio.dev260045.app472730.Radio103628.PlaylistManager.action.SAVE".equals(action)) {
				// Status reads SAVING even if savePlaylist then rejects a null playlist or
				// filename.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME"));
			} else if ("com.mivorio.dev260045.app472730.Radio103628.PlaylistManager.action.CANCEL".equals(action)) {
				// Handled in onStartCommand.
			}
		}
	}
}
