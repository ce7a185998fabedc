/*
 * Runs playlist load, expand and save requests in sequence on the IntentService worker thread and
 * announces each result by broadcast, with the filename, playlist id or status as extras.
 * onHandleIntent chooses the work from the request action: a PlaylistStore reads or writes the
 * file, and a PlaylistExpander builds a new Playlist from the static currentPlaylist and four
 * string-array resources. Progress passes through setStatus, which keeps the status field and a
 * private SharedPreferences entry in step, so the static getters report it without a service
 * instance. A cancel is handled in onStartCommand, ahead of the queue, by marking the current
 * store and expander, and the worker thread checks those marks after loading or building.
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
 * An {@link IntentService} subclass that loads, expands and saves the
 * {@link #currentPlaylist} for the app.
 * Load, expand and save requests are handled in
 * {@link #onHandleIntent(Intent)}.
 * Cancel is handled in {@link #onStartCommand(Intent, int, int)}, so that it
 * takes effect as soon as it is requested.
 * 
 * Provides static getters, for monitoring {@link #currentPlaylist} and its
 * status from elsewhere.
 */
public class Radio103649_PlaylistManager extends IntentService
{
  /**
   * Request actions dispatched in onHandleIntent; CANCEL takes effect in onStartCommand.
   */
  private static final String ACTION_LOAD =
      "com.mivorio.dev260045.app472730.Radio103649.PlaylistManager.action.LOAD";
  private static final String ACTION_EXPAND =
      "com.mivorio.dev260045.app472730.Radio103649.PlaylistManager.action.EXPAND";
  private static final String ACTION_SAVE =
      "com.mivorio.dev260045.app472730.Radio103649.PlaylistManager.action.SAVE";
  private static final String ACTION_CANCEL =
      "com.mivorio.dev260045.app472730.Radio103649.PlaylistManager.action.CANCEL";
  /**
   * Result actions broadcast to receivers; ERROR is sent for cancellations, bad input and failed
   * expand or save, and its status extra names the case.
   */
  private static final String ACTION_PLAYLIST_LOADED =
      "com.mivorio.dev260045.app472730.Radio103649.PlaylistManager.broadcast.PLAYLIST_LOADED";
  private static final String ACTION_PLAYLIST_NOT_LOADED =
      "com.mivorio.dev260045.app472730.Radio103649.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
  private static final String ACTION_PLAYLIST_EXPANDED =
      "com.mivorio.dev260045.app472730.Radio103649.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
  private static final String ACTION_PLAYLIST_SAVED =
      "com.mivorio.dev260045.app472730.Radio103649.PlaylistManager.broadcast.PLAYLIST_SAVED";
  private static final String ACTION_PLAYLIST_ERROR =
      "com.mivorio.dev260045.app472730.Radio103649.PlaylistManager.broadcast.ERROR";
  /**
   * Keys for request and broadcast extras; they have no class-specific part, unlike the action
   * strings.
   */
  private static final String EXTRA_FILENAME =
      "com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME";
  private static final String EXTRA_MAX_AGE_MILLISECS =
      "com.mivorio.dev260045.app472730.PlaylistManager.extra.MAX_AGE_MILLISECS";
  private static final String EXTRA_STATUS =
      "com.mivorio.dev260045.app472730.PlaylistManager.extra.STATUS";
  private static final String EXTRA_PLAYLIST_ID =
      "com.mivorio.dev260045.app472730.PlaylistManager.extra.PLAYLIST_ID";
  private static final String EXTRA_FILES_RES_ID =
      "com.mivorio.dev260045.app472730.PlaylistManager.extra.FILES_RES_ID";
  private static final String EXTRA_TITLES_RES_ID =
      "com.mivorio.dev260045.app472730.PlaylistManager.extra.TITLES_RES_ID";
  private static final String EXTRA_DESCRIPTIONS_RES_ID =
      "com.mivorio.dev260045.app472730.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  private static final String EXTRA_TRACK_TYPES_RES_ID =
      "com.mivorio.dev260045.app472730.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  private static final String EXTRA_SAVE_AFTER_EXPANDING =
      "com.mivorio.dev260045.app472730.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

  /**
   * Shared by the service and the static getters; it holds the last loaded or expanded playlist,
   * which expand and save requests read.
   */
  private static Playlist currentPlaylist;
  /**
   * Replaced by loadPlaylist and savePlaylist so that cancel and onDestroy, which run on the main
   * thread, can mark the store the worker thread is using; hence volatile.
   */
  private volatile PlaylistStore playlistStore;
  private volatile PlaylistExpander playlistExpander;
  /**
   * Set only by a cancel request and never reset, so later load and expand requests in this
   * instance report cancellation.
   */
  private volatile boolean cancelled;
  // Latest status; also kept in SharedPreferences for the static getters
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  /**
   * Names the worker thread after this class.
   */
  public Radio103649_PlaylistManager()
  {
    super("Radio103649_PlaylistManager");
  }

  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }

  /**
   * Returns the status that setStatus last committed under STATUS in the same preferences file, so
   * it can be read from any component and outlives the service; UNKNOWN if nothing was stored.
   */
  static PlaylistStatus getStatus(ContextWrapper context)
  {
    final SharedPreferences sharedPrefs = context.getSharedPreferences(
            "com.mivorio.dev260045.app472730.Radio103649.PlaylistManager",
            Context.MODE_PRIVATE);
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    if (sharedPrefs != null)
    {
      if (sharedPrefs.contains("STATUS"))
        status = PlaylistStatus.valueOf(
                sharedPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return status;
  }

  static boolean isExpanding(ContextWrapper context)
  {
    return getStatus(context) == PlaylistStatus.EXPANDING;
  }

  static boolean isLoadingOrExpanding(ContextWrapper context)
  {
    final PlaylistStatus status = getStatus(context);
    return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
  }

  static boolean isSavingOrExpanding(ContextWrapper context)
  {
    final PlaylistStatus status = getStatus(context);
    return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
  }

  /**
   * Replaces the playlist that the next expand or save request will use.
   */
  static void setCurrentPlaylist(Playlist playlist)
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
    // A store that is in use while status is SAVING is not marked, so destruction can cancel a
    // load but not a running save.
    if (status != PlaylistStatus.SAVING && playlistStore != null &&
       (playlistStore.isPending() || playlistStore.isRunning()))
      playlistStore.state = TaskState.CANCELLED;
    // Cancel any expansion that is still in progress
    if (playlistExpander != null &&
       (playlistExpander.isPending() || playlistExpander.isRunning()))
      playlistExpander.cancel();
    super.onDestroy();
  }

  /**
   * Handles a cancel request at once, instead of queuing it behind the
   * request that is being handled.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // Called on the main thread before queuing, so it can flag the store or expander the worker
    // thread holds right now.
    if (intent != null && ACTION_CANCEL.equals(intent.getAction()))
    {
      cancelled = true;
      // Cancel loading or saving; may be No-op
      if (playlistStore != null)
        playlistStore.state = TaskState.CANCELLED;
      // Cancel expanding
      if (playlistExpander != null)
        playlistExpander.cancel();
      // stopSelf with no start id asks the service to stop even if other requests are still
      // queued.
      stopSelf();
    }
    // The cancel intent is still queued and reaches onHandleIntent, where it does nothing.
    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  protected void onHandleIntent(Intent intent)
  {
    final Resources resources;
    final boolean saveAfterExpanding;

    if (intent != null)
    {
      final String action = intent.getAction();
      if (ACTION_LOAD.equals(action))
      {
        // While LOADING, isLoadingOrExpanding reports true.
        setStatus(PlaylistStatus.LOADING);

        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        // Defaults to one day
        final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
            86400000L);
        // A null or empty filename never reaches the store; it ends as ERROR_LOADING with an error
        // broadcast.
        if (filename != null && !"".equals(filename))
        {
          final Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);

          // Checked before the result because a cancelled store returns null and leaves status at
          // LOADING, which would otherwise be broadcast as PLAYLIST_NOT_LOADED. The expander
          // checked here is whatever an earlier expand request left in the field.
          if (cancelled || playlistStore != null && playlistStore.isCancelled() ||
             playlistExpander != null && playlistExpander.isCancelled())
          {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          }
          else if (playlist != null)
          {
            if (playlist != null)
            {
              Intent localIntent = new Intent();
              // The Intent contains the PLAYLIST_LOADED broadcast
              localIntent.setAction(ACTION_PLAYLIST_LOADED);
              localIntent.addCategory(Intent.CATEGORY_DEFAULT);
              // Keep the loaded playlist
              currentPlaylist = playlist;
              // Add back the intent filename
              localIntent.putExtra(EXTRA_FILENAME, filename);
              // Broadcast Intent to all interested BroadcastReceivers
              sendBroadcast(localIntent);
            }
          }
          else // if (playlist == null)
          {
            // The status extra says why nothing was loaded: STALE, NOT_FOUND or ERROR_LOADING.
            Intent localIntent = new Intent();
            // The Intent contains the PLAYLIST_NOT_LOADED broadcast
            localIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // Add the current status
            localIntent.putExtra(EXTRA_STATUS, status.name());
            // Add back the intent filename
            localIntent.putExtra(EXTRA_FILENAME, filename);
            // Broadcast Intent to all interested BroadcastReceivers (if any)
            sendBroadcast(localIntent);
          }
        }
        else
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        }
      }
      else if (ACTION_EXPAND.equals(action))
      {
        setStatus(PlaylistStatus.EXPANDING);

        // Expand the playlist that is currently loaded
        final Playlist currentPlaylist = Radio103649_PlaylistManager.currentPlaylist;
        if (currentPlaylist != null)
        {
          final String playlistId = currentPlaylist.getId();

          // Every extra must name a string-array resource; a missing extra gives 0, which is not a
          // valid resource id, so getStringArray throws Resources.NotFoundException.
          final int fileIds = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          final int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          final int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          final int typesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          final String filename = intent.getStringExtra(EXTRA_FILENAME);
          // A null filename still passes, because "".equals(null) is false; savePlaylist then
          // refuses it and reports ERROR_SAVING.
          saveAfterExpanding = !"".equals(filename) &&
              intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

          Playlist playlist;
          // A cancel received before this request reports CANCELLED_EXPANDING immediately and
          // skips building.
          if (cancelled)
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError((String)null, currentPlaylist.getId());
            playlist = null;
          }
          else if (currentPlaylist == null ||
              (resources = getResources()) == null ||
              (playlistExpander = new PlaylistExpander(currentPlaylist.getId(),
                 currentPlaylist.getName())) == null)
            playlist = null;
          else
          {
            // The condition above has already stored the new expander in the field before these
            // reads, so a cancel from onStartCommand can reach it during building.
            final String[] files = resources.getStringArray(fileIds);
            final String[] titles = resources.getStringArray(titlesId);
            final String[] descriptions = resources.getStringArray(descriptionsId);
            final String[] types = resources.getStringArray(typesId);
            // Copy the current playlist's data and add the tracks from the
            // resource arrays
            playlist = playlistExpander.setTracks(currentPlaylist.getTracks())
                .setShuffleMode(currentPlaylist.getShuffleMode())
                .setRepeatMode(currentPlaylist.getRepeatMode())
                .setLoadMode(currentPlaylist.getLoadMode())
                .addTracks(files, titles, descriptions, types)
                .build();
          }
          // Either the flag or a cancelled expander counts as cancellation; the inner status test
          // keeps the early cancelled branch, which has already broadcast, from reporting a second
          // time.
          if (cancelled || playlistExpander != null && playlistExpander.isCancelled())
          {
            if (status != PlaylistStatus.CANCELLED_EXPANDING)
            {
              setStatus(PlaylistStatus.CANCELLED_EXPANDING);
              broadcastError((String)null, playlistId);
            }
          }
          else if (playlist != null)
          {
            // EXPANDED is set before the broadcast and any save; a following savePlaylist changes
            // it to SAVING and then SAVED or ERROR_SAVING.
            setStatus(PlaylistStatus.EXPANDED);
            if (playlist != null)
            {
              Intent localIntent = new Intent();
              // The Intent contains the PLAYLIST_EXPANDED broadcast
              localIntent.setAction(ACTION_PLAYLIST_EXPANDED);
              localIntent.addCategory(Intent.CATEGORY_DEFAULT);
              // Keep the expanded playlist
              Radio103649_PlaylistManager.currentPlaylist = playlist;
              localIntent.putExtra(EXTRA_PLAYLIST_ID,
                                    playlist.getId());
              // Broadcast Intent to all interested BroadcastReceivers
              sendBroadcast(localIntent);
            }
            // The save comes after the EXPANDED broadcast, so receivers get PLAYLIST_EXPANDED
            // before PLAYLIST_SAVED or an error.
            if (saveAfterExpanding)
              savePlaylist(playlist, filename);
          }
          else // if (playlist == null)
          {
            // Reached only when nothing was built and no cancellation was seen, which is reported
            // as ERROR_EXPANDING.
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError((String)null, playlistId);
          }
        }
        else // if (currentPlaylist == null)
        {
          // With nothing loaded there is nothing to expand, so the error has no filename and no
          // id.
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError((String)null, null);
        }
      }
      else if (ACTION_SAVE.equals(action))
      {
        // Saves the current static playlist; a null playlist or missing filename leads to
        // ERROR_SAVING. The cancelled flag is not consulted here.
        setStatus(PlaylistStatus.SAVING);

        savePlaylist(Radio103649_PlaylistManager.currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
      }
      // No-op: handled in onStartCommand
      else if (ACTION_CANCEL.equals(action))
      {
      }
    }
  }

  /**
   * Gives back the playlist only if it is fresh; otherwise null with status STALE, NOT_FOUND or
   * ERROR_LOADING, or with status left at LOADING when the store was cancelled.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMilliSecs)
  {
    long now;
    long age;
    Playlist playlist = null;

    // Placed in the field so a cancel or onDestroy can mark it.
    playlistStore = new PlaylistStore();
    if (playlistStore != null)
    {
      try
      {
        // Taken before load, so the time spent reading does not count toward the age.
        now = System.currentTimeMillis();

        playlistStore.load(this, filename);
        // A cancelled store yields null and leaves the status at LOADING; a failed one sets
        // ERROR_LOADING.
        if (!playlistStore.isCancelled() && !playlistStore.isFailed())
        {
          age = now - playlistStore.timestamp;
          // maxAge at or below 0 accepts any age; otherwise 0 <= age <= maxAge is needed. For
          // maxAge 86400000, a file saved 90000000 ms ago is STALE, and a future timestamp gives a
          // negative age and is STALE too.
          if (maxAgeMilliSecs <= 0 || age >= 0 && age <= maxAgeMilliSecs)
          {
            playlist = playlistStore.readPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
          }
          else
            setStatus(PlaylistStatus.STALE);
        }
        else if (playlistStore.isFailed())
          setStatus(PlaylistStatus.ERROR_LOADING);
      }
      catch (FileNotFoundException e)
      {
        // This narrower catch must precede the IOException one, since FileNotFoundException is a
        // subtype; a missing file becomes NOT_FOUND.
        setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (IOException e)
      {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return playlist;
  }

  /**
   * Writes through a fresh store and broadcasts PLAYLIST_SAVED on success; invalid input or an
   * IOException falls through to ERROR_SAVING and an error broadcast with the filename.
   */
  private void savePlaylist(Playlist playlist, String filename)
  {
    if (playlist != null && filename != null && !"".equals(filename))
    {
      // Required when called after an expand, where status is still EXPANDED; SAVING also keeps
      // onDestroy from marking this store cancelled.
      setStatus(PlaylistStatus.SAVING);

      // Once in the field, this store is the one a cancel will mark.
      playlistStore = new PlaylistStore(playlist);
      if (playlistStore == null)
        return;
      try
      {
        playlistStore.save(this, filename);

        setStatus(PlaylistStatus.SAVED);

        Intent localIntent = new Intent();
        // The Intent contains the PLAYLIST_SAVED broadcast
        localIntent.setAction(Radio103649_PlaylistManager.ACTION_PLAYLIST_SAVED);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Add back the intent filename
        localIntent.putExtra(EXTRA_FILENAME, filename);
        // Broadcast Intent to all interested BroadcastReceivers
        sendBroadcast(localIntent);

        return;
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(filename, null);
  }

  /**
   * Keeps the field, used for this instance's broadcasts, and the committed preference read by
   * getStatus in step.
   */
  private void setStatus(PlaylistStatus status)
  {
    this.status = status;

    final SharedPreferences sharedPrefs = getSharedPreferences(
            "com.mivorio.dev260045.app472730.Radio103649.PlaylistManager",
            Context.MODE_PRIVATE);
    if (sharedPrefs != null)
    {
      final SharedPreferences.Editor sEditor = sharedPrefs.edit();
      if (sEditor != null)
      {
        // commit writes synchronously, so the new status is visible to getStatus as soon as
        // setStatus returns.
        sEditor.putString("STATUS", status.name());
        // Commit the edits!
        sEditor.commit();
      }
    }
  }

  /**
   * Broadcasts the current status field, so callers must update it first; filename and playlist id
   * are included only when non-null.
   */
  private void broadcastError(String filename, String playlistId)
  {
    Intent localIntent = new Intent();
    // The Intent contains the PLAYLIST_ERROR broadcast
    localIntent.setAction(Radio103649_PlaylistManager.ACTION_PLAYLIST_ERROR);
    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
    // Add the current status
    localIntent.putExtra(EXTRA_STATUS, status.name());
    // Add back the intent filename
    if (filename != null)
      localIntent.putExtra(EXTRA_FILENAME, filename);
    // Add the playlist id
    if (playlistId != null)
      localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    // Broadcast Intent to all interested BroadcastReceivers (if any)
    sendBroadcast(localIntent);
  }
}
