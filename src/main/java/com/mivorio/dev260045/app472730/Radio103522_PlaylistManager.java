/*
 * Runs load, save and expand requests for a single shared playlist one at a time on the
 * IntentService worker thread, and reports each result by broadcast. The playlist being worked on
 * lives in the static currentPlaylist: a load or expand replaces it, and a save writes it out.
 * Progress is kept both in the volatile status field and in a private preferences file, so other
 * components can poll it through the static helpers. A CANCEL request is acted on in
 * onStartCommand on the main thread, so it reaches the store or expander that the worker is busy
 * with.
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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Radio103522_PlaylistManager extends IntentService
{
	/**
	 * Shared by every instance and by callers of the static accessors; it is assigned only after a
	 * successful load or expand, or by setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist = null;
	/**
	 * In-memory copy of the last status written by setStatus; broadcastError and the NOT_LOADED
	 * broadcast read it, so setStatus has to run before them.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Held in fields so that onStartCommand and onDestroy, which run on the main thread, can reach
	 * the task that the worker is running.
	 */
	private volatile PlaylistStore playlistStore = null;
	private volatile PlaylistExpander playlistExpander = null;
	/**
	 * Set by a CANCEL request and never cleared, so it stays true for every later request that
	 * this instance handles.
	 */
	private volatile boolean cancelled = false;

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist currentPlaylist)
	{
		Radio103522_PlaylistManager.currentPlaylist = currentPlaylist;
	}
	
	static boolean isLoading(ContextWrapper ctx)
	{
		PlaylistStatus status = Radio103522_PlaylistManager.getStatus(ctx);
		
		// EXPANDING counts as both loading and saving in these helpers.
		return (status == PlaylistStatus.LOADING ||
				status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSaving(ContextWrapper ctx)
	{
		PlaylistStatus status = Radio103522_PlaylistManager.getStatus(ctx);
		
		return (status == PlaylistStatus.SAVING ||
				status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isExpanding(ContextWrapper ctx)
	{
		PlaylistStatus status = Radio103522_PlaylistManager.getStatus(ctx);
		
		return (status == PlaylistStatus.EXPANDING);
	}
	
	static PlaylistStatus getStatus(ContextWrapper ctx)
	{
		// Reads the status persisted by setStatus, so it works from any component with a context;
		// UNKNOWN is returned when nothing is stored. A stored name that is not a PlaylistStatus
		// constant makes valueOf throw.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences preferences =
			ctx.getSharedPreferences("com.mivorio.dev260045.app472730.Radio103522.PlaylistManager", Context.MODE_PRIVATE);
		if (preferences != null && preferences.contains("STATUS"))
		{
			status = PlaylistStatus.valueOf(
				preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		
		return status;
	}
	
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
	
		SharedPreferences preferences =
				getSharedPreferences("com.mivorio.dev260045.app472730.Radio103522.PlaylistManager", Context.MODE_PRIVATE);
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putString("STATUS", status.name());
				// commit writes synchronously, so the new status is stored before the worker takes
				// its next step, such as sending a broadcast.
				editor.commit();
			}
		}
	}

	private void broadcastError(String filename, String dataId)
	{
		// send broadcast
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev260045.app472730.Radio103522.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Receivers learn from this status which failure or cancel took place, so every caller
		// sets the status first.
		intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
		{
			intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", filename);			
		}
		if (dataId != null)
		{
			intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.PLAYLIST_ID", dataId);			
		}
		sendBroadcast(intent);
	}
	
	private void savePlaylist(Playlist playlist, String filename)
	{
		// A null playlist or a null or empty filename falls through to the ERROR_SAVING report
		// below.
		if (playlist != null &&
			filename != null && !"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);
			
			playlistStore = new PlaylistStore(playlist);
			
			if (playlistStore == null)
			{
				return;
			}

			try {
				// On success the method returns early; an IOException is only printed and then
				// reported through the shared error path below.
				playlistStore.save(this, filename);
				
				setStatus(PlaylistStatus.SAVED);
				
				// send broadcast
				Intent intent = new Intent();
				intent.setAction("com.mivorio.dev260045.app472730.Radio103522.PlaylistManager.broadcast.PLAYLIST_SAVED");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(intent);
				
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// if we got here then we encountered some kind of error
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
	{
		Playlist playlist = null;

		playlistStore = new PlaylistStore();
		
		if (playlistStore != null) {
			try {
				// Taken before the load, so the age is measured from when the request started
				// rather than from when the file was read.
				long currentTimeMillisecs = System.currentTimeMillis();							
				playlistStore.load(this, filename);
				
				// A cancel leaves the status as LOADING; onHandleIntent then sees the cancelled
				// store and reports CANCELLED_LOADING.
				if (playlistStore.isCancelled() ||
					playlistStore.isFailed())
				{
					// the load was cancelled or failed; a cancel is reported by the caller
					if (playlistStore.isFailed())
					{
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				}
				else
				{
					long ageMillisecs = (currentTimeMillisecs - playlistStore.timestamp);			
					// A max age of zero or less turns the check off. With the default limit of
					// 86400000 ms and a file stamped 3600000 ms earlier, the age is 3600000, so
					// the playlist is read and marked FRESH. A timestamp in the future gives a
					// negative age and counts as STALE.
					if (maxAgeMillisecs <= 0 ||
						(ageMillisecs >= 0 && ageMillisecs <= maxAgeMillisecs))
					{
						playlist = playlistStore.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
					else
					{
						setStatus(PlaylistStatus.STALE);
					}								
				}
			} catch (FileNotFoundException e) {
				// A missing file is kept apart from other read failures, so the NOT_LOADED
				// broadcast can carry NOT_FOUND.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}
	
	public Radio103522_PlaylistManager()
	{
		super("Radio103522_PlaylistManager");
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// onStartCommand runs on the main thread even while onHandleIntent is busy, so a CANCEL
		// sets the flags at once instead of waiting behind the running request.
		if (intent != null)
		{
			final String action = intent.getAction();
			
			if ("com.mivorio.dev260045.app472730.Radio103522.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;

				if (playlistStore != null)
				{
					playlistStore.state = TaskState.CANCELLED;
				}
				if (playlistExpander != null)
				{
					playlistExpander.cancel();
				}
				stopSelf();
			}
		}
		
		// The intent is still passed on, so the CANCEL is also queued for onHandleIntent, where
		// its branch does nothing.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy()
	{
		// A store that is saving is left alone; only a pending or running load is marked
		// cancelled.
		if (status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning()))
		{
			playlistStore.state = TaskState.CANCELLED;
		}

		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning()))
		{
			playlistExpander.cancel();
		}

		super.onDestroy();
	}

	/**
	 * This method is invoked on the worker thread with a request to process.
	 * Only one Intent is processed at a time, but the processing happens on a
	 * worker thread that runs independently from other application logic. So,
	 * if this code takes a long time, it will hold up other requests to the
	 * same IntentService, but it will not hold up anything else. When all
	 * requests have been handled, the IntentService stops itself, so you should
	 * not call {@link #stopSelf}.
	 * 
	 * @param intent
	 *            The value passed to {@link
	 *            android.content.Context#startService(Intent)}. This may be null
	 *            if the service is being restarted after its process has gone
	 *            away; see
	 *            {@link android.app.Service#onStartCommand} for details.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();

			if ("com.mivorio.dev260045.app472730.Radio103522.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME");
				// Without this extra, playlists older than one day are treated as stale; a value
				// of zero or less accepts any age.
				final long maxAgeMillisecs = intent.getLongExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				
				if (filename == null || "".equals(filename))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else
				{
					Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
					
					// Checked before the result, so a cancel that comes after a successful read
					// still reports CANCELLED_LOADING and leaves currentPlaylist unchanged.
					if (cancelled ||
							(playlistStore != null && playlistStore.isCancelled()) ||
							(playlistExpander != null && playlistExpander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlist != null)
					{
						if (playlist != null)
						{
							// send broadcast
							Intent bcIntent = new Intent();
							bcIntent.setAction("com.mivorio.dev260045.app472730.Radio103522.PlaylistManager.broadcast.PLAYLIST_LOADED");
							bcIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The broadcast carries only the filename; the loaded playlist can be
							// reached through getCurrentPlaylist.
							currentPlaylist = playlist;
							bcIntent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(bcIntent);
						}
					}
					else
					{
						// send not_loaded broadcast
						Intent bcIntent = new Intent();
						bcIntent.setAction("com.mivorio.dev260045.app472730.Radio103522.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						bcIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Explains why nothing was loaded: STALE, NOT_FOUND or ERROR_LOADING.
						bcIntent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.STATUS", status.name());
						bcIntent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(bcIntent);
					}
				}
			} else if ("com.mivorio.dev260045.app472730.Radio103522.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				
				final String filename = intent.getStringExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME");

				// Saves whatever is in currentPlaylist, so a load, an expand or setCurrentPlaylist
				// has to run first; a null playlist ends in ERROR_SAVING.
				savePlaylist(
					currentPlaylist, filename);
			} else if ("com.mivorio.dev260045.app472730.Radio103522.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				
				final Playlist playlist = currentPlaylist;

				if (playlist != null)
				{
					final String playlistId = playlist.getId();

					final int filesResId = intent.getIntExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent.getIntExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filename = intent.getStringExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME");
					// If the flag is set and the filename is null, this test still passes, and
					// savePlaylist then reports ERROR_SAVING.
					final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false); 

					Playlist expandedPlaylist = null;
					
					// A cancel from an earlier request stays set, so any later expand on this
					// instance is reported as cancelled without doing any work.
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());															
					}
					else if (playlist != null)
					{
						Resources resources = getResources();
						if (resources != null)
						{
							playlistExpander = new PlaylistExpander(playlist.getId(), playlist.getName());
							
							if (playlistExpander != null)
							{
								String[] filePaths = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								
								// The builder starts from the current playlist's tracks and modes,
								// then appends the four resource arrays in this order: files,
								// titles, descriptions, track types.
								expandedPlaylist = playlistExpander
									.setTracks(playlist.getTracks())
									.setShuffleMode(playlist.getShuffleMode())
									.setRepeatMode(playlist.getRepeatMode())
									.setLoadMode(playlist.getLoadMode())
									.addTracks(filePaths, titles, descriptions, trackTypes)
									.build();
							}
						}
					}
					
					// The branches are ordered so that an earlier cancel is not reported twice,
					// and a cancel during the build wins over any built result.
					if (status == PlaylistStatus.CANCELLED_EXPANDING)
					{
						// the cancellation was already reported above
					}
					else if (playlistExpander != null && playlistExpander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);															
					}
					else if (expandedPlaylist != null)
					{
						setStatus(PlaylistStatus.EXPANDED);
						
						if (expandedPlaylist != null)
						{
							// send broadcast
							Intent bcIntent = new Intent();
							bcIntent.setAction("com.mivorio.dev260045.app472730.Radio103522.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							bcIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaced before the optional save, so later SAVE requests also write
							// the expanded list.
							currentPlaylist = expandedPlaylist;
							bcIntent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
							sendBroadcast(bcIntent);
						}
						
						if (saveAfterExpanding)
						{
							// Saving sends its own PLAYLIST_SAVED or error broadcast after
							// PLAYLIST_EXPANDED and moves the status on from EXPANDED.
							savePlaylist(expandedPlaylist, filename);
						}
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.mivorio.dev260045.app472730.Radio103522.PlaylistManager.action.CANCEL".equals(action)) {
			}
		}
	}
}
