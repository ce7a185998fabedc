/*
 * Radio playlist screen whose controls and list drive a bound AudioService by sending it start
 * intents, while three broadcast receivers copy service and playlist-manager results back into its
 * fields and views. The playlist is either loaded or expanded by the manager service, with answers
 * arriving as broadcasts, or, when not expandable, built from resource arrays in onCreate. onStart
 * binds and registers, and onStop saves, unbinds, unregisters and drops cached views, so service
 * calls check audioService for null first. Shuffle and repeat go to shared preferences, scroll
 * position to activity preferences, and track-info text to saved instance state.
 */
package com.mivorio.dev260045.app472730;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

/**
 * Clicks from the play, pause and stop buttons wired in onCreate, and from any other view carrying
 * the ids onClick checks, all arrive at onClick.
 */
public class Radio103550 extends SherlockListActivity implements View.OnClickListener
{
    // Local Data
    static boolean firstRun = true;
    /**
     * Added to list row positions to get playlist indices in the context menu and click handlers;
     * at 0, row 3 is playlist item 3.
     */
    private int listOffset;
    /**
     * Set when the refresh spinner is requested before the refresh menu item exists;
     * onCreateOptionsMenu then starts it. Saved and restored with the instance state.
     */
    private boolean startProgressWhenReady;
    /**
     * Keeps the refresh item in the options menu; set when the playlist is expandable.
     */
    private boolean needRefreshAction;
    /**
     * True when the track resource arrays describe a playlist the manager can expand; it decides
     * the load path in onCreate, the reload in onRestart and the save in onStop.
     */
    private boolean playlistExpandable;
    /**
     * Static, so one resolver serves every instance; it is only asked whether the action bar shows
     * home-as-up.
     */
    private static HomeAsUpResolver frostingHelper = new HomeAsUpResolver();

    /**
     * -1 means not yet resolved; onCreate reads the theme id once, and the theme name also fills
     * share text when no track title is available.
     */
    int themeIndex = -1;

    /**
     * Builds the "listening to" text. For example, title "Song", artist "A", no album and year
     * "1999" give "Song (A, 1999)", followed by a space and the URI when isShowUri is set.
     * With an empty title only the URI is used. A null item, or one with neither title nor URI,
     * gives "" instead of listening_to.
     */
    private String buildTitle(AudioItem item)
    {
        String currentTrackTitle = "";

        if (item != null)
        {
            final String title = item.getTitle();

            if (title != null && title.length() > 0)
            {
                final String artist = item.getArtist();
                final String album = item.getAlbum();
                final String year = item.getYear();
                final boolean hasArtist = artist != null && artist.length() > 0;
                final boolean hasAlbum = album != null && album.length() > 0;
                final boolean hasYear = year != null && year.length() > 0;
                currentTrackTitle = title;

                if (hasArtist || hasAlbum || hasYear)
                {
                    // Present parts are joined by ", " in the order artist, album, year; for
                    // example album "B" and year "2000" without an artist give " (B, 2000)".
                    currentTrackTitle += " (";

                    if (hasArtist)
                    {
                        currentTrackTitle += artist;

                        if (hasAlbum)
                        {
                            currentTrackTitle += ", " + album;
                        }

                        if (hasYear)
                        {
                            currentTrackTitle += ", " + year;
                        }
                    }
                    else if (hasAlbum)
                    {
                        currentTrackTitle += album;

                        if (hasYear)
                        {
                            currentTrackTitle += ", " + year;
                        }
                    }
                    else if (hasYear)
                    {
                        currentTrackTitle += year;
                    }

                    currentTrackTitle += ")";
                }

                if (item.isShowUri())
                {
                    if (currentTrackTitle.length() > 0)
                    {
                        currentTrackTitle += " ";
                    }

                    currentTrackTitle += item.getUri();
                }
            }
            else
            {
                // Without a title the URI alone is used, and isShowUri is not consulted.
                final String uri = item.getUri();

                if (uri != null && uri.length() > 0)
                {
                    currentTrackTitle = item.getUri();
                }
            }
        }

        // The built text becomes the single argument of the listening_to string.
        return currentTrackTitle.length() > 0 ? getString(R.string.listening_to, currentTrackTitle) : "";
    }

    /**
     * Checks run in order: mounted external storage, a playlist, a valid index, a non-live source,
     * and telephony for ringtones; the first failure shows a long toast and returns. Success hands
     * item, folder and type to SetRingtoneService, whose replies reach SetRingtoneReceiver.
     * soundType must be a ringtone, notification or alarm type, since getSoundTypeLabel throws for
     * any other in the failure toasts.
     */
    private void setItemAsSound(int position, int soundType)
    {
        final String externalStorageState = Environment.getExternalStorageState();

        if (!Environment.MEDIA_MOUNTED.equals(externalStorageState))
        {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeLabel(soundType)), Toast.LENGTH_LONG).show();
            return;
        }

        if (playlist == null)
        {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }

        // An out-of-range position yields null and the could-not-get-item toast rather than an
        // exception.
        final AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;

        if (item != null)
        {
            if (item.getSource().isLive())
            {
                Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeLabel(soundType)), Toast.LENGTH_LONG).show();
                return;
            }

            // hasTelephony is true when no TelephonyManager is available, so only devices
            // reporting PHONE_TYPE_NONE are refused; notification and alarm sounds skip this
            // check.
            if (!hasTelephony() && soundType == RingtoneManager.TYPE_RINGTONE)
            {
                Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                return;
            }

            final Intent ringtoneServiceIntent = new Intent(this, SetRingtoneService.class);
            ringtoneServiceIntent.putExtra("com.mivorio.dev260045.app472730.SetRingtoneService.AUDIO_ITEM", item);
            ringtoneServiceIntent.putExtra("com.mivorio.dev260045.app472730.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
            ringtoneServiceIntent.putExtra("com.mivorio.dev260045.app472730.SetRingtoneService.RINGTONE_TYPE", soundType);
            startService(ringtoneServiceIntent);
        }
        else
        {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return;
        }
    }

    /**
     * Asks the playlist manager to read the saved playlist file; the answer comes back as
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED to PlaylistManagerReceiver. Callers pass 86400000 ms,
     * one day, or 0 as the maximum age.
     */
    private void requestPlaylistLoad(long maxAgeMillis)
    {
        final Intent loadIntent = new Intent(
                "com.mivorio.dev260045.app472730.Radio103550.PlaylistManager.action.LOAD",
                null,
                this,
                Radio103550_PlaylistManager.class);
        loadIntent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", "Radio103550_playlist.json");
        loadIntent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(loadIntent);
    }

    /**
     * Creates the adapter on first use and afterwards only swaps the playlist into it, then
     * restores the scroll position written by savePlaybackPosition. A pending refresh starts track
     * 0 once both a playlist and a service exist; without them refreshPending stays set for a
     * later call.
     */
    void populateListView(ListView listView)
    {
        if (listView != null)
        {
            if (getListAdapter() == null)
            {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio103550));
            }
            else
            {
                final PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null)
                {
                    adapter.setPlaylist(playlist);
                }
            }

            final SharedPreferences preferences = getPreferences(0);
            if (preferences != null)
            {
                // Both default to 0, so with nothing saved the list opens at its first row.
                final int listIndex = preferences.getInt("listIndex", 0);
                final int listTop = preferences.getInt("listTop", 0);

                // Apply this to the listview
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            if (refreshPending)
            {
                if (playlist != null && audioService != null)
                {
                    final boolean playlistsEqual = playlist.isSamePlaylist(audioService.getPlaylist());

                    // Autostart happens when the service is idle, or paused on a different
                    // playlist; a service paused on this playlist, or playing, is left alone.
                    if (audioService.isIdle() || (audioService.isPaused() && !playlistsEqual))
                    {
                        // Start with the first track in the playlist.
                        playTrack(0);
                    }

                    refreshPending = false;
                }
            }
        }
    }

    /**
     * Builds a playlist without track resources, publishes it as the manager's current playlist
     * and sends EXPAND with the resource array ids, the save file name and a save-after flag, then
     * shows the refresh spinner. PLAYLIST_EXPANDED later reads the manager's current playlist back
     * and hides the spinner. If build returns null the user gets a toast and the list is shown
     * with the existing playlist.
     */
    final void expandPlaylist()
    {
        // Start the expander service!
        final Intent expandIntent = new Intent(
                "com.mivorio.dev260045.app472730.Radio103550.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Radio103550_PlaylistManager.class);

        final Playlist newPlaylist = new PlaylistExpander(this)
        .setFolder("Radio103550/radio_playlist_472730_260045_103550")
        .setLoadMode(ExpandMode.AUTOMATIC)
        .setShuffleMode(getPlaybackOrder())
        .setRepeatMode(RepeatMode.OFF)
        .setOwner(getClass().getName())
        .build();

        if (newPlaylist != null)
        {
            // Set before the intent is sent; the EXPANDED and LOADED handlers read
            // getCurrentPlaylist back into the activity.
            Radio103550_PlaylistManager.setCurrentPlaylist(newPlaylist);

            expandIntent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILES_RES_ID", R.array.Radio103550_track_files);
            expandIntent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio103550_track_titles);
            expandIntent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio103550_track_descriptions);
            expandIntent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio103550_track_types);
            expandIntent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", "Radio103550_playlist.json");
            expandIntent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandIntent);

            showRefreshProgress();
        }
        else
        {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            populateListView(getListView());
        }
    }

    /**
     * Whether the track info dialog is up; saved and restored, and onPrepareDialog fills the
     * dialog only while it is true.
     */
    boolean showingTrackInfo;
    /**
     * Item whose details are being fetched: set from the context menu, read when the progress
     * dialog is prepared, cleared when a result is shown or the activity is destroyed, and saved
     * as GettingTrackInfo.
     */
    AudioItem pendingTrackItem;
    /**
     * Running metadata task, cancelled with interruption in onDestroy.
     */
    AsyncTask trackInfoTask;
    CancelableTask pendingTask;

    /**
     * Called with a fetch result; it drops the task and pending item first, then posts
     * TrackInfoShower so the dialog update runs on the thread that created uiHandler.
     */
    void showTrackMetadata(AudioItem item, StreamInfo metadata)
    {
        trackInfoTask = null;
        pendingTrackItem = null;

        if (uiHandler != null)
        {
            uiHandler.post(new TrackInfoShower(this, item, metadata));
        }
    }

    /**
     * Fills the track info fields read by onPrepareDialog. With stream data the title gets the
     * song title after a blank line, and a status block lists online state, where status 0 means
     * offline, then listeners, peak, maximum and bitrate on separate lines. Artist, album and year
     * are always blanked, so those dialog sections stay hidden; item must not be null.
     */
    final void setTrackInfo(AudioItem item, StreamInfo metadata)
    {
        // Only the shared StreamInfo.empty() instance counts as empty, because the check is by
        // reference.
        if (metadata != null && metadata != StreamInfo.empty())
        {
            final String lineSeparator = System.getProperty("line.separator");

            if (metadata.getSongTitle().length() > 0)
            {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            }
            else
            {
                trackInfoTitle = item.getTitle();
            }

            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
                    .toString();
        }
        else
        {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }

        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Priority is the activity playlist, then the service's play order, then SEQUENTIAL; order
     * starts null, so the if always runs.
     */
    final ShuffleMode getPlaybackOrder()
    {
        ShuffleMode order = null;

        if (order == null)
        {
            if (playlist != null)
            {
                order = playlist.getShuffleMode();
            }
            else if (audioService != null)
            {
                order = audioService.getPlayOrder();
            }
            else
            {
                order = ShuffleMode.SEQUENTIAL;
            }
        }

        return order;
    }

    /**
     * Always OFF; the REPEAT_MODE preference is not read here, so loaded and expanded playlists
     * start without repeat.
     */
    static RepeatMode getRepeatMode()
    {
        return RepeatMode.OFF;
    }

    /**
     * The mode is set on both the activity's playlist and the service's playlist, which may be
     * different objects. It is stored under PLAYLIST_MODE as the enum name, so renaming a
     * ShuffleMode constant changes what is stored.
     */
    private void setPlaybackOrder(ShuffleMode mode, String message)
    {
        if (playlist != null)
        {
            playlist.setShuffleMode(mode);
        }

        final Playlist currentPlaylist = audioService != null ? audioService.getPlaylist() : null;
        
        if (currentPlaylist != null)
        {
            currentPlaylist.setShuffleMode(mode);
        }

        final SharedPreferences playerPrefs = getSharedPreferences("com.mivorio.dev260045.app472730.AudioActivity",
                                                                   MODE_PRIVATE);

        if (playerPrefs != null)
        {
            final SharedPreferences.Editor prefsEditor = playerPrefs.edit();

            if (prefsEditor != null)
            {
                prefsEditor.putString("PLAYLIST_MODE", mode.name());
                prefsEditor.commit();
            }
        }

        if (message != null && message.length() > 0)
        {
            showToast(message);
        }
    }

    /**
     * Applies the mode to the service and the activity playlist and stores its name under
     * REPEAT_MODE, which the repeat-box click reads to pick the next mode. A null or empty message
     * shows no toast.
     */
    private void setRepeatMode(RepeatMode mode, String message)
    {
        if (audioService != null)
        {
            audioService.setRepeatMode(mode);
        }
        
        if (playlist != null)
        {
            playlist.setRepeatMode(mode);
        }

        final SharedPreferences playerPrefs = getSharedPreferences("com.mivorio.dev260045.app472730.AudioActivity",
                                                                   MODE_PRIVATE);

        if (playerPrefs != null)
        {
            final SharedPreferences.Editor prefsEditor = playerPrefs.edit();

            if (prefsEditor != null)
            {
                prefsEditor.putString("REPEAT_MODE", mode.name());
                prefsEditor.commit();
            }
        }

        if (message != null && message.length() > 0)
        {
            showToast(message);
        }
    }

    /**
     * Exactly one of play and pause is visible: pause only when isPlaying is true and the service
     * is on this playlist, play otherwise. The buttons are looked up lazily and skipped if the
     * layout lacks them.
     */
    void updatePlayPauseButtons(boolean isPlaying)
    {
        final boolean isPlayingPlaylist = isPlaying && isServicePlayingPlaylist();
        
        if (playButton == null)
        {
            playButton = (ImageButton)findViewById(R.id.play);
        }

        if (playButton != null)
        {
            if (isPlayingPlaylist)
            {
                playButton.setVisibility(View.GONE);
            }
            else
            {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null)
        {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }

        if (pauseButton != null)
        {
            if (isPlayingPlaylist)
            {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else
            {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only with a bound cache service, a non-empty URI and an existing file at the path the
     * service maps that URI to.
     */
    boolean isCachedFile(String uri)
    {
        return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getFilePath(uri)).exists();
    }

    /**
     * Stores the first visible row and its top pixel offset; for example row 5 scrolled 20 px up
     * saves listIndex 5 and listTop -20, which populateListView restores through
     * setSelectionFromTop. With a playlist it also stores its state name and current index. Called
     * before a refresh and on every pause.
     */
    private void savePlaybackPosition()
    {
        final int index = getListView().getFirstVisiblePosition();
        final View v = getListView().getChildAt(0);
        final int top = (v == null) ? 0 : v.getTop();

        final SharedPreferences preferences = getPreferences(0);
        if (preferences != null)
        {
            final SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);

                if (playlist != null)
                {
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                // Commit the edits!
                editor.commit();
            }
        }
    }

    /**
     * True for a non-null value that differs from lastHtml; null is never reported as changed, and
     * while lastHtml is null any non-null value counts as changed.
     */
    boolean isMetadataChanged(String html)
    {
        return
            html != null &&
            html.equals(lastHtml) == false;
    }

    /**
     * volatile because it may be read and written from different threads; saved and restored under
     * LastBad7Html.
     */
    volatile String lastHtml;

    /**
     * Moves the playlist to track, then, with a bound service, pushes the playlist, turns off
     * autostart and sends the play action with TRACK_INDEX. The adapter must already be set, since
     * the item is read from it. Without a service the index still changes but nothing plays.
     */
    void playTrack(int track)
    {
        if (playlist != null)
        {
            playlist.setCurrentIndex(track);
        }

        final AudioItem item = (AudioItem)getListAdapter().getItem(track);
        if (item != null)
        {
            if (audioService != null)
            {
                audioService.setPlaylist(playlist);
                audioService.updatePlaylist();
                audioService.setAutoStart(false);

                final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.mivorio.dev260045.app472730.extra.TRACK_INDEX", track);
                startService(intent);

                // refreshPlaybackState only sets the title while trackTitleView is null, so
                // clearing it makes the next refresh take the service's now-playing text;
                // setTrackTitle then finds the view again.
                trackTitleView = null;

                // Binds with the play intent only when neither bound nor already binding, so a
                // second bind is not started; when bound, the display is refreshed at once.
                if (!serviceBound)
                {
                    if (!serviceBinding)
                    {
                        serviceBinding = true;
                        bindService(intent,
                                    audioConnection,
                                    Context.BIND_AUTO_CREATE);
                    }
                }
                else
                {
                    refreshPlaybackState();
                }
            }
        }
    }

    // Hands a freshly loaded playlist to the service, keeping its current track and state
    void updateServicePlaylist(Playlist newPlaylist)
    {
        if (audioService != null && newPlaylist != null)
        {
            // When the service playlist matches the activity playlist only the playback state is
            // copied. When it differs, a new playlist that is not the same playlist makes the
            // method return and the service keeps its own; otherwise the service's current track
            // is carried over into the new playlist.
            final Playlist currentPlaylist = audioService.getPlaylist();

            if (currentPlaylist != null)
            {
                Playlist.reset();

                if (!currentPlaylist.matches((Object)playlist))
                {
                    if (!currentPlaylist.isSamePlaylist(newPlaylist))
                    {
                        return;
                    }

                    int index = currentPlaylist.getCurrentIndex();

                    // The service playlist's index is kept only if its item is the service's
                    // current item; otherwise the current item is searched in the new playlist,
                    // first as an object and then by URI. For example, a current item found by URI
                    // at position 2 makes 2 the new index.
                    if (index == -1 || !AudioItem.isSame(currentPlaylist.getItem(index), audioService.getCurrentItem()))
                    {
                        final AudioItem currentItem = audioService.getCurrentItem();

                        if (currentItem != null)
                        {
                            index = newPlaylist.indexOf(currentItem);

                            if (index == -1)
                            {
                                index = newPlaylist.indexOf(currentItem.getUri());
                            }
                        }
                        else
                        {
                            index = -1;
                        }
                    }

                    // An index of -1 or out of range leaves the new playlist's own current index.
                    if (newPlaylist.isValidIndex(index))
                    {
                        newPlaylist.setCurrentIndex(index);
                    }
                }

                // Runs for both the matching and the carried-over case, so the new playlist
                // reports what the service is doing.
                newPlaylist.setPlaybackState(audioService.getState());
            }

            // Also reached when the service has no playlist, which then simply receives the new
            // one.
            audioService.setPlaylist(newPlaylist);
            audioService.updatePlaylist();
        }
    }

    /**
     * Ids for showDialog; onCreateDialog builds and onPrepareDialog fills each one.
     */
    private static final int DIALOG_ERROR = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_PROGRESS = 3;

    /**
     * Context menu group ids; the menu item id carries the list row, so onContextItemSelected
     * switches on the group.
     */
    private static final int CONTEXT_SET_AS_RINGTONE = 1;
    private static final int CONTEXT_SET_AS_NOTIFICATION = 2;
    private static final int CONTEXT_SET_AS_ALARM = 3;
    private static final int CONTEXT_SHARE = 4;
    private static final int CONTEXT_TRACK_INFO = 6;
    private static final int CONTEXT_CACHE_NOW = 11;
    private static final int CONTEXT_CACHE_LATER = 12;
    private static final int CONTEXT_CANCEL_CACHE = 13;
    private static final int CONTEXT_PLAY_ITEM = 14;
    private static final int CONTEXT_RESTART_ITEM = 15;
    private static final int CONTEXT_PAUSE_ITEM = 16;
    private static final int CONTEXT_STOP_ITEM = 17;
    private static final int CONTEXT_TOGGLE_PLAYLIST_ITEM = 18;
    private static final int CONTEXT_UNCACHE = 19;

    /**
     * When true, populateListView starts track 0 if the service is idle or paused on another
     * playlist; cleared in onCreate and after that check.
     */
    boolean refreshPending;

    /**
     * Without the menu item yet, the request is stored in startProgressWhenReady and replayed by
     * onCreateOptionsMenu.
     */
    private void showRefreshProgress()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        }
        else
        {
            startProgressWhenReady = true;
        }
    }

    /**
     * Also clears the deferred flag, so a spinner asked for earlier does not appear when the menu
     * is built.
     */
    final void hideRefreshProgress()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(null);
        }

        startProgressWhenReady = false;
    }

    /**
     * False while unbound or without a playlist; otherwise whether the service holds the same
     * playlist. Receivers and controls use it to decide whether the service's state belongs to
     * this screen.
     */
    final boolean isServicePlayingPlaylist()
    {
        if (audioService == null || playlist == null)
        {
            return false;
        }

        return playlist.isSamePlaylist(audioService.getPlaylist());
    }

    private Radio103550$AudioServiceReceiver audioReceiver;
    private Radio103550$SetRingtoneReceiver ringtoneReceiver;
    private Radio103550$PlaylistManagerReceiver playlistReceiver;
    /**
     * Last text passed to setTrackTitle, kept even when the view is missing; compared against
     * no_track by the receiver and saved as StatusText.
     */
    String statusText;
    /**
     * One toast reused by showToast, so a new message replaces the one on screen.
     */
    private Toast statusToast = null;

    /**
     * Does nothing unless the service is on this playlist. With a track, a position of -1 shows
     * "0:00"; while playing, progressTicker is removed then reposted for 1000 ms later, so
     * repeated calls keep a single pending tick. The buttons follow the service's playing flag.
     */
    final void refreshPlaybackState()
    {
        if (audioService != null && isServicePlayingPlaylist())
        {
            if (audioService.hasTrack())
            {
                if (trackTitleView == null)
                {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                final int currentPosition = audioService.getPosition();

                if (currentPosition != -1)
                {
                    setTimeText(TimeFormat.format(currentPosition));
                }
                else
                {
                    setTimeText("0:00");
                }

                if (audioService.isPlaying())
                {
                    if (timeCurrentView != null)
                    {
                        timeCurrentView.removeCallbacks(progressTicker);
                        timeCurrentView.postDelayed(progressTicker, 1000);
                    }
                }
            }
            else
            {
                setTimeText("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Created with the no-argument constructor during activity construction, so it posts to the
     * main thread's looper.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Cancelled with interruption and dropped in onStop.
     */
    CacheRefreshTask2 refreshTask;

    /**
     * Publishes the activity playlist as the manager's current playlist and sends SAVE with the
     * same file name that load and expand use, so the next load reads this save. The
     * PLAYLIST_SAVED reply is ignored.
     */
    final void savePlaylist()
    {
        final Intent saveIntent = new Intent(
                "com.mivorio.dev260045.app472730.Radio103550.PlaylistManager.action.SAVE",
                null,
                this,
                Radio103550_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", "Radio103550_playlist.json");
        Radio103550_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    /**
     * True from onRetainNonConfigurationInstance until the next onPause resets it.
     */
    private boolean retainingInstance;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Used only in toasts; any other type throws IllegalArgumentException.
     */
    private String getSoundTypeLabel(int soundType)
    {
        switch (soundType)
        {
        case RingtoneManager.TYPE_RINGTONE:
            return getString(R.string.ringtone);
        case RingtoneManager.TYPE_NOTIFICATION:
            return getString(R.string.notification_sound);
        case RingtoneManager.TYPE_ALARM:
            return getString(R.string.alarm_sound);
        default:
            throw new IllegalArgumentException("Invalid type: " + soundType);
        }
    }

    /**
     * Drives the blinking of the time text through a callback into this activity.
     */
    final ProgressIndicator timer = new ProgressIndicator(new ProgressCallback(this));
    SeekBar seekBar;

    /**
     * Posted on the time view one second ahead by refreshPlaybackState and removed in onStop.
     */
    final Runnable progressTicker = new ProgressRunnable2(this);
    TextView timeCurrentView;

    void setTimeText(String timeString)
    {
        if (timeCurrentView == null)
        {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }

        if (timeCurrentView != null)
        {
            timeCurrentView.setText(timeString);
        }
    }

    /**
     * Acts only once the time view has been found, and sets the view visible again after stopping.
     */
    void stopTimeBlink()
    {
        if (timer != null && timeCurrentView != null)
        {
            timer.stopBlinking();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    void startTimeBlink()
    {
        if (timer != null)
        {
            timer.startBlinking();
        }
    }

    /**
     * Finds the seek bar again if onStop dropped it, zeroes it and shows "0:00".
     */
    void resetProgress()
    {
        if (seekBar == null)
        {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }

        if (seekBar != null)
        {
            seekBar.setProgress(0);
        }

        setTimeText("0:00");
    }

    private TextView trackTitleView;

    /**
     * statusText is set first, so the title survives in saved state even before the view exists.
     */
    final void setTrackTitle(String title)
    {
        statusText = title;

        if (trackTitleView == null)
        {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }

        if (trackTitleView != null)
        {
            trackTitleView.setText(title);
        }
    }

    /**
     * serviceBinding is set when a bind is requested, so onStart and playTrack do not bind twice;
     * onStop unbinds when either flag is set and clears both.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;

    /**
     * Null until a service connection sets it and again after onDestroy; most uses check it first.
     */
    AudioService audioService;
    AudioCacheService cacheService;

    Playlist playlist;
    /**
     * Read from preferences in onStart.
     */
    private PlaybackMode sourceType = PlaybackMode.STREAM;

    /**
     * These starting values gate the context menu: with them, only track info and share entries
     * appear.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    /**
     * Controls whether the options menu keeps the share action.
     */
    private boolean shareAvailable = false;

    /**
     * Null when the refresh action was removed, which makes spinner requests wait in
     * startProgressWhenReady.
     */
    private MenuItem refreshMenuItem;

    private ImageView frostingView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    boolean serviceReady;
    boolean initialized = false;

    /**
     * Held in fields so unbindService in onStop gets the same connection passed to bindService.
     */
    private ServiceConnection audioConnection = new AudioServiceConnection2(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection4(this);

    /**
     * A missing TelephonyManager counts as having telephony.
     */
    private boolean hasTelephony()
    {
        final TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Text source order: the service's now-playing text unless empty or no_track, plus the current
     * item's URI when isShowUri; otherwise the playlist's current item through buildTitle;
     * otherwise the theme name. For example, a service playing "Jazz" gives listening_to filled
     * with "Jazz".
     */
    private Intent buildShareIntent()
    {
        String listeningTo = "";

        // See if we said we were listening to a station, and if so, we'll pass that along.
        if (audioService != null && audioService.hasTrack())
        {
            final String currentTitle = audioService.getNowPlayingText();
            if (currentTitle != null && currentTitle.length() > 0 && !currentTitle.equals(getString(R.string.no_track)))
            {
                listeningTo = getString(R.string.listening_to, currentTitle);
            }

            final AudioItem currentItem = audioService.getCurrentItem();

            if (currentItem != null && currentItem.isShowUri())
            {
                if (listeningTo.length() > 0)
                {
                    listeningTo += " ";
                }

                listeningTo += currentItem.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1)
        {
            listeningTo = buildTitle(playlist.getCurrentItem());
        }

        if (listeningTo.length() == 0)
        {
            listeningTo = getString(R.string.listening_to, ActivityUtils.getThemeName(this, themeIndex));
        }

        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, listeningTo);

        return shareIntent;
    }

    /**
     * Play pushes the playlist to the service, then sends its current index, or 0 with no
     * playlist, and player type 3. Previous and next go to the service only while it is on this
     * playlist; otherwise they move the playlist's own position and redraw the list.
     */
    @Override
    public void onClick(View v)
    {
        if (v != null)
        {
            final int viewId = v.getId();

            if (viewId == R.id.play)
            {
                if (audioService != null)
                {
                    audioService.setPlaylist(playlist);
                    audioService.updatePlaylist();

                    final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev260045.app472730.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev260045.app472730.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            }
            else if (viewId == R.id.pause)
            {
                if (audioService != null)
                {
                    final Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (viewId == R.id.stop)
            {
                if (audioService != null)
                {
                    final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (viewId == R.id.prev)
            {
                if (isServicePlayingPlaylist())
                {
                    // isServicePlayingPlaylist returning true guarantees audioService is not null
                    // here.
                    final Intent intent = new Intent(audioService.getRewindAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null)
                {
                    playlist.previous();

                    final BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (viewId == R.id.next)
            {
                if (isServicePlayingPlaylist())
                {
                    final Intent intent = new Intent(audioService.getSkipAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null)
                {
                    playlist.advance(AdvanceReason.MANUAL);

                    final BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (viewId == R.id.indicator_shuffle_box)
            {
                // Any order other than SEQUENTIAL switches back to SEQUENTIAL.
                if (getPlaybackOrder() == ShuffleMode.SEQUENTIAL)
                {
                    setPlaybackOrder(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else
                {
                    setPlaybackOrder(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (viewId == R.id.indicator_repeat_box)
            {
                // The next repeat mode comes from the stored preference, not the service: OFF goes
                // to ONE_TRACK, ONE_TRACK to ALL_TRACKS and ALL_TRACKS to OFF. With nothing
                // stored, the default OFF makes the first tap select ONE_TRACK; a stored name that
                // matches no constant makes valueOf throw.
                switch (RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev260045.app472730.AudioActivity", MODE_PRIVATE)
                        .getString("REPEAT_MODE", RepeatMode.OFF.name())))
                {
                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;

                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;

                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;

                default:
                    break;
                }
            }
        }
    }

    /**
     * The item id is the list row placed there by onCreateContextMenu, and listOffset turns it
     * into a playlist index; the group id picks the action. Id -1 and unknown groups go to the
     * superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        boolean handled = false;

        final int itemId = item.getItemId();
        if (itemId != -1)
        {
            final int position = listOffset + itemId;

            handled = true;

            switch (item.getGroupId())
            {
            case CONTEXT_SET_AS_RINGTONE:
            {
                if (ringtoneEnabled)
                {
                    setItemAsSound(position, RingtoneManager.TYPE_RINGTONE);
                }

                break;
            }

            case CONTEXT_SET_AS_NOTIFICATION:
            {
                if (notificationEnabled)
                {
                    setItemAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                }

                break;
            }

            case CONTEXT_SET_AS_ALARM:
            {
                if (alarmEnabled)
                {
                    setItemAsSound(position, RingtoneManager.TYPE_ALARM);
                }

                break;
            }

            case CONTEXT_SHARE:
            {
                if (shareEnabled)
                {
                    Intent shareIntent = null;

                    if (playlist != null)
                    {
                        final AudioItem shareItem = playlist.getItem(position);

                        if (shareItem != null)
                        {
                            String listeningTo = buildTitle(shareItem);

                            if (listeningTo.length() == 0)
                            {
                                listeningTo = getString(R.string.listening_to, ActivityUtils.getThemeName(this, themeIndex));
                            }

                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, listeningTo);
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (shareIntent != null)
                    {
                        startActivity(shareIntent);
                    }
                }

                break;
            }

            // Only records the item and opens the progress dialog; onPrepareDialog starts the
            // fetch.
            case CONTEXT_TRACK_INFO:
            {
                if (playlist != null)
                {
                    final AudioItem track = playlist.getItem(position);

                    if (track != null)
                    {
                        track.getSource().isLive();
                        pendingTrackItem = track;
                        showDialog(DIALOG_PROGRESS);
                    }
                }

                break;
            }

            // Only downloadable, non-live items are cached. With a bound cache service the
            // download starts directly with true as its third argument; without one, an intent
            // asks AudioCacheService to download with AUTOPLAY true. Cache later differs only in
            // passing false in both places.
            case CONTEXT_CACHE_NOW:
            {
                if (playlist != null)
                {
                    final AudioItem trackItem = playlist.getItem(position);
                    if (trackItem != null && trackItem.isDownloadable() && !trackItem.getSource().isLive())
                    {
                        if (cacheService != null)
                        {
                            cacheService.startDownload(trackItem.getUri(), false, true);
                        }
                        else
                        {
                            final Intent cacheIntent = new Intent(
                                    "com.mivorio.dev260045.app472730.AudioCache.action.DOWNLOAD",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);

                            cacheIntent.putExtra("com.mivorio.dev260045.app472730.extra.FROM_URI", trackItem.getUri());
                            cacheIntent.putExtra("com.mivorio.dev260045.app472730.extra.AUTOPLAY", true);
                            startService(cacheIntent);
                        }
                    }
                }

                break;
            }

            case CONTEXT_CACHE_LATER:
            {
                if (playlist != null)
                {
                    final AudioItem trackItem = playlist.getItem(position);
                    if (trackItem != null && trackItem.isDownloadable() && !trackItem.getSource().isLive())
                    {
                        if (cacheService != null)
                        {
                            cacheService.startDownload(trackItem.getUri(), false, false);
                        }
                        else
                        {
                            final Intent cacheIntent = new Intent(
                                    "com.mivorio.dev260045.app472730.AudioCache.action.DOWNLOAD",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);

                            cacheIntent.putExtra("com.mivorio.dev260045.app472730.extra.FROM_URI", trackItem.getUri());
                            cacheIntent.putExtra("com.mivorio.dev260045.app472730.extra.AUTOPLAY", false);
                            startService(cacheIntent);
                        }
                    }
                }

                break;
            }

            // Cancelling needs a bound cache service; there is no intent fallback.
            case CONTEXT_CANCEL_CACHE:
            {
                if (playlist != null && cacheService != null)
                {
                    final AudioItem trackItem = playlist.getItem(position);
                    if (trackItem != null)
                    {
                        cacheService.cancelDownload(trackItem.getUri());
                    }
                }

                break;
            }

            // Play and restart both call playTrack.
            case CONTEXT_PLAY_ITEM:
            {
                playTrack(position);
                break;
            }

            case CONTEXT_RESTART_ITEM:
            {
                playTrack(position);
                break;
            }

            // Pause and stop act only when the row is the current track of the playlist the
            // service holds.
            case CONTEXT_PAUSE_ITEM:
            {
                if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
                {
                    audioService.updatePlaylist();
                    audioService.setAutoStart(false);

                    final Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }

                break;
            }

            case CONTEXT_STOP_ITEM:
            {
                if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
                {
                    audioService.updatePlaylist();
                    audioService.setAutoStart(false);

                    final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }

                break;
            }

            // For the service's current row, playback is cleared and the cached progress reset to
            // 0; for other rows only the progress is reset, and only with a cache service. The
            // list is redrawn only when something changed.
            case CONTEXT_TOGGLE_PLAYLIST_ITEM:
            {
                if (audioService != null && playlist != null)
                {
                    boolean listChanged = false;

                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
                    {
                        audioService.updatePlaylist();
                        audioService.setAutoStart(false);
                        audioService.clearPlayback();

                        if (cacheService != null)
                        {
                            cacheService.setProgress(playlist.getItemUri(position), 0);
                        }

                        listChanged = true;
                    }
                    else if (cacheService != null)
                    {
                        cacheService.setProgress(playlist.getItemUri(position), 0);
                        listChanged = true;
                    }

                    if (listChanged)
                    {
                        final BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }

            // Deletes through the bound cache service or, without one, sends a DELETE intent for
            // the URI.
            case CONTEXT_UNCACHE:
            {
                if (playlist != null)
                {
                    final AudioItem trackItem = playlist.getItem(position);
                    if (trackItem != null)
                    {
                        if (cacheService != null)
                        {
                            cacheService.deleteItem(trackItem.getUri());
                        }
                        else
                        {
                            final Intent cacheIntent = new Intent(
                                    "com.mivorio.dev260045.app472730.AudioCache.action.DELETE",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            cacheIntent.putExtra("com.mivorio.dev260045.app472730.extra.FROM_URI", trackItem.getUri());
                            startService(cacheIntent);
                        }
                    }
                }

                break;
            }

            default:
                handled = super.onContextItemSelected(item);
                break;
            }
        }
        else
        {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /**
     * Empty or null messages show nothing.
     */
    private void showToast(String message)
    {
        if (message != null && message.length() > 0)
        {
            if (statusToast == null)
            {
                statusToast = Toast.makeText(this,
                                                 "",
                                                 Toast.LENGTH_SHORT);
            }

            if (statusToast != null)
            {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }

    /**
     * Builds the controls and wires the buttons, applies the theme, restores saved dialog and
     * title state, then picks the playlist source. If the manager is already loading or expanding,
     * it waits for its broadcast; if the arrays are expandable, it asks for a load; otherwise it
     * builds the playlist from resources at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        final ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
        if (controlsStub != null)
        {
            controlsStub.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated root keeps the id from its own layout.
            controlsStub.setInflatedId(-1);
            final View controlsView = controlsStub.inflate();

            if (controlsView != null)
            {
                final TextView titleView = (TextView)controlsView.findViewById(R.id.track_title);
                if (titleView != null)
                {
                    // An unparsable colour leaves the default text colour.
                    try
                    {
                        titleView.setTextColor(ColorParser.parse("#bebebe"));
                    }
                    catch (IllegalArgumentException ow)
                    {
                    }
                }
            }
            else
            {
                controlsStub.setVisibility(View.GONE);
            }
        }

        if (playButton == null)
        {
            playButton = (ImageButton)findViewById(R.id.play);
        }

        if (playButton != null)
        {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null)
        {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }

        if (pauseButton != null)
        {
            pauseButton.setOnClickListener(this);
        }

        if (stopButton == null)
        {
            stopButton = (ImageButton)findViewById(R.id.stop);
        }

        if (stopButton != null)
        {
            stopButton.setOnClickListener(this);
        }

        if (themeIndex == -1)
        {
            themeIndex = ActivityUtils.getThemeId(this);
        }

        ActionBar bar = getSupportActionBar();

        if (bar != null)
        {
            ActivityUtils.setupActionBar(bar, false, frostingHelper.shouldUseHomeAsUp(this, "list"));
            ActivityUtils.applyTheme(this, bar, themeIndex);
        }

        final ListView listView = this.getListView();
        registerForContextMenu(listView);

        final View rootView = findViewById(R.id.background_frosting);
        if (rootView != null)
        {
            // ARGB: alpha 0x7f, about half opaque, over dark grey 0x333333.
            rootView.setBackgroundColor(0x7f333333);
        }

        boolean restoredTrackInfo = false;

        if (savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

            lastHtml = savedInstanceState.getString("LastBad7Html");
            String message = "got mLastBad7Html: " + lastHtml;

            pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // True when a track info fetch was pending or the dialog was showing.
            restoredTrackInfo = pendingTrackItem != null ? true : showingTrackInfo;

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");

            if (statusText != null)
            {
                setTrackTitle(statusText);
            }

            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        refreshPending = false;

        // Another load or expansion is already running, so none is requested here; its broadcast
        // fills the playlist.
        if (Radio103550_PlaylistManager.isLoadingOrExpanding(this))
        {
            // The service is already loading/expanding the playlist...
            if (savedInstanceState == null)
            {
                // Expandability is computed only on a fresh start; after recreation the restored
                // flags are kept.
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio103550_track_types, R.array.Radio103550_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Radio103550_PlaylistManager.isExpanding(this))
            {
                showRefreshProgress();
            }
        }
        else
        {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio103550_track_types, R.array.Radio103550_track_files);

            if (playlistExpandable)
            {
                needRefreshAction = true;
                final boolean noSavedState = !showingTrackInfo && !restoredTrackInfo;
                // Without track info state the saved playlist may be up to 86400000 ms old, that
                // is 24 × 60 × 60 × 1000, one day; otherwise 0 is passed.
                final long maxPlaylistAge = noSavedState ? 86400000L : 0L;
                requestPlaylistLoad(maxPlaylistAge);
            }
            else
            {
                // Not expandable: the playlist is built synchronously from the resource arrays, so
                // the list fills without the manager.
                playlist = new PlaylistExpander(this)
                    .setFolder("Radio103550/radio_playlist_472730_260045_103550")
                    .setResources(
                        this,
                        R.array.Radio103550_track_files,
                        R.array.Radio103550_track_titles,
                        R.array.Radio103550_track_descriptions,
                        R.array.Radio103550_track_types)
                    .setLoadMode(ExpandMode.AUTOMATIC)
                    .setShuffleMode(getPlaybackOrder())
                    .setRepeatMode(RepeatMode.OFF)
                    .setOwner(getClass().getName())
                    .build();

                populateListView(listView);
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.attach(this, (LinearLayout)findViewById(R.id.contentLayout));
        ThemeHelper.apply(this);

        final WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();

        if (display != null)
        {
            // Rotation at creation; stays -1 without a display.
            lastRotation = display.getRotation();
        }
    }

    private int lastRotation = -1;

    /**
     * Track info texts set by setTrackInfo, shown by onPrepareDialog and saved across recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;

    /**
     * Inflated with the track info dialog and queried for its sections in onPrepareDialog and
     * onSaveInstanceState.
     */
    private View trackInfoView;

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;

        switch (id)
        {
        // The OK and cancel listeners receive this activity.
        case DIALOG_TRACK_INFO:
        {
            // do the work to define the dialog
            LayoutInflater factory = LayoutInflater.from(this);
            trackInfoView = factory.inflate(R.layout.audio_track_info, null);

            dialog =
                new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new TrackInfoButtonListener2(this))
                    .setOnCancelListener(new TrackInfoDismissListener2(this))
                    .create();

            break;
        }

        case DIALOG_PROGRESS:
        {
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            // Cancelling the progress dialog reaches this activity through the listener.
            progressDialog.setOnCancelListener(new TrackInfoLoaderCancelListener2(this));
            break;
        }

        case DIALOG_ERROR:
        {
            dialog = DialogFactory.create(this);
            break;
        }

        default:
            dialog = super.onCreateDialog(id);
            break;
        }

        return dialog;
    }

    /**
     * Items get the raw list row as their id, and onContextItemSelected adds listOffset back.
     * Nothing is added for an invalid index. The set-as entries follow the enabled flags, and
     * ringtones also need telephony.
     */
    @Override
    public void onCreateContextMenu(
        ContextMenu menu,
        View v,
        ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        final int position = info.position + listOffset;

        if (playlist != null && playlist.isValidIndex(position))
        {
            final AudioItem trackItem = playlist.getItem(position);

            if (trackItem != null)
            {
                menu.setHeaderTitle(trackItem.getTitle());
                menu.add(CONTEXT_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled && hasTelephony())
            {
                menu.add(CONTEXT_SET_AS_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
            }

            if (notificationEnabled)
            {
                menu.add(CONTEXT_SET_AS_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmEnabled)
            {
                menu.add(CONTEXT_SET_AS_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled)
            {
                menu.add(CONTEXT_SHARE, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * The share provider's intent is built now, so it reflects the track playing when the menu is
     * created. The refresh item is kept only with needRefreshAction, and a spinner deferred
     * earlier starts here once the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        final MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareAvailable)
        {
            final MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null)
            {
                final ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
                if (shareProvider != null)
                {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    shareProvider.setShareIntent(buildShareIntent());
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady)
            {
                showRefreshProgress();
            }
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any metadata task with interruption, drops the service reference and pending item,
     * and clears the frosting view's drawables.
     */
    @Override
    protected void onDestroy()
    {
        ActivityTracker.onDestroy(this);
        super.onDestroy();

        AudioService service = audioService;

        if (trackInfoTask != null)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        pendingTrackItem = null;

        audioService = null;

        if (frostingView != null)
        {
            frostingView.setImageDrawable(null);
            frostingView.setBackgroundDrawable(null);
            frostingView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        // listOffset plus the row; negative results are ignored.
        final int track = listOffset + position;

        if (track >= 0)
        {
            playTrack(track);
        }

        super.onListItemClick(l, v, position, id);
    }

    /**
     * Cases that leave handled false fall through to ActivityUtils and then the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;

        switch (item.getItemId())
        {
        case R.id.stop:
        {
            if (audioService != null)
            {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }

            handled = true;
            break;
        }

        case R.id.refresh:
        {
            // The scroll position is saved before expanding, so populateListView after
            // PLAYLIST_EXPANDED returns to the same row.
            savePlaybackPosition();
            expandPlaylist();
            handled = true;
            break;
        }

        case R.id.share:
        {
            Intent shareIntent = buildShareIntent();
            startActivity(shareIntent);
            handled = true;
            break;
        }

        // Repeat items count as handled only when a playlist exists. Otherwise they pass on to
        // ActivityUtils and the superclass.
        case R.id.repeat_mode_off:
        {
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            }

            break;
        }

        case R.id.repeat_mode_single:
        {
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            }

            break;
        }

        case R.id.repeat_mode_all:
        {
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            }

            break;
        }

        case R.id.shuffle_mode_on:
        {
            // handled stays false, so shuffle items are also passed to ActivityUtils and the
            // superclass.
            setPlaybackOrder(ShuffleMode.SHUFFLE, null);

            break;
        }

        case R.id.shuffle_mode_off:
        {
            setPlaybackOrder(ShuffleMode.SEQUENTIAL, null);

            break;
        }

        case R.id.goto_current_track:
        {
            // Always ends in the no_current_track toast; the service is only read into a local.
            if (playlist != null)
            {
                AudioService service = audioService;
            }

            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();

            handled = true;
            break;
        }

        default:
            break;
        }

        if (!handled)
        {
            handled = ActivityUtils.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    protected void onPause()
    {
        ActivityTracker.onPause(this);
        super.onPause();
        // Scroll position and playlist state are saved on every pause.
        savePlaybackPosition();
        retainingInstance = false;
    }

    /**
     * The track info dialog shows each section only when its text is non-empty, hiding heading,
     * rule and text otherwise; the description also scrolls through a posted runnable. The
     * progress dialog picks a fetch by item kind: live streams query stream info by URI, assets
     * read tags from an asset descriptor, and other items read tags by URI.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        switch (id)
        {
        case DIALOG_TRACK_INFO:
        {
            // With showingTrackInfo false the dialog keeps whatever it showed before.
            if (showingTrackInfo && trackInfoView != null)
            {
                final TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);

                if (titleView != null)
                {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                    {
                        titleView.setText(trackInfoTitle);
                    }
                    else
                    {
                        titleView.setText(getString(R.string.track_has_no_title));
                    }
                }

                final View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
                final View artistLineView = trackInfoView.findViewById(R.id.artist_line);
                final TextView artistView = (TextView)trackInfoView.findViewById(R.id.artist_text);

                if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if (artistHeadingView != null)
                    {
                        artistHeadingView.setVisibility(View.VISIBLE);
                    }

                    if (artistLineView != null)
                    {
                        artistLineView.setVisibility(View.VISIBLE);
                    }

                    if (artistView != null)
                    {
                        artistView.setText(trackInfoArtist);
                        artistView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (artistHeadingView != null)
                    {
                        artistHeadingView.setVisibility(View.GONE);
                    }

                    if (artistLineView != null)
                    {
                        artistLineView.setVisibility(View.GONE);
                    }

                    if (artistView != null)
                    {
                        artistView.setVisibility(View.GONE);
                    }
                }

                final View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
                final View albumLineView = trackInfoView.findViewById(R.id.album_line);
                final TextView albumView = (TextView)trackInfoView.findViewById(R.id.album_text);

                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if (albumHeadingView != null)
                    {
                        albumHeadingView.setVisibility(View.VISIBLE);
                    }

                    if (albumLineView != null)
                    {
                        albumLineView.setVisibility(View.VISIBLE);
                    }

                    if (albumView != null)
                    {
                        albumView.setText(trackInfoAlbum);
                        albumView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (albumHeadingView != null)
                    {
                        albumHeadingView.setVisibility(View.GONE);
                    }

                    if (albumLineView != null)
                    {
                        albumLineView.setVisibility(View.GONE);
                    }

                    if (albumView != null)
                    {
                        albumView.setVisibility(View.GONE);
                    }
                }

                final View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
                final View yearLineView = trackInfoView.findViewById(R.id.year_line);
                final TextView yearView = (TextView)trackInfoView.findViewById(R.id.year_text);

                if (trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if (yearHeadingView != null)
                    {
                        yearHeadingView.setVisibility(View.VISIBLE);
                    }

                    if (yearLineView != null)
                    {
                        yearLineView.setVisibility(View.VISIBLE);
                    }

                    if (yearView != null)
                    {
                        yearView.setText(trackInfoYear);
                        yearView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (yearHeadingView != null)
                    {
                        yearHeadingView.setVisibility(View.GONE);
                    }

                    if (yearLineView != null)
                    {
                        yearLineView.setVisibility(View.GONE);
                    }

                    if (yearView != null)
                    {
                        yearView.setVisibility(View.GONE);
                    }
                }

                final View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                final View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
                final TextView shoutcastView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
                    if (shoutcastHeadingView != null)
                    {
                        shoutcastHeadingView.setVisibility(View.VISIBLE);
                    }

                    if (shoutcastLineView != null)
                    {
                        shoutcastLineView.setVisibility(View.VISIBLE);
                    }

                    if (shoutcastView != null)
                    {
                        shoutcastView.setText(trackInfoShoutcast);
                        shoutcastView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (shoutcastHeadingView != null)
                    {
                        shoutcastHeadingView.setVisibility(View.GONE);
                    }

                    if (shoutcastLineView != null)
                    {
                        shoutcastLineView.setVisibility(View.GONE);
                    }

                    if (shoutcastView != null)
                    {
                        shoutcastView.setVisibility(View.GONE);
                    }
                }

                final View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
                final View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
                final TextView descriptionView = (TextView)trackInfoView.findViewById(R.id.description_text);

                if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                {
                    if (descriptionHeadingView != null)
                    {
                        descriptionHeadingView.setVisibility(View.VISIBLE);
                    }

                    if (descriptionLineView != null)
                    {
                        descriptionLineView.setVisibility(View.VISIBLE);
                    }

                    if (descriptionView != null)
                    {
                        descriptionView.setText(trackInfoDescription);
                        descriptionView.setVisibility(View.VISIBLE);

                        final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);

                        if (scrollView != null)
                        {
                            scrollView.post(new ScrollToEndRunnable(this, scrollView));
                        }
                    }
                }
                else
                {
                    if (descriptionHeadingView != null)
                    {
                        descriptionHeadingView.setVisibility(View.GONE);
                    }

                    if (descriptionLineView != null)
                    {
                        descriptionLineView.setVisibility(View.GONE);
                    }

                    if (descriptionView != null)
                    {
                        descriptionView.setVisibility(View.GONE);
                    }
                }
            }

            break;
        }

        case DIALOG_PROGRESS:
        {
            final AudioItem track = pendingTrackItem;

            if (track != null)
            {
                if (track.getSource().isLive())
                {
                    // Stream metadata is only fetched again when it differs from the last response
                    if (isMetadataChanged(track.getUri()))
                    {
                        pendingTrackItem = track;
                        final ItemMetadataListener itemListener = new ItemMetadataListener(this, track);
                        final StreamInfoTask metadataTask = new StreamInfoTask(itemListener);
                        trackInfoTask = metadataTask;
                        metadataTask.execute(new String[]{track.getUri()});
                    }
                    else
                    {
                        // StreamInfo.empty() makes setTrackInfo treat this as no stream data.
                        showTrackMetadata(track, StreamInfo.empty());
                    }
                }
                else
                {
                    pendingTrackItem = track;
                    final TrackTagListener tagListener = new TrackTagListener(this, track);

                    // Asset tracks are read from the app's assets under the playlist folder; other
                    // non-live items by their URI.
                    if (track.isAsset())
                    {
                        final MetadataLoadTask assetTask = new MetadataLoadTask(tagListener);
                        trackInfoTask = assetTask;

                        try
                        {
                            final String fileName = track.getUri();
                            final String folder = (playlist != null) ? playlist.getFolder() : null;
                            // For example, folder "music" and file "a.mp3" give "music/a.mp3". A
                            // null or empty folder, or no playlist yet, uses the file name alone.
                            final String path = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
                            // openFd throws IOException for a missing asset, handled below.
                            assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        }
                        catch (IOException e)
                        {
                            // The task is dropped and the fallback runnable posted, so the UI
                            // still receives a result.
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackItem = null;

                            if (uiHandler != null)
                            {
                                uiHandler.post(new TrackInfoFallback2(this, track));
                            }
                        }
                    }
                    else
                    {
                        final TrackMetadataTask fileTask = new TrackMetadataTask(tagListener);
                        trackInfoTask = fileTask;
                        fileTask.execute(new String[]{track.getUri()});
                    }
                }
            }
            else if (uiHandler != null)
            {
                // With no pending item the no-info runnable is posted instead.
                uiHandler.post(new NoTrackInfoRunnable103550(this));
            }

            break;
        }

        default:
            break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only for expandable playlists: an EXPANDED status starts a fresh expansion, SAVED asks for a
     * load up to a day old, and other statuses do nothing.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();

        if (playlistExpandable)
        {
            ActivityTracker.onRestart();
            
            final PlaylistStatus playlistStatus = Radio103550_PlaylistManager.getStatus(this);
            
            if (playlistStatus == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (playlistStatus == PlaylistStatus.SAVED)
            {
                requestPlaylistLoad(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Applied and cleared in onResume.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (listState != null)
        {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // Marks that the instance is being retained for a configuration change.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    // Keep Track of List item position across orientation change
    private Parcelable listState;

    // Save This stuff for later restoration
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        // The list state is stored in listState as well as the bundle. The dialog's scroll offset
        // is saved only while it is showing; the remaining track info and flags always are.
        super.onSaveInstanceState(savedInstanceState);

        // Save Track List item position
        listState = (Parcelable) getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);

        if (pendingTrackItem != null)
        {
            savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }

        savedInstanceState.putString("LastBad7Html", lastHtml);

        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if (showingTrackInfo && trackInfoView != null)
        {
            final View scrollView = trackInfoView.findViewById(R.id.scrollview);

            if (scrollView != null)
            {
                trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        savedInstanceState.putString("StatusText", statusText);
    }

    /**
     * Binds with the START action and player type 3 unless already bound or binding, and registers
     * each receiver only when not yet registered. It then refreshes the display, which does
     * nothing until the service is on this playlist.
     */
    @Override
    protected void onStart()
    {
        super.onStart();

        ActivityTracker.onStart(this);
        ActivityUtils.updateActionBar(getSupportActionBar(), themeIndex);

        sourceType = PodcastPreferences.getDefaultPlayMode(this);

        if (!serviceBound && !serviceBinding)
        {
            serviceBinding = true;

            Intent startIntent = new Intent("com.mivorio.dev260045.app472730.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.mivorio.dev260045.app472730.extra.PLAYER_TYPE", 3);
            bindService(startIntent, audioConnection,
                        Context.BIND_AUTO_CREATE);
        }

        if (audioReceiver == null)
        {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app472730.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev260045.app472730.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev260045.app472730.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev260045.app472730.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev260045.app472730.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Radio103550$AudioServiceReceiver(this);

            if (audioReceiver != null)
            {
                registerReceiver(audioReceiver, filter);
            }
        }

        if (ringtoneReceiver == null)
        {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app472730.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev260045.app472730.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio103550$SetRingtoneReceiver(this);

            if (ringtoneReceiver != null)
            {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null)
        {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app472730.Radio103550.PlaylistManager.broadcast.PLAYLIST_LOADED");

            filter.addAction("com.mivorio.dev260045.app472730.Radio103550.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev260045.app472730.Radio103550.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev260045.app472730.Radio103550.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev260045.app472730.Radio103550.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio103550$PlaylistManagerReceiver(this);

            if (playlistReceiver != null)
            {
                registerReceiver(playlistReceiver, filter);
            }
        }

        refreshPlaybackState();
    }

    /**
     * Saves only expandable playlists, and only when the manager is not already saving or
     * expanding. It then cancels the refresh task, unbinds, unregisters all three receivers, stops
     * the progress tick and hides the spinner.
     */
    @Override
    protected void onStop()
    {
        super.onStop();

        if (playlistExpandable && !Radio103550_PlaylistManager.isSavingOrExpanding(this))
        {
            // Start the save!
            savePlaylist();
        }

        if (refreshTask != null)
        {
            refreshTask.cancel(true);
            refreshTask = null;
        }

        if (serviceBound || serviceBinding)
        {
            // unbindService is called while bound or while a bind is pending.
            unbindService(audioConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        if (audioReceiver != null)
        {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if (ringtoneReceiver != null)
        {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null)
        {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        if (timeCurrentView != null)
        {
            timeCurrentView.removeCallbacks(progressTicker);
        }

        // Cached views are dropped so setTrackTitle and resetProgress look them up again;
        // meanwhile the receivers check seekBar for null.
        trackTitleView = null;

        seekBar = null;
        
        hideRefreshProgress();

        ActivityTracker.onStop(this);
    }

    /**
     * Reads the service into a local and does nothing else.
     */
    @Override
    protected void onUserLeaveHint()
    {
        AudioService service = audioService;
    }
}
