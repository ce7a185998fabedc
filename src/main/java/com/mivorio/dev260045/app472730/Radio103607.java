/*
 * Shows one radio playlist as a list and turns taps, context-menu picks and option items into
 * intents for the audio, cache, ringtone and playlist-manager services. The playlist is built
 * straight from resource arrays, or, when it is expandable, loaded and expanded by
 * Radio103607_PlaylistManager, whose broadcasts reach the receiver registered in onStart. Playback
 * runs through the bound AudioService, and most methods skip their work or show a toast when
 * audioService or playlist is null. Static methods that take the activity as their first argument
 * let other classes in the package read and change its fields. Track info takes two dialogs:
 * preparing the progress dialog starts a metadata task, and preparing the info dialog copies the
 * trackInfo fields into its views.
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
 * List screen for one radio playlist. It binds to AudioService for playback, keeps the track-info
 * dialog state across recreation, and listens for playlist and playback broadcasts
 * between onStart and onStop.
 */
public class Radio103607 extends SherlockListActivity implements View.OnClickListener
{
    /**
     * Name of the shared-preferences file holding the shuffle mode (key PLAYLIST_MODE) and repeat
     * mode (key REPEAT_MODE); the list scroll position is kept apart, in the activity's own
     * getPreferences file.
     */
    private static final String AUDIO_PREFS_FILE = "com.mivorio.dev260045.app472730.AudioActivity";

    /**
     * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog; the
     * framework creates each dialog once per id and prepares it again on every show.
     */
    private static final int FORCE_EXIT_DIALOG = 0;
    private static final int CONTEXT_MENU_TRACK_INFO = 2;
    private static final int CONTEXT_MENU_TRACK_INFO_PROGRESS_DIALOG = 3;

    /**
     * -1 means the theme is not resolved yet; onCreate fills it from ActivityUtils.getThemeId, and
     * the same index later names the theme in share text.
     */
    int themeIndex = -1;
    /**
     * Replaced on every onStart by the default play mode read from PodcastPreferences.
     */
    private PlaybackMode playerType = PlaybackMode.STREAM;
    /**
     * Null until onCreate builds it from resources; many methods check for null and fall back to a
     * toast or do nothing.
     */
    Playlist playlist;
    /**
     * One toast is created lazily and reused by showToast, so a new message replaces the text of
     * the shown one instead of queuing another toast.
     */
    private Toast toast = null;

    /**
     * Both receivers are non-null only between onStart, which registers them, and onStop, which
     * unregisters and clears them; the null check keeps a second onStart from registering twice.
     */
    private Radio103607$PlaylistManagerReceiver playlistReceiver;
    private Radio103607$AudioServiceReceiver audioReceiver;
    /**
     * Cancelled with interruption and cleared in onStop.
     */
    private CacheSyncTaskAlt playlistLoadTask;
    /**
     * Added to list-view positions to get playlist indices in onListItemClick, onCreateContextMenu
     * and onContextItemSelected; at 0 the two match one to one.
     */
    private int listOffset;
    /**
     * serviceBound and bindingPending together stop a second bindService while a bind is in
     * flight; onStop unbinds when either is set and then resets both.
     */
    boolean serviceBound = false;
    private boolean bindingPending = false;
    /**
     * Decides whether the playlist comes from the playlist manager (load, save in onStop, reload
     * in onRestart) or is built directly from resources; kept across recreation in the saved
     * state.
     */
    private boolean playlistExpandable;
    /**
     * Context-menu feature flags: onCreateContextMenu adds an entry only when its flag is set, and
     * onContextItemSelected checks the flag again before acting, so a false flag disables the
     * action both ways.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    /**
     * When false, onCreateOptionsMenu removes the share action from the options menu.
     */
    private boolean shareVisible = false;
    boolean blinkVisible = false;
    boolean isServiceBound;

    private MenuItem refreshMenuItem;
    // The refresh button generally isn't created until after layout.
    // If an action is in progress, the indeterminate progress cycler
    // can't be started until then.  So keep track of that specific
    // case to start the animation then.
    private boolean progressPending;
    /**
     * Whether the options menu keeps its refresh item; set when the playlist is expandable and
     * saved across recreation.
     */
    private boolean refreshNeeded;
    /**
     * When true, the next refreshListView that has both a playlist and a service starts track 0 if
     * the service is idle, or paused on another playlist, and then clears the flag.
     */
    boolean pendingSync;
    /**
     * Inflated once in onCreateDialog; onPrepareDialog fills it and onSaveInstanceState reads its
     * scroll position, so both depend on the info dialog having been created.
     */
    private View infoDialogView;

    /**
     * Bundle keys written by onSaveInstanceState and read back in onCreate; a key that is renamed
     * on only one side makes the restored value null, false or 0.
     */
    private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String LAST_BAD7_HTML = "LastBad7Html";
    private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLLY = "TrackInfoScrollY";
    private static final String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    private static final String STATUS_TEXT = "StatusText";
    /**
     * Static, so one resolver serves every instance of this activity.
     */
    private static HomeAsUpResolver styleHelper = new HomeAsUpResolver();
    static boolean isFirstRun = true;
    /**
     * Created when the activity object is constructed, on the main thread, so runnables posted to
     * it run on the UI thread after the current callback returns.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Screen rotation captured in onCreate; stays -1 if no display was returned.
     */
    private int displayRotation = -1;
    /**
     * List scroll state held from onRestoreInstanceState until onResume applies it once and clears
     * it, so a later resume does not jump back to it.
     */
    private Parcelable savedListState;

    private ServiceConnection playbackConnection = new PlayerServiceConnection3(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection6(this);

    /**
     * Last text given to setTrackTitle; kept even when the view is missing so onSaveInstanceState
     * can save it and onCreate can show it again.
     */
    String statusText;
    private TextView trackTitleView;
    SeekBar seekBar;
    TextView timeText;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    boolean showingTrackInfo;
    /**
     * Null until the playback connection supplies it and again after onDestroy; every use is
     * guarded, so an unbound service turns actions into no-ops.
     */
    AudioService audioService;
    AudioCacheService cacheService;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll of the info dialog; refreshTrackInfo resets it to 0 and onSaveInstanceState
     * captures the live value while the dialog shows.
     */
    int trackInfoScrollY;
    /**
     * volatile, so a write made on one thread is seen by reads on another; isNewHtml compares a
     * live item's URI with it to decide whether to fetch stream info again.
     */
    volatile String lastError;
    private ImageView frostingView;
    CacheStore trackInfoLoader;
    /**
     * Item whose info is being fetched; saved as a Parcelable so onCreate can tell, after
     * recreation, that a fetch was under way.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * The running metadata or stream-info task; onDestroy cancels it with interruption, and
     * showTrackInfoLater and the IOException path clear it.
     */
    AsyncTask infoTask;
    /**
     * Set in onRetainNonConfigurationInstance and cleared in each onPause.
     */
    private boolean retainingConfig;

    final ProgressIndicator progressIndicator = new ProgressIndicator(new BlinkRunnable4(this));

    /**
     * Posted on timeText one second ahead by updatePlaybackUi, which first removes any pending
     * copy so that only one stays queued; onStop removes it.
     */
    Runnable positionUpdater = new ProgressUpdateRunnable3(this);

    static String formatTime(int position)
    {
        return TimeFormat.format(position);
    }

    /**
     * Builds the "listening to" text for an item. Example: title "Song", artist "A", no album,
     * year "1999" gives "Song (A, 1999)"; if isShowUri is set, a space and the URI follow. An
     * empty title falls back to the URI alone, with no details, and a null item or empty URI gives
     * "".
     */
    private String formatTrackTitle(AudioItem item)
    {
        String title;
        if (item != null) {
            title = item.getTitle();
            if (title != null && title.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = false;
                boolean hasAlbum = false;
                boolean hasYear = false;

                if (artist != null && artist.length() > 0) {
                    hasArtist = true;
                }
                if (album != null && album.length() > 0) {
                    hasAlbum = true;
                }
                if (year != null && year.length() > 0) {
                    hasYear = true;
                }
                // The parentheses appear only when at least one detail exists, and the parts are
                // joined by ", " in artist, album, year order, skipping the empty ones.
                if (hasArtist || hasAlbum || hasYear) {
                    title = title + " (";
                    if (hasArtist) {
                        title += artist;
                        if (hasAlbum) {
                            title += ", " + album;
                        }
                        if (hasYear) {
                            title += ", " + year;
                        }
                    }
                    else if (hasAlbum) {
                        title += album;
                        if (hasYear) {
                            title += ", " + year;
                        }
                    }
                    else if (hasYear) {
                        title += year;
                    }
                    title += ")";
                }
                if (item.isShowUri()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += item.getUri();
                }
            } else {
                String temp = item.getUri();
                if (temp != null && temp.length() > 0) {
                    title = item.getUri();
                } else {
                    title = "";
                }
            }
        } else {
            title = "";
        }
        // An empty result is returned as "" rather than passed through listening_to, so callers
        // can test its length and fall back to the theme name.
        return title.length() > 0 ? getString(R.string.listening_to, title) : "";
    }

    /**
     * Asks SetRingtoneService to install a playlist item as a ringtone, notification or alarm
     * sound. The checks run in order: external storage mounted, playlist present, index valid and
     * item non-null, item not a live stream, and for ringtones a phone present; the first failing
     * check shows its own toast and stops.
     */
    private void setRingtoneFromItem(int position, int type)
    {
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            Playlist localPlaylist = playlist;
            if (localPlaylist != null) {
                AudioItem item = null;
                if (localPlaylist.isValidIndex(position)) {
                    item = localPlaylist.getItem(position);
                }
                if (item != null) {
                    if (item.getSource().isLive()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSetTypeName(type)), Toast.LENGTH_LONG).show();
                    } else if (hasPhone()
                            || type != RingtoneManager.TYPE_RINGTONE) {
                        // The service gets the item, the playlist's asset folder and the
                        // RingtoneManager type as extras, with the item passed as a parcelable or
                        // serializable extra.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev260045.app472730.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev260045.app472730.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev260045.app472730.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    } else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSetTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends a LOAD request for the playlist JSON file to the playlist manager service, with the
     * oldest acceptable age in milliseconds; the outcome arrives as the PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED broadcasts that playlistReceiver listens for.
     */
    private void loadPlaylist(long maxAgeMillis)
    {
        Intent intent = new Intent("com.mivorio.dev260045.app472730.Radio103607.PlaylistManager.action.LOAD",
                null,
                this,
                Radio103607_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", "Radio103607_playlist.json");
        intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * On the first call creates the adapter; on later calls gives the existing adapter the current
     * playlist. It then restores the scroll position that savePlaybackState stored, defaulting to
     * row 0 at offset 0, and finally performs a pending auto-start.
     */
    private void refreshListView(ListView listView)
    {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio103607));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                // listIndex is a row and listTop is that row's pixel offset from the list top, as
                // taken by savePlaybackState.
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            if (pendingSync && playlist != null && audioService != null) {
                boolean serviceUsesMyPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // Precedence makes this isIdle() || (isPaused() && !serviceUsesMyPlaylist): an
                // idle service always starts track 0, while a service paused on this same playlist
                // is left alone.
                if (audioService.isIdle() || audioService.isPaused() && !serviceUsesMyPlaylist) {
                    playTrackAt(0);
                }
                pendingSync = false;
            }
        }
    }

    /**
     * Clears the task and pending item before posting, so nothing still looks in progress by the
     * time ShowTrackRunnable runs on the UI thread.
     */
    private void showTrackInfoLater(AudioItem item, StreamInfo info)
    {
        infoTask = null;
        pendingTrackInfoItem = null;
        if (uiHandler != null) {
            uiHandler.post(new ShowTrackRunnable(this, item, info));
        }
    }

    static void refreshList(Radio103607 radio, ListView listView)
    {
        radio.refreshListView(listView);
    }

    // Fills the track info fields from the stream metadata, or from the item alone when there is none.
    static void applyStreamInfo(Radio103607 radio, AudioItem item, StreamInfo info)
    {
        // StreamInfo.empty() is compared by reference, so only that exact instance counts as "no
        // metadata" here.
        if (info != null && info != StreamInfo.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (info.getSongTitle().length() > 0) {
                // With a song title, the track title becomes the item title, a blank line, then
                // the song title; otherwise it is just the item title.
                radio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + info.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }
            // Builds five lines: online or offline (any non-zero status counts as online), current
            // and unique listeners, peak listeners, maximum listeners and bitrate, each from its
            // string resource.
            radio.trackInfoShoutcast = new StringBuilder()
                    .append(info.getStatus() != 0
                            ? radio.getString(R.string.metadata_status_online)
                            : radio.getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(radio.getString(R.string.metadata_current_listeners,
                            Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())))
                    .append(lineSeparator)
                    .append(radio.getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(info.getPeakListeners())))
                    .append(lineSeparator)
                    .append(radio.getString(R.string.metadata_max_listeners,
                            Integer.valueOf(info.getMaxListeners())))
                    .append(lineSeparator)
                    .append(radio.getString(R.string.metadata_bitrate,
                            Integer.valueOf(info.getBitrate())))
                    .toString();
        } else {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        // Stream metadata carries no artist, album or year, so those fields are emptied and
        // onPrepareDialog hides their sections; the description always comes from the item.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
    }

    /**
     * Sets the mode on this activity's playlist and, separately, on the service's playlist, which
     * may be another object, then stores the mode name under PLAYLIST_MODE; a null or empty
     * message, as from the options menu, shows no toast.
     */
    private void setShuffleMode(ShuffleMode mode, String msg)
    {
        if (playlist != null) {
            playlist.setShuffleMode(mode);
        }
        Playlist servicePlaylist;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.setShuffleMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences(AUDIO_PREFS_FILE, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (msg != null
                && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * Sets the repeat mode on the service and on this playlist and stores its name under
     * REPEAT_MODE, which onClick reads back to pick the next mode in the cycle.
     */
    private void setRepeatMode(RepeatMode mode, String msg)
    {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences(AUDIO_PREFS_FILE, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (msg != null
                && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * Shows the pause button only when playback is on and the service is playing this playlist;
     * otherwise shows play, so when both buttons exist exactly one is visible. Each button is
     * looked up once and cached.
     */
    private void updatePlayPauseVisibility(boolean playing)
    {
        boolean showPause = playing && isServicePlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty, and the cache's file for
     * that URI exists on disk.
     */
    static boolean isItemActive(Radio103607 radio, String uri)
    {
        return radio.cacheService != null && uri != null && uri.length() > 0
                && new File(radio.cacheService.getFilePath(uri)).exists();
    }

    /**
     * Example: with lastError holding URI U, a live item whose URI is U gives false, and
     * onPrepareDialog then shows empty stream info instead of fetching again; a null argument also
     * gives false.
     */
    private boolean isNewHtml(String html)
    {
        return html != null && !html.equals(lastError);
    }

    /**
     * Makes index current in this playlist and, when the adapter has an item there and the service
     * exists, hands the playlist to the service and sends a play intent carrying TRACK_INDEX.
     */
    private void playTrackAt(int index)
    {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        if ((AudioItem) getListAdapter().getItem(index) != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.updatePlaylist();
            // Auto-start is turned off so the explicit play intent sent next decides what plays.
            audioService.setAutoStart(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev260045.app472730.extra.TRACK_INDEX", index);
            startService(intent);
            // Cleared so the next updatePlaybackUi, which sets the title only while this field is
            // null, fetches fresh now-playing text.
            trackTitleView = null;
            // If the service is not yet bound, the same play intent doubles as the bind intent,
            // guarded by bindingPending; if it is bound, the UI is updated at once.
            if (!serviceBound) {
                if (!bindingPending) {
                    bindingPending = true;
                    bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
                }
            } else {
                updatePlaybackUi();
            }
        }
    }

    static void startStreamPlayback(Radio103607 radio, AudioItem item, StreamInfo info)
    {
        radio.showTrackInfoLater(item, info);
    }

    // Hands the given playlist to the audio service, keeping the service's current track selected in it.
    static void syncServicePlaylist(Radio103607 radio, Playlist playlist)
    {
        // When the service's playlist is a different object but the same playlist, the current
        // track must be worked out before the handover. Example: the service's index is 3 but its
        // current item is no longer at 3, so the item is looked up in the new playlist (by object,
        // then by URI) and found at 5, which becomes current.
        if (radio.audioService != null && playlist != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.reset();
                if (!servicePlaylist.matches(radio.playlist)) {
                    if (!servicePlaylist.isSamePlaylist(playlist)) {
                        // The service is playing an unrelated playlist, so it keeps it and nothing
                        // is handed over.
                        return;
                    }
                    int correctTrackIndex = servicePlaylist.getCurrentIndex();
                    if (correctTrackIndex == -1
                            || !AudioItem.isSame(servicePlaylist.getItem(correctTrackIndex), radio.audioService.getCurrentItem())) {
                        AudioItem currentTrack = radio.audioService.getCurrentItem();
                        if (currentTrack != null) {
                            correctTrackIndex = playlist.indexOf(currentTrack);
                            if (correctTrackIndex == -1) {
                                correctTrackIndex = playlist.indexOf(currentTrack.getUri());
                            }
                        } else {
                            correctTrackIndex = -1;
                        }
                    }
                    if (playlist.isValidIndex(correctTrackIndex)) {
                        playlist.setCurrentIndex(correctTrackIndex);
                    }
                }
                // The service's playback state is copied onto the incoming playlist whenever the
                // service has a playlist.
                playlist.setPlaybackState(radio.audioService.getState());
            }
            radio.audioService.setPlaylist(playlist);
            radio.audioService.updatePlaylist();
        }
    }

    static void setPlayPauseVisibility(Radio103607 radio, boolean playing)
    {
        radio.updatePlayPauseVisibility(playing);
    }

    /**
     * Ignores null or empty messages; otherwise shows the text on the single reused toast.
     */
    private void showToast(String msg)
    {
        if (msg != null
                && msg.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    /**
     * Maps a RingtoneManager type to its display name; any other value throws
     * IllegalArgumentException, so callers must pass one of the three types.
     */
    private String getSetTypeName(int setting) {
        String type;
        switch (setting) {
            case RingtoneManager.TYPE_RINGTONE:
                type = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                type = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                type = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + setting);
        }
        return type;
    }

    /**
     * Looks the time view up once and caches it; onStop does not clear this cache.
     */
    private void setTimeText(String title)
    {
        if (timeText == null) {
            timeText = (TextView) findViewById(R.id.time_current);
        }
        if (timeText != null) {
            timeText.setText(title);
        }
    }

    /**
     * Resets the saved dialog scroll to the top and returns 0.
     */
    static int refreshTrackInfo(Radio103607 radio)
    {
        radio.trackInfoScrollY = 0;
        return 0;
    }

    /**
     * Stores the text in statusText before touching the view, so the text survives recreation even
     * when the view cannot be found.
     */
    final void setTrackTitle(String title)
    {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Clears the pending track-info item and returns null.
     */
    static AudioItem clearTrackInfo(Radio103607 radio)
    {
        radio.pendingTrackInfoItem = null;
        return null;
    }

    static RepeatMode defaultRepeatMode()
    {
        return RepeatMode.OFF;
    }

    /**
     * Drops the reference to the info task without cancelling it, and returns null.
     */
    static AsyncTask cancelInfoLoading(Radio103607 radio)
    {
        radio.infoTask = null;
        return null;
    }

    /**
     * Builds a fresh playlist shell with folder, shuffle, repeat and owner settings, publishes it
     * through the manager's static setCurrentPlaylist, then sends EXPAND with the resource array
     * ids and filename so the manager fills and saves it. The refresh spinner starts at once; if
     * the build returns null, a toast is shown and the list is redrawn with the old playlist.
     */
    final void expandPlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev260045.app472730.Radio103607.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Radio103607_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistExpander(this)
                .setFolder("Radio103607/radio_playlist_472730_260045_103607")
                .setLoadMode(ExpandMode.AUTOMATIC)
                .setShuffleMode(getShuffleMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();

        if (newPlaylist != null) {
            Radio103607_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILES_RES_ID", R.array.Radio103607_track_files);
            intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio103607_track_titles);
            intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio103607_track_descriptions);
            intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio103607_track_types);
            intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", "Radio103607_playlist.json");
            // Asks the manager to write the expanded playlist to the JSON file, which onRestart
            // and later loads read back.
            intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshListView(getListView());
        }
    }
    
    /**
     * Takes the shuffle mode from this playlist first, then from the service's play order, and
     * falls back to SEQUENTIAL. In onCreate of a fresh instance both are still null, so the
     * builder there gets SEQUENTIAL.
     */
    final ShuffleMode getShuffleMode()
    {
        ShuffleMode mode = null;
        if (mode == null) {
            if (playlist != null) {
                return playlist.getShuffleMode();
            } else if (audioService != null) {
                return audioService.getPlayOrder();
            } else {
                return ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }
    
    /**
     * Stores the first visible row and the pixel top of the first child (0 for an empty list) for
     * refreshListView, plus the playlist's state name and current index when a playlist exists;
     * runs on each onPause and before a refresh.
     */
    private void savePlaybackState()
    {
        int itemIndex = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int listTop = view == null ? 0 : view.getTop();
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", itemIndex);
                editor.putInt("listTop", listTop);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True only when the service exists and holds the same playlist as this activity, as judged by
     * isSamePlaylist.
     */
    final boolean isServicePlayingPlaylist()
    {
        return audioService != null
                && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Stops the indicator's blinking and makes the time text visible again, so it is not left
     * hidden mid-blink; does nothing when either object is missing.
     */
    static void stopTimeBlink(Radio103607 radio)
    {
        if (radio.progressIndicator != null && radio.timeText != null) {
            radio.progressIndicator.stopBlinking();
            radio.timeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Counts the device as having a phone unless the telephony service reports PHONE_TYPE_NONE; a
     * null telephony service also counts as having one.
     */
    private boolean hasPhone()
    {
        TelephonyManager phone = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return phone == null || phone.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Picks the share text in order: the service's now-playing text (skipping the no_track
     * placeholder) with the URI appended if the item shows it; else the formatted current playlist
     * item; and if both give nothing, "listening to" with the theme name.
     */
    private Intent createShareIntent()
    {
        String article = "";

        if (audioService != null && audioService.hasTrack()) {
            String name = audioService.getNowPlayingText();
            if (name != null && name.length() > 0
                    && !name.equals(getString(R.string.no_track))) {
                article = getString(R.string.listening_to, name);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isShowUri()) {
                if (article.length() > 0) {
                    article += " ";
                }
                article += item.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1) {
            article = formatTrackTitle(playlist.getCurrentItem());
        }

        // Example: the service has a track but its now-playing text is empty and its item hides
        // the URI, so the article stays empty and the theme-name text is shared.
        String text = article.length() == 0
                ? getString(R.string.listening_to, ActivityUtils.getThemeName(this, themeIndex))
                : article;
        
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    static void setTimeText(Radio103607 radio, String text)
    {
        radio.setTimeText(text);
    }
    
    /**
     * If the refresh item exists, its action view becomes the indeterminate progress layout; if
     * not, progressPending makes onCreateOptionsMenu start it once the item is created.
     */
    private void showRefreshProgress()
    {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Zeroes the seek bar, looking it up if onStop cleared it, and resets the time text to "0:00".
     */
    static void resetSeekBar(Radio103607 radio)
    {
        if (radio.seekBar == null) {
            radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
        }
        if (radio.seekBar != null) {
            radio.seekBar.setProgress(0);
        }
        radio.setTimeText("0:00");
    }

    /**
     * Removes the spinner and clears progressPending, so a menu rebuilt later does not restart it.
     */
    final void hideRefreshProgress()
    {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Updates title, time and play/pause state only while the service is playing this playlist. A
     * position of -1 shows "0:00", and while playing, positionUpdater is rescheduled one second
     * ahead.
     */
    final void updatePlaybackUi()
    {
        AudioService localService = audioService;
        if ((localService != null)
                && (isServicePlayingPlaylist())) {
            if (localService.hasTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(localService.getNowPlayingText());
                }
                int position = localService.getPosition();
                if (position != -1) {
                    setTimeText(TimeFormat.format(position));
                } else {
                    setTimeText("0:00");
                }
                if (localService.isPlaying() && timeText != null) {
                    timeText.removeCallbacks(positionUpdater);
                    timeText.postDelayed(positionUpdater, 1000L);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseVisibility(localService.isPlaying());
        }
    }

    /**
     * Publishes the playlist through the manager's static setCurrentPlaylist before starting the
     * service, so it is in place when the SAVE request for the JSON file is handled.
     */
    final void savePlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev260045.app472730.Radio103607.PlaylistManager.action.SAVE",
                null,
                this,
                Radio103607_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", "Radio103607_playlist.json");
        Radio103607_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Starts the progress indicator blinking; stopTimeBlink makes the time text visible again.
     */
    static void startTimeBlink(Radio103607 radio)
    {
        if (radio.progressIndicator != null) {
            radio.progressIndicator.startBlinking();
        }
    }

    /**
     * Starts the first track of the playlist.
     */
    static void restorePlaylist(Radio103607 radio)
    {
        radio.playTrackAt(0);
    }

    /**
     * Clears pendingSync so no auto-start happens, and returns false.
     */
    static boolean refreshPlaylistView(Radio103607 radio)
    {
        radio.pendingSync = false;
        return false;
    }

    /**
     * Drops the track-info loader reference and returns null.
     */
    static CacheStore onCacheDisconnected(Radio103607 radio)
    {
        radio.trackInfoLoader = null;
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        // The tracker is told before super.onBackPressed, which by default finishes the activity.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play hands this playlist to the service and starts the current index (0 without a playlist);
     * pause and stop need only the service. Previous and next go to the service only while it
     * plays this playlist; otherwise they move this playlist's cursor and redraw the list.
     */
    @Override
    public void onClick(View view)
    {
        Intent audioIntent = null;
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.updatePlaylist();
                    audioIntent = new Intent(audioService.getPlayAction(),
                            null,
                            this,
                            audioService.getClass());
                    audioIntent.putExtra("com.mivorio.dev260045.app472730.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    // The player-type extra 3 matches the value sent with the bind intent in
                    // onStart.
                    audioIntent.putExtra("com.mivorio.dev260045.app472730.extra.PLAYER_TYPE", 3);
                    startService(audioIntent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    audioIntent = new Intent(audioService.getPauseAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(audioIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    audioIntent = new Intent(audioService.getStopAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(audioIntent);
                }
            } else if (id == R.id.prev) {
                if (isServicePlayingPlaylist()) {
                    audioIntent = new Intent(audioService.getRewindAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(audioIntent);
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isServicePlayingPlaylist()) {
                    audioIntent = new Intent(audioService.getSkipAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(audioIntent);
                } else if (playlist != null) {
                    playlist.advance(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, starting from the stored
                // REPEAT_MODE name (OFF when absent); a stored name that is not a RepeatMode
                // constant makes valueOf throw.
                RepeatMode mode = RepeatMode.valueOf(getSharedPreferences(AUDIO_PREFS_FILE, MODE_PRIVATE)
                        .getString("REPEAT_MODE", RepeatMode.OFF.name()));
                switch(mode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Item ids are list-view positions set by onCreateContextMenu, and listOffset turns them back
     * into playlist indices; group ids choose the action. An item id of -1, or an unknown group,
     * goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        int itemIndex = item.getItemId();
        boolean handled;

        if (itemIndex != -1) {
            int index = listOffset + itemIndex;
            switch (item.getGroupId()) {
                case 1:
                    // Groups 1 to 3 set the item as ringtone, notification or alarm sound, each
                    // only while its feature flag is set.
                    if (ringtoneEnabled) {
                        setRingtoneFromItem(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        setRingtoneFromItem(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        setRingtoneFromItem(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    // Group 4 shares the item's formatted title, falling back to the theme name
                    // when the title is empty.
                    if (shareEnabled) {
                        Intent shareIntent;
                        if (playlist != null) {
                            AudioItem track = playlist.getItem(index);
                            if (track != null) {
                                String article = formatTrackTitle(track);
                                if (article.length() == 0) {
                                    article = getString(R.string.listening_to, ActivityUtils.getThemeName(this, themeIndex));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, article);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                shareIntent = null;
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            shareIntent = null;
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                case 6:
                    // Group 6 records the item and shows the progress dialog; onPrepareDialog for
                    // that dialog starts the actual fetch.
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(index);
                        if (track != null) {
                            track.getSource().isLive();
                            pendingTrackInfoItem = track;
                            showDialog(CONTEXT_MENU_TRACK_INFO_PROGRESS_DIALOG);
                        }
                    }
                    break;
                case 11:
                    // Groups 11 and 12 download a downloadable, non-live item, with autoplay on
                    // and off; they use the bound cache service when present and otherwise start
                    // AudioCacheService with a DOWNLOAD intent.
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(index);
                        if (track != null && track.isDownloadable() && !track.getSource().isLive()) {
                            if (cacheService != null) {
                                cacheService.startDownload(track.getUri(), false, true);
                            } else {
                                Intent downloadIntent = new Intent("com.mivorio.dev260045.app472730.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev260045.app472730.extra.FROM_URI", track.getUri());
                                downloadIntent.putExtra("com.mivorio.dev260045.app472730.extra.AUTOPLAY", true);
                                startService(downloadIntent);
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(index);
                        if (track != null && track.isDownloadable() && !track.getSource().isLive()) {
                            if (cacheService != null) {
                                cacheService.startDownload(track.getUri(), false, false);
                            } else {
                                Intent downloadIntent = new Intent("com.mivorio.dev260045.app472730.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev260045.app472730.extra.FROM_URI", track.getUri());
                                downloadIntent.putExtra("com.mivorio.dev260045.app472730.extra.AUTOPLAY", false);
                                startService(downloadIntent);
                            }
                        }
                    }
                    break;
                case 13:
                    // Group 13 cancels a download only through a bound cache service; with none
                    // bound it does nothing.
                    if (playlist != null && cacheService != null) {
                        AudioItem track = playlist.getItem(index);
                        if (track != null) {
                            cacheService.cancelDownload(track.getUri());
                        }
                    }
                    break;
                case 14:
                    playTrackAt(index);
                    break;
                case 15:
                    playTrackAt(index);
                    break;
                case 16:
                    // Groups 16 and 17 pause or stop only when this row is the current track of
                    // the playlist the service is playing.
                    if (audioService != null
                            && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.updatePlaylist();
                        audioService.setAutoStart(false);
                        Intent pauseIntent = new Intent(audioService.getPauseAction(),
                                null,
                                this,
                                audioService.getClass());
                        startService(pauseIntent);
                    }
                    break;
                case 17:
                    if (audioService != null
                            && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.updatePlaylist();
                        audioService.setAutoStart(false);
                        Intent stopIntent = new Intent(audioService.getStopAction(),
                                null,
                                this,
                                audioService.getClass());
                        startService(stopIntent);
                    }
                    break;
                case 18:
                    // Group 18 resets an item's saved progress to 0; for the service's current
                    // track it also clears playback first. The list is redrawn only when something
                    // changed, which needs the cache service.
                    if (audioService != null
                            && playlist != null) {
                        boolean itemTweaked;
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.updatePlaylist();
                            audioService.setAutoStart(false);
                            audioService.clearPlayback();
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getItemUri(index), 0);
                            }
                            itemTweaked = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getItemUri(index), 0);
                            itemTweaked = true;
                        } else {
                            itemTweaked = false;
                        }
                        if (itemTweaked) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    // Group 19 deletes the cached file through the bound cache service, or through
                    // a DELETE intent when none is bound.
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(index);
                        if (track != null) {
                            if (cacheService != null) {
                                cacheService.deleteItem(track.getUri());
                            } else {
                                Intent deleteIntent = new Intent("com.mivorio.dev260045.app472730.AudioCache.action.DELETE",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                deleteIntent.putExtra("com.mivorio.dev260045.app472730.extra.FROM_URI", track.getUri());
                                startService(deleteIntent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Sets up layout, controls, theme and the list, restores saved dialog and refresh state, and
     * then either builds the playlist from resources at once or starts a manager load; if the
     * manager is already loading or expanding, it only brings the flags and spinner up to date.
     */
    @Override
    public void onCreate(Bundle savedState)
    {
        super.onCreate(savedState);

        boolean needTrackInfo;

        setContentView(R.layout.audio_list);

        final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);

        if (stub != null) {
            // Set the layout to inflate.
            stub.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
            stub.setInflatedId(-1);

            final View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                final TextView trackTitle = (TextView) inflated.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                        // If ColorParser.parse throws IllegalArgumentException, the title keeps
                        // the layout's text color.
                        trackTitle.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }

        // Play, pause and stop are wired to onClick here; prev, next and the shuffle and repeat
        // boxes are handled there but not wired in this method.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null) {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        // apply theme to ActionBar
        if (themeIndex == -1) {
            themeIndex = ActivityUtils.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActivityUtils.setupActionBar(actionBar, false, styleHelper.shouldUseHomeAsUp(this, "list"));
            ActivityUtils.applyTheme(this, actionBar, themeIndex);
        }

        final ListView listView = getListView();
        // Long presses on rows now call onCreateContextMenu.
        registerForContextMenu(listView);

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            // ARGB colour: alpha 0x7F, about half opaque, over dark grey.
            frosting.setBackgroundColor(0x7F333333);
        }

        if (savedState != null) {
            showingTrackInfo = savedState.getBoolean(SHOWING_TRACK_INFO);
            lastError = savedState.getString(LAST_BAD7_HTML);
            String lastHtmlText = "got mLastBad7Html: " + lastError;
            pendingTrackInfoItem = savedState.getParcelable(GETTING_TRACK_INFO);

            // Track info is needed again when a fetch was pending or the dialog was showing;
            // either makes loadPlaylist below ask for a fresh load.
            needTrackInfo = pendingTrackInfoItem != null ? true : showingTrackInfo;

            trackInfoTitle = savedState.getString(TRACK_INFO_TITLE);
            trackInfoAlbum = savedState.getString(TRACK_INFO_ALBUM);
            trackInfoArtist = savedState.getString(TRACK_INFO_ARTIST);
            trackInfoYear = savedState.getString(TRACK_INFO_YEAR);
            trackInfoShoutcast = savedState.getString(TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedState.getString(TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedState.getInt(TRACK_INFO_SCROLLY, 0);

            statusText = savedState.getString(STATUS_TEXT);
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            progressPending = savedState.getBoolean(START_PROGRESS_WHEN_ACTION_READY);
            refreshNeeded = savedState.getBoolean(NEED_REFRESH_ACTION);
            playlistExpandable = savedState.getBoolean(PLAYLIST_IS_EXPANDABLE);
        } else {
            needTrackInfo = false;
        }

        pendingSync = false;
        // When the manager is idle, an expandable playlist is loaded through it and refresh is
        // offered; otherwise the playlist is built here from the four resource arrays and shown at
        // once.
        if (!Radio103607_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio103607_track_types,
                    R.array.Radio103607_track_files);
            if (playlistExpandable) {
                refreshNeeded = true;
                // Reload immediately while track info is involved, otherwise accept a day-old playlist.
                loadPlaylist(!showingTrackInfo && !needTrackInfo ? 86400000L : 0L);
            }
            else {
                playlist = new PlaylistExpander(this)
                        .setFolder("Radio103607/radio_playlist_472730_260045_103607")
                        .setResources(this,
                                R.array.Radio103607_track_files,
                                R.array.Radio103607_track_titles,
                                R.array.Radio103607_track_descriptions,
                                R.array.Radio103607_track_types)
                        .setLoadMode(ExpandMode.AUTOMATIC)
                        .setShuffleMode(getShuffleMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();
                refreshListView(listView);
            }
        }
        else {
            // On a fresh start the flags are computed; after recreation they were already restored
            // from the bundle. The spinner is shown only while the manager is expanding, not while
            // it is loading.
            if (savedState == null) {
                playlistExpandable = Playlist
                        .isExpandable(this, R.array.Radio103607_track_types, R.array.Radio103607_track_files);
                refreshNeeded = playlistExpandable;
            }

            if (Radio103607_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.attach(this, (LinearLayout) findViewById(R.id.contentLayout));
        ThemeHelper.apply(this);

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Each item uses the row's list-view position as its id; onContextItemSelected adds listOffset
     * again. menuInfo is cast to AdapterContextMenuInfo, which holds for the list registered in
     * onCreate. Nothing is added for an invalid index or a missing playlist.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, view, menuInfo);
        final int groupID1 = 1;
        final int groupID2 = 2;
        final int groupID3 = 3;
        final int groupID4 = 4;
        final int groupID6 = 6;
        final int noOrder = 0;
        
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position + listOffset;
        
        if (playlist != null
                && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                // The track-info entry appears only when the row resolves to an item, and the
                // ringtone entry also needs hasPhone.
                menu.setHeaderTitle(item.getTitle());
                menu.add(groupID6, info.position, noOrder, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled && hasPhone()) {
                menu.add(groupID1, info.position, noOrder, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(groupID2, info.position, noOrder, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(groupID3, info.position, noOrder, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(groupID4, info.position, noOrder, R.string.audio_context_menu_share);
            }
        }
    }
    
    /**
     * Builds the force-exit dialog from DialogFactory, the info dialog around a freshly inflated
     * infoDialogView, and an indeterminate progress dialog whose cancel goes to
     * CancelTaskListener3; other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int dialogId) {
        Dialog dialog;
        switch (dialogId) {
            case FORCE_EXIT_DIALOG:
                dialog = DialogFactory.create(this);
                break;
            case CONTEXT_MENU_TRACK_INFO:
                infoDialogView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(infoDialogView)
                    .setPositiveButton(android.R.string.ok, new DialogClickListener2(this))
                    .setOnCancelListener(new DismissCancelListener103607(this))
                    .create();
                break;
            case CONTEXT_MENU_TRACK_INFO_PROGRESS_DIALOG: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTaskListener3(this));
                break;
            }
            default:
                dialog = super.onCreateDialog(dialogId);
                break;
        }
        return dialog;
    }

    /**
     * Inflates the radio menu, then the default menu after it. The refresh item is kept and cached
     * only while refreshNeeded is set; a spinner deferred by showRefreshProgress starts now that
     * the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareVisible) {
            final MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
                // Get the provider and hold onto it to set/change the share intent.
                final ShareActionProvider shareActionProvider =
                        (ShareActionProvider) menuItem.getActionProvider();
                if (shareActionProvider != null) {
                    // The provider keeps its share history in this file, and its intent is built
                    // once, when the menu is created.
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        
        inflater.inflate(R.menu.default_options_menu, menu);

        if (refreshNeeded) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                 showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy()
    {
        // The tracker is told before super.onDestroy; afterwards the running info task is
        // cancelled and references to the pending item, service and frosting drawables are
        // dropped.
        ActivityTracker.onDestroy(this);

        super.onDestroy();
        AudioService localService = audioService;
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingTrackInfoItem = null;

        audioService = null;

        if (frostingView != null) {
            frostingView.setImageDrawable(null);
            frostingView.setBackgroundDrawable(null);
            frostingView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        // Converts the row to a playlist index with listOffset and ignores negative results.
        int index = position + listOffset;
        if (index >= 0) {
            playTrackAt(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Handles stop, refresh, share and the shuffle and repeat items; any item not marked handled
     * passes on to ActivityUtils.handleOptionsItem and then to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(stopIntent);
                }
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved first, so the list rebuilt after the expansion
                // returns to the same row.
                savePlaybackState();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;
            // The shuffle items leave handled false, so after the mode is set the item is still
            // passed on.
            case R.id.shuffle_mode_on:
                setShuffleMode(ShuffleMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                // Repeat items count as handled only when a playlist exists.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService localService = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            default:
                break;
        }
        return handled || ActivityUtils.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause()
    {
        ActivityTracker.onPause(this);

        super.onPause();
        // The scroll position and player state are saved on every pause, which refreshListView
        // later reads back.
        savePlaybackState();
        retainingConfig = false;
    }
    
    /**
     * For the info dialog, while showingTrackInfo is set, fills the title (or track_has_no_title)
     * and shows each of artist, album, year, stream and description with its heading and rule only
     * when its text is non-empty, hiding all three views otherwise. For the progress dialog it
     * starts the fetch that matches the pending item.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case CONTEXT_MENU_TRACK_INFO:
                if (showingTrackInfo) {
                    if (infoDialogView != null) {
                        View dataView;

                        TextView textView = (TextView)infoDialogView.findViewById(R.id.title_text);
                        if (textView != null) {
                            if (trackInfoTitle != null
                                && trackInfoTitle.length() > 0) {
                                textView.setText(trackInfoTitle);
                            }
                            else {
                                textView.setText(getString(R.string.track_has_no_title));
                            }
                        }

                        View artistHeading = infoDialogView.findViewById(R.id.artist_heading);
                        View artistLine = infoDialogView.findViewById(R.id.artist_line);
                        textView = (TextView)infoDialogView.findViewById(R.id.artist_text);
                        if (trackInfoArtist != null
                            && trackInfoArtist.length() > 0) {
                            dataView = artistHeading;
                            if (dataView != null) {
                                dataView.setVisibility(View.VISIBLE);
                            }
                            dataView = artistLine;
                            if (dataView != null) {
                                dataView.setVisibility(View.VISIBLE);
                            }
                            if (textView != null) {
                                textView.setText(trackInfoArtist);
                                textView.setVisibility(View.VISIBLE);
                            }
                        }
                        else {
                            dataView = artistHeading;
                            if (dataView != null) {
                                dataView.setVisibility(View.GONE);
                            }
                            dataView = artistLine;
                            if (dataView != null) {
                                dataView.setVisibility(View.GONE);
                            }
                            if (textView != null) {
                                textView.setVisibility(View.GONE);
                            }
                        }

                        View albumHeading = infoDialogView.findViewById(R.id.album_heading);
                        View albumLine = infoDialogView.findViewById(R.id.album_line);
                        textView = (TextView)infoDialogView.findViewById(R.id.album_text);
                        if (trackInfoAlbum != null
                            && trackInfoAlbum.length() > 0) {
                            dataView = albumHeading;
                            if (dataView != null) {
                                dataView.setVisibility(View.VISIBLE);
                            }
                            dataView = albumLine;
                            if (dataView != null) {
                                dataView.setVisibility(View.VISIBLE);
                            }
                            if (textView != null) {
                                textView.setText(trackInfoAlbum);
                                textView.setVisibility(View.VISIBLE);
                            }
                        }
                        else {
                            dataView = albumHeading;
                            if (dataView != null) {
                                dataView.setVisibility(View.GONE);
                            }
                            dataView = albumLine;
                            if (dataView != null) {
                                dataView.setVisibility(View.GONE);
                            }
                            if (textView != null) {
                                textView.setVisibility(View.GONE);
                            }
                        }

                        View yearHeading = infoDialogView.findViewById(R.id.year_heading);
                        View yearLine = infoDialogView.findViewById(R.id.year_line);
                        textView = (TextView)infoDialogView.findViewById(R.id.year_text);
                        if (trackInfoYear != null
                            && trackInfoYear.length() > 0) {
                            dataView = yearHeading;
                            if (dataView != null) {
                                dataView.setVisibility(View.VISIBLE);
                            }
                            dataView = yearLine;
                            if (dataView != null) {
                                dataView.setVisibility(View.VISIBLE);
                            }
                            if (textView != null) {
                                textView.setText(trackInfoYear);
                                textView.setVisibility(View.VISIBLE);
                            }
                        }
                        else {
                            dataView = yearHeading;
                            if (dataView != null) {
                                dataView.setVisibility(View.GONE);
                            }
                            dataView = yearLine;
                            if (dataView != null) {
                                dataView.setVisibility(View.GONE);
                            }
                            if (textView != null) {
                                textView.setVisibility(View.GONE);
                            }
                        }

                        View shoutcastHeading = infoDialogView.findViewById(R.id.shoutcast_heading);
                        View shoutcastLine = infoDialogView.findViewById(R.id.shoutcast_line);
                        textView = (TextView)infoDialogView.findViewById(R.id.shoutcast_text);
                        if (trackInfoShoutcast != null
                            && trackInfoShoutcast.length() > 0) {
                            dataView = shoutcastHeading;
                            if (dataView != null) {
                                dataView.setVisibility(View.VISIBLE);
                            }
                            dataView = shoutcastLine;
                            if (dataView != null) {
                                dataView.setVisibility(View.VISIBLE);
                            }
                            if (textView != null) {
                                textView.setText(trackInfoShoutcast);
                                textView.setVisibility(View.VISIBLE);
                            }
                        }
                        else {
                            dataView = shoutcastHeading;
                            if (dataView != null) {
                                dataView.setVisibility(View.GONE);
                            }
                            dataView = shoutcastLine;
                            if (dataView != null) {
                                dataView.setVisibility(View.GONE);
                            }
                            if (textView != null) {
                                textView.setVisibility(View.GONE);
                            }
                        }

                        View descriptionHeading = infoDialogView.findViewById(R.id.description_heading);
                        View descriptionLine = infoDialogView.findViewById(R.id.description_line);
                        textView = (TextView)infoDialogView.findViewById(R.id.description_text);
                        if (trackInfoDescription != null
                            && trackInfoDescription.length() > 0) {
                            dataView = descriptionHeading;
                            if (dataView != null) {
                                dataView.setVisibility(View.VISIBLE);
                            }
                            dataView = descriptionLine;
                            if (dataView != null) {
                                dataView.setVisibility(View.VISIBLE);
                            }
                            if (textView != null) {
                                textView.setText(trackInfoDescription);
                                textView.setVisibility(View.VISIBLE);
                                ScrollView scrollView = (ScrollView) infoDialogView.findViewById(R.id.scrollview);
                                if (scrollView != null) {
                                    // The scroll runnable is posted on the scroll view, so it runs
                                    // after the dialog's current layout pass.
                                    scrollView.post(new ScrollRunnable4(this, scrollView));
                                }
                            }
                        }
                        else {
                            dataView = descriptionHeading;
                            if (dataView != null) {
                                dataView.setVisibility(View.GONE);
                            }
                            dataView = descriptionLine;
                            if (dataView != null) {
                                dataView.setVisibility(View.GONE);
                            }
                            if (textView != null) {
                                textView.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                break;
            case CONTEXT_MENU_TRACK_INFO_PROGRESS_DIALOG:
                AudioItem item = pendingTrackInfoItem;
                if (item != null) {
                    // Live items fetch stream info from their URI unless it equals lastError, in
                    // which case empty info is shown at once.
                    if (item.getSource().isLive()) {
                        if (isNewHtml(item.getUri())) {
                            pendingTrackInfoItem = item;
                            TrackCallback listener = new TrackCallback(this, item);
                            StreamInfoTask streamInfoTask = new StreamInfoTask(listener);
                            infoTask = streamInfoTask;
                            streamInfoTask.execute(new String[]{item.getUri()});
                        }
                        else {
                            showTrackInfoLater(item, StreamInfo.empty());
                        }
                    } else {
                        pendingTrackInfoItem = item;
                        TrackInfoCallback103607 callback = new TrackInfoCallback103607(this, item);
                        // Asset items are opened from the APK assets. Example: folder "f" and URI
                        // "t.mp3" give "f/t.mp3"; a null or empty folder leaves the URI alone.
                        if (item.isAsset()) {
                            MetadataLoadTask loadTask = new MetadataLoadTask(callback);
                            infoTask = loadTask;
                            try {
                                String filePath = item.getUri();
                                String folder = (playlist != null) ? playlist.getFolder() : null;
                                if (folder != null && !"".equals(folder)) {
                                    filePath = folder + "/" + filePath;
                                }
                                AssetFileDescriptor afd = getAssets().openFd(filePath);
                                loadTask.execute(new AssetFileDescriptor[]{afd});
                            } catch (IOException e) {
                                e.printStackTrace();
                                infoTask = null;
                                pendingTrackInfoItem = null;
                                if (uiHandler != null) {
                                    uiHandler.post(new ShowTrackInfoRunnable2(this, item));
                                }
                            }
                        } else {
                            // Items that are neither live nor assets have their metadata read from
                            // the URI by TrackMetadataTask.
                            TrackMetadataTask loadTask = new TrackMetadataTask(callback);
                            infoTask = loadTask;
                            loadTask.execute(new String[]{item.getUri()});
                        }
                    }
                } else {
                    // With no pending item, for example when the dialog is prepared again after
                    // the item was cleared, ShowUnableToGetInfoRunnable is posted.
                    if (uiHandler != null) {
                        uiHandler.post(new ShowUnableToGetInfoRunnable(this));
                    }
                }
                break;
            default:
                break;
        }
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        
        // Only expandable playlists act on the manager's status: EXPANDED expands again, and SAVED
        // reloads accepting files up to 86,400,000 ms old, which is 24 × 60 × 60 × 1000, or one
        // day.
        if (playlistExpandable) {
            ActivityTracker.onRestart();

            final PlaylistStatus status = Radio103607_PlaylistManager.readStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        
        // Held until onResume applies it to the list view.
        savedListState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (savedListState != null) {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }
        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // Marks that the activity is being torn down for a configuration change; onPause clears
        // the mark.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list state, the pending item (only if non-null), dialog texts, refresh flags and
     * status text. The dialog scroll is captured only while the info dialog shows and its scroll
     * view exists; otherwise the key is left out and onCreate reads 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", savedListState);

        if (pendingTrackInfoItem != null) {
            outState.putParcelable(GETTING_TRACK_INFO, pendingTrackInfoItem);
        }
        outState.putString(LAST_BAD7_HTML, lastError);

        outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
        if (showingTrackInfo) {
            View scrollView;
            if (infoDialogView != null) {
                if ((scrollView = infoDialogView.findViewById(R.id.scrollview)) != null) {
                    trackInfoScrollY = scrollView.getScrollY();
                    outState.putInt(TRACK_INFO_SCROLLY, trackInfoScrollY);
                }
            }
        }
        outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);

        outState.putBoolean(START_PROGRESS_WHEN_ACTION_READY, progressPending);
        outState.putBoolean(NEED_REFRESH_ACTION, refreshNeeded);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        outState.putString(STATUS_TEXT, statusText);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        ActivityTracker.onStart(this);
        ActivityUtils.updateActionBar(getSupportActionBar(), themeIndex);

        // Re-read on every start, so a preference changed elsewhere takes effect when the screen
        // returns.
        playerType = PodcastPreferences.getDefaultPlayMode(this);
        // Binds with auto-create and the START action. The two receivers are registered once
        // each and are released in onStop.
        if (!serviceBound && !bindingPending) {
            bindingPending = true;
            Intent intent = new Intent("com.mivorio.dev260045.app472730.audio.action.START",
                                       null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev260045.app472730.extra.PLAYER_TYPE", 3);
            bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioReceiver == null) {
            // Both receivers are registered once each and cleared in onStop; one filter takes the
            // service's playback broadcasts, the other the playlist manager's results for this
            // playlist.
            IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app472730.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev260045.app472730.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev260045.app472730.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev260045.app472730.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev260045.app472730.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Radio103607$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app472730.Radio103607.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev260045.app472730.Radio103607.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev260045.app472730.Radio103607.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev260045.app472730.Radio103607.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev260045.app472730.Radio103607.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio103607$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }

        // Does nothing until a service is set that plays this playlist.
        updatePlaybackUi();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // An expandable playlist is saved on stop unless the manager is already saving or
        // expanding.
        if (playlistExpandable
                && !Radio103607_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (playlistLoadTask != null) {
            playlistLoadTask.cancel(true);
            playlistLoadTask = null;
        }
        // Unbinds even when the bind is still pending, since bindService was already called; both
        // flags are reset so the next onStart binds again.
        if (serviceBound || bindingPending) {
            unbindService(playbackConnection);
            serviceBound = false;
            bindingPending = false;
        }
        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Stops the one-second position updates while the screen is not visible.
        if (timeText != null) {
            timeText.removeCallbacks(positionUpdater);
        }
        // Cleared cached views are looked up again on next use, and the cleared title view makes
        // updatePlaybackUi set the title again after the next start.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
        AudioService localService = audioService;
    }
}
