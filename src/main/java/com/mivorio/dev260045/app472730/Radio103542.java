/*
 * Radio station list screen that shows a playlist, drives a bound audio service and keeps the
 * on-screen controls in step with it. On create it either asks a playlist manager service to load
 * a saved list, when the track resources are expandable, or builds the playlist directly; the
 * manager's broadcasts later install the result. onStart binds the audio service and registers
 * three receivers that onStop unregisters, so broadcast-driven updates only happen between those
 * calls. Playback commands go out as start-service intents whose actions come from the service,
 * and track info is gathered by background tasks behind dialogs 2 and 3.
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

public class Radio103542 extends SherlockListActivity implements View.OnClickListener
{
    static boolean listEnabled = true;

    /**
     * Static, so it is shared by every instance; onCreate asks it whether the action bar should
     * show home-as-up.
     */
    private static HomeAsUpResolver helper = new HomeAsUpResolver();

    private Radio103542$PlaylistManagerReceiver playlistReceiver;

    /**
     * Cancelled with interruption and cleared in onStop.
     */
    CancelableTask trackInfoTask;

    private View trackInfoView;

    /**
     * List scroll state captured in onSaveInstanceState, read back in onRestoreInstanceState and
     * applied once in onResume, after which it is cleared.
     */
    private Parcelable listState;

    /**
     * refreshItem exists only after the options menu is built. showRefreshProgress sets
     * progressPending when the item is missing, so onCreateOptionsMenu shows the spinner later.
     * needRefreshAction decides whether the refresh item is kept at all.
     */
    private MenuItem refreshItem;
    private boolean progressPending;
    private boolean needRefreshAction;

    /**
     * Both survive recreation through the state bundle; the scroll offset is read from the
     * dialog's scroll view when state is saved and restored in onCreate.
     */
    boolean showingTrackInfo;
    int trackInfoScrollY;

    /**
     * Text for the track info dialog (id 2), filled by setTrackInfo and saved across recreation; a
     * null or empty field hides its section of the dialog.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoDescription;
    String trackInfoShoutcast;

    /**
     * pendingItem is the item whose info is being fetched. It is saved in the state bundle, and a
     * non-null value on recreation makes onCreate load the playlist with a max age of 0.
     */
    AudioItem pendingItem;
    AsyncTask trackInfoLoader;
    /**
     * volatile makes a write from another thread visible to the UI thread. isNewHtml treats a live
     * item whose URI equals this value as already fetched and shows empty stream info instead of
     * starting a task.
     */
    volatile String lastHtml;

    /**
     * True when the track resources are expandable; then the playlist comes from the manager
     * service and is saved in onStop.
     */
    private boolean playlistExpandable;

    /**
     * When set, updateListAdapter starts track 0 if the service is idle or paused on another list;
     * onCreate clears it before any loading starts.
     */
    boolean pendingSeek;

    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingConfig;

    /**
     * Added to list positions to turn them into playlist indices in clicks and context menus.
     */
    private int listOffset;

    Playlist playlist;

    CacheStore bgTask;

    /**
     * Display rotation read at the end of onCreate; -1 until then.
     */
    private int rotation = -1;

    /**
     * -1 means not resolved yet; onCreate reads the theme id once and the value is used for the
     * action bar and share fallback text.
     */
    int themeStyle = -1;

    /**
     * Package-visible so the receivers can update them. onStop nulls seekBar and titleView, and
     * the lookup methods find them again on next use.
     */
    SeekBar seekBar;
    TextView timeView;
    private TextView titleView;
    private ImageView artView;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * Last text given to setTitleText; the receivers compare it with no_track, and it is saved
     * across recreation.
     */
    String statusText;
    private PlaybackMode sourceType = PlaybackMode.STREAM;

    /**
     * audioService is used by the receivers and controls. serviceBound and bindingPending guard
     * bindService so only one bind request is outstanding, and onStop unbinds when either is set.
     */
    AudioService audioService;
    private Radio103542$AudioServiceReceiver audioReceiver;
    boolean serviceFlag;
    AudioCacheService cacheService;
    boolean serviceBound;
    private boolean bindingPending;
    private Radio103542$SetRingtoneReceiver ringtoneReceiver;

    /**
     * Context menu entries for ringtone, notification and alarm are added only when their flag is
     * set; share starts enabled and the others start disabled.
     */
    private boolean ringtoneEnabled;
    private boolean notificationEnabled;
    private boolean alarmEnabled;
    private boolean shareEnabled = true;

    /**
     * While false, onCreateOptionsMenu removes the share item.
     */
    private boolean shareAvailable = false;

    /**
     * One toast is reused by showToast so each new message replaces the text of the previous one.
     */
    private Toast toast;

    boolean isLoaded;

    /**
     * Created during field initialisation, so it posts to the thread that builds the activity;
     * track info results and errors are delivered through it.
     */
    private final Handler handler = new Handler();

    private ServiceConnection audioConnection = new PlayerServiceConnectionB(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection1(this);

    /**
     * controlsHelper drives the blinking of the time view while paused; positionUpdater is posted
     * on timeView with a one-second delay by updateNowPlaying while the service plays.
     */
    ProgressIndicator controlsHelper = new ProgressIndicator(new BlinkRunnable1(this));
    Runnable positionUpdater = new PositionRunnable(this);

    /**
     * Builds share text for one item. Title "Song" with album "A", artist "B" and no genre gives
     * "Song (A, B)", and a shared URI is appended after a space. With no title, the URI alone is
     * used. A non-empty result is wrapped in listening_to; a null item or empty text gives "".
     */
    private String buildNowPlayingText(final AudioItem item) {
        String s = "";
        if (item != null)
        {
            String title = item.getTitle();
            if ((title != null) && (title.length() > 0)) {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String genre = item.getYear();
                boolean hasAlbum = (album != null) && (album.length() > 0);
                boolean hasArtist = (artist != null) && (artist.length() > 0);
                boolean hasGenre = (genre != null) && (genre.length() > 0);
                // Parts are comma-joined in album, artist, year order with empty ones skipped;
                // title "Song" with only year "1999" gives "Song (1999)".
                if (hasAlbum || hasArtist || hasGenre) {
                    title = title + " (";
                    if (hasAlbum) {
                        title = title + album;
                        if (hasArtist) {
                            title = title + ", " + artist;
                        }
                        if (hasGenre) {
                            title = title + ", " + genre;
                        }
                    } else if (hasArtist) {
                        title = title + artist;
                        if (hasGenre) {
                            title = title + ", " + genre;
                        }
                    } else if (hasGenre) {
                        title = title + genre;
                    }
                    title = title + ")";
                }
                if (item.isShowUri()) {
                    if (title.length() > 0) {
                        title = title + " ";
                    }
                    title = title + item.getUri();
                }
                s = title;
            } else {
                // Without a title the URI is used bare, with no parentheses and no isShowUri
                // check.
                title = item.getUri();
                if ((title != null) && (title.length() > 0)) {
                    s = item.getUri();
                }
            }
        }
        return (s.length() > 0) ? getString(R.string.listening_to, s) : "";
    }

    /**
     * Checks run in order: external storage mounted, playlist present, index valid, item not a
     * live stream, and no ringtone request (type 1, RingtoneManager.TYPE_RINGTONE) on a device
     * without telephony. Each failure shows a toast; passing all of them starts SetRingtoneService
     * with the item, the playlist folder and the type.
     */
    private void setRingtone(final int index, final int type)
    {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }
                if (item != null) {
                    if (item.getSource().isLive()) {
                        // getSoundTypeName throws IllegalArgumentException for any type other than
                        // the three RingtoneManager sound types, so these toast paths also need a
                        // valid type.
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[]{getSoundTypeName(type)}), Toast.LENGTH_LONG).show();
                    }
                    else {
                        if ((!hasTelephony()) && (type == 1)) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                        else {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev260045.app472730.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.mivorio.dev260045.app472730.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.mivorio.dev260045.app472730.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        }
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[]{getSoundTypeName(type)}), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist, passing maxAge in milliseconds;
     * onCreate passes 0 when track info was showing and one day otherwise, and onRestart passes
     * one day. The playlist receiver handles the LOADED and NOT_LOADED broadcasts.
     */
    private void loadPlaylist(final long maxAge) {
        Intent intent = new Intent("com.mivorio.dev260045.app472730.Radio103542.PlaylistManager.action.LOAD", null, this, Radio103542_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", "Radio103542_playlist.json");
        intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Creates the adapter on first use and afterwards only swaps in the current playlist, then
     * restores the scroll position savePosition stored: the first visible row and its pixel
     * offset, both 0 when nothing was saved.
     */
    void updateListAdapter(final ListView l) {
        if (l != null) {
            if (getListAdapter() == null)
            {
                final PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio103542);
                setListAdapter(adapter);
            }
            else {
                final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                final int listIndex = prefs.getInt("listIndex", 0);
                final int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            // A pending seek starts track 0 only when the service is idle, or paused on a
            // different playlist; it is consumed once a playlist and a service both exist, whether
            // or not a track was started.
            if (pendingSeek && (playlist != null) && (audioService != null)) {
                final Playlist audioPlaylist = audioService.getPlaylist();
                boolean samePlaylist = playlist.isSamePlaylist(audioPlaylist);
                if (audioService.isIdle() || (audioService.isPaused() && !samePlaylist)) {
                    playTrack(0);
                }
                pendingSeek = false;
            }
        }
    }

    /**
     * Clears the loader and pending item first, so state saved afterwards no longer records a
     * fetch in progress; the display work is posted to the handler.
     */
    void showTrackInfo(final AudioItem item, final StreamInfo ia)
    {
        trackInfoLoader = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new TrackLoadTaskB(this, item, ia));
        }
    }

    // Fills the track info fields from the item and, when available, the stream's status data.
    void setTrackInfo(final AudioItem item, final StreamInfo info) {
        // The check is by identity, so only the shared StreamInfo.empty() instance counts as no
        // stream data.
        if ((info != null) && (info != StreamInfo.empty())) {
            final String separator = System.getProperty("line.separator");
            // A song title reported by the stream goes under the item title after a blank line:
            // "Station" and "Song" give "Station", two line separators, then "Song".
            if (info.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + separator + separator + info.getSongTitle();
            }
            else {
                trackInfoTitle = item.getTitle();
            }
            // A status of 0 reads as offline and any other value as online; listener, peak,
            // maximum and bitrate lines follow, one per line.
            trackInfoShoutcast = new StringBuilder()
                    .append(info.getStatus() != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline))
                    .append(separator)
                    .append(getString(R.string.metadata_current_listeners, info.getCurrentListeners(), info.getUniqueListeners())).append(separator)
                    .append(getString(R.string.metadata_peak_listeners, info.getPeakListeners())).append(separator)
                    .append(getString(R.string.metadata_max_listeners, info.getMaxListeners())).append(separator)
                    .append(getString(R.string.metadata_bitrate, info.getBitrate())).toString();
        }
        else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are blanked on every call, so those sections of the dialog stay
        // hidden.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Cached means a cache service is bound, the URI is non-empty and the file at the service's
     * path for that URI exists on disk.
     */
    boolean isCached(final String uri) {
        return (cacheService != null) && (uri != null) && (uri.length() > 0) && new File(cacheService.getFilePath(uri)).exists();
    }

    // Hands the new playlist to the audio service, keeping the service's current track selected.
    void syncServicePlaylist(final Playlist newPlaylist) {
        if ((audioService != null) && (newPlaylist != null)) {
            final Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.reset();
                // If the service's list does not match the activity's field, a service holding a
                // playlist other than newPlaylist is left untouched through the early return; the
                // same playlist has its current index carried over.
                if (!servicePlaylist.matches((Object) playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's index is kept only if its item is the service's current item;
                    // otherwise the current item is looked up in newPlaylist by object, then by
                    // URI, giving -1 when it is absent or there is no current item.
                    int index = servicePlaylist.getCurrentIndex();
                    if ((index == -1) || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        final AudioItem current = audioService.getCurrentItem();
                        if (current != null) {
                            index = newPlaylist.indexOf(current);
                            if (index == -1) {
                                index = newPlaylist.indexOf(current.getUri());
                            }
                        }
                        else {
                            index = -1;
                        }
                    }
                    // An index of -1 or out of range leaves newPlaylist's own current index as it
                    // was.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The playback state is copied only when the service already had a list; otherwise
                // newPlaylist is handed over as it is.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.updatePlaylist();
        }
    }

    /**
     * Applies the shuffle mode to the activity's and the service's playlists, stores its name
     * under PLAYLIST_MODE in the AudioActivity preferences and shows msg unless it is null or
     * empty.
     */
    private void setPlaylistMode(final ShuffleMode mode, final String msg)
    {
        if (playlist != null) {
            playlist.setShuffleMode(mode);
        }
        Playlist audioPlaylist = null;
        if (audioService != null) {
            audioPlaylist = audioService.getPlaylist();
        }
        if (audioPlaylist != null) {
            audioPlaylist.setShuffleMode(mode);
        }
        final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev260045.app472730.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously, on the UI thread here.
                editor.commit();
            }
        }
        if ((msg != null) && (msg.length() > 0)) {
            showToast(msg);
        }
    }

    /**
     * Repeat mode goes to the service itself and to the activity's playlist; the stored
     * REPEAT_MODE name is what the repeat button cycles from.
     */
    private void setRepeatMode(final RepeatMode mode, final String msg) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev260045.app472730.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if ((msg != null) && (msg.length() > 0)) {
            showToast(msg);
        }
    }

    void updatePlayPause(boolean isPlaying) {
        // Exactly one of play and pause is visible. Pause shows only when playing and the service
        // holds this activity's playlist, so a service playing another list leaves play showing.
        final boolean show = isPlaying && isPlayingPlaylist();
        if ((playButton == null)) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (show) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if ((pauseButton == null)) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (show) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    private boolean isNewHtml(final String url) {
        // A null URI counts as not new, so such a live item shows empty stream info.
        return (url != null) && (!url.equals(lastHtml));
    }

    /**
     * Marks n current, hands the whole playlist to the service with autostart off and sends the
     * service's play action with TRACK_INDEX n. The item is read from the adapter, so n must be a
     * valid adapter position; nothing is sent when no service is set.
     */
    void playTrack(final int n)
    {
        if (playlist != null) {
            playlist.setCurrentIndex(n);
        }
        final AudioItem item = (AudioItem) getListAdapter().getItem(n);
        if ((item != null) && (audioService != null)) {
            audioService.setPlaylist(playlist);
            audioService.updatePlaylist();
            audioService.setAutoStart(false);
            final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev260045.app472730.extra.TRACK_INDEX", n);
            startService(intent);
            // updateNowPlaying writes the title only while titleView is null, so clearing it here
            // makes the next refresh show the new track's title.
            titleView = null;
            // If not bound yet, the same play intent is used to bind, guarded by bindingPending;
            // once bound, the display is refreshed at once.
            if (!serviceBound) {
                if (!bindingPending) {
                    bindingPending = true;
                    bindService(intent, audioConnection, BIND_AUTO_CREATE);
                }
            } else {
                updateNowPlaying();
            }
        }
    }

    private void showToast(final String s) {
        if ((s != null) && (s.length() > 0)) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(s);
                toast.show();
            }
        }
    }

    /**
     * The time view is looked up lazily, so text set before the controls exist is dropped only if
     * the view is missing from the layout.
     */
    void setTimeText(final String text) {
        if (timeView == null) {
            timeView = (TextView) findViewById(R.id.time_current);
        }
        if (timeView != null) {
            timeView.setText(text);
        }
    }

    /**
     * Maps the three RingtoneManager sound types to their labels; any other value throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(final int type) {
        String name;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE: {
                name = getString(R.string.ringtone);
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                name = getString(R.string.notification_sound);
                break;
            }
            case RingtoneManager.TYPE_ALARM: {
                name = getString(R.string.alarm_sound);
                break;
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + type);
            }
        }
        return name;
    }

    final void setTitleText(final String text) {
        // statusText is updated even when no title view exists, so the text is still saved and
        // compared by the receivers.
        statusText = text;
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    /**
     * Builds a playlist with the radio folder, automatic load mode, the current shuffle mode,
     * repeat off and this class as owner, publishes it as the manager's current playlist, and asks
     * the manager to fill it from the four track resource arrays and save it afterwards.
     */
    final void expandPlaylist() {
        final Intent intent = new Intent("com.mivorio.dev260045.app472730.Radio103542.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Radio103542_PlaylistManager.class);
        final Playlist plist = new PlaylistExpander(this).setFolder("Radio103542/radio_playlist_472730_260045_103542").setLoadMode(ExpandMode.AUTOMATIC).setShuffleMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
        if (plist != null) {
            Radio103542_PlaylistManager.setCurrentPlaylist(plist);
            intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILES_RES_ID", R.array.Radio103542_track_files);
            intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio103542_track_titles);
            intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio103542_track_descriptions);
            intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio103542_track_types);
            intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", "Radio103542_playlist.json");
            intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // The spinner appears now, or as soon as the refresh menu item exists.
            showRefreshProgress();
        }
        else {
            // If no playlist could be built, a toast reports it and the list is redrawn from the
            // current playlist.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    /**
     * Shuffle mode comes from the activity's playlist first, then the service's play order, and is
     * SEQUENTIAL when neither exists.
     */
    final ShuffleMode getPlaylistMode() {
        ShuffleMode mode = null;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getShuffleMode();
            }
            else if (audioService != null) {
                mode = audioService.getPlayOrder();
            }
            else {
                mode = ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Stores the first visible row and its top pixel offset (0 when the list has no children) for
     * updateListAdapter to replay with setSelectionFromTop; with a playlist it also stores the
     * playback state name and current index.
     */
    private void savePosition() {
        int listIndex = getListView().getFirstVisiblePosition();
        final View v = getListView().getChildAt(0);
        int listTop = (v == null) ? 0 : v.getTop();
        final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    final boolean isPlayingPlaylist() {
        // True only when a service is set and its playlist is the same playlist as the activity's;
        // most service-driven UI updates are gated on this.
        final boolean match = (audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist()));
        return match;
    }

    private boolean hasTelephony() {
        final TelephonyManager manager = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE));
        // A missing TelephonyManager counts as telephony present; only PHONE_TYPE_NONE means none.
        return (manager == null) || (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Share text prefers the service's now-playing text, skipping the no_track placeholder, plus
     * the item URI when the item shows URIs. Without a service track it uses the playlist's
     * current item, and if the text is still empty it uses the theme name.
     */
    private Intent buildShareIntent() {
        String s = "";
        if ((audioService != null) && (audioService.hasTrack())) {
            final String title = audioService.getNowPlayingText();
            if ((title != null) && (title.length() > 0) && (!title.equals(getString(R.string.no_track)))) {
                s = getString(R.string.listening_to, title);
            }
            final AudioItem item = audioService.getCurrentItem();
            if ((item != null) && (item.isShowUri())) {
                if (s.length() > 0) {
                    s = s + " ";
                }
                s = s + item.getUri();
            }
        }
        else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            s = buildNowPlayingText(playlist.getCurrentItem());
        }
        if (s.length() == 0) {
            s = getString(R.string.listening_to, ActivityUtils.getThemeName(this, themeStyle));
        }
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, s);
        return intent;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(final View view) {
        if (view != null) {
            final int id = view.getId();
            if (id == R.id.play) {
                // Play always hands the activity's playlist to the service first, so it takes the
                // service over from any other list, starting at the current index or 0.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.updatePlaylist();
                    final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev260045.app472730.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev260045.app472730.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    final Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // Prev and next go to the service only while it plays this list; otherwise they
                // move the local current index and redraw the list without starting playback.
                if (isPlayingPlaylist()) {
                    final Intent intent = new Intent(audioService.getRewindAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();
                    final BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    final Intent intent = new Intent(audioService.getSkipAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.advance(AdvanceReason.MANUAL);
                    final BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Shuffle toggles: SEQUENTIAL becomes SHUFFLE, and any other mode becomes
                // SEQUENTIAL.
                final ShuffleMode mode = getPlaylistMode();
                if (mode == ShuffleMode.SEQUENTIAL) {
                    setPlaylistMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id != R.id.indicator_repeat_box) {
            }
            else {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, starting from the
                // stored REPEAT_MODE name or OFF when none is stored; a stored name that is not a
                // constant makes valueOf throw.
                switch (RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev260045.app472730.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()))) {
                    case OFF: {
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    }
                    case ONE_TRACK: {
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    }
                    case ALL_TRACKS: {
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    }
                    default:
                }
            }
        }
    }

    /**
     * Item ids are list positions set in onCreateContextMenu; adding listOffset gives the playlist
     * index n2 and the group id picks the action. Any known group is reported handled even when
     * its guard skipped the action.
     */
    @Override
    public boolean onContextItemSelected(final android.view.MenuItem item) {
        boolean handled = false;
        final int n = item.getItemId();
        if (n != -1) {
            final int n2 = n + listOffset;
            switch (item.getGroupId()) {
                // Groups 1 to 3 set the item as ringtone, notification or alarm sound, each only
                // while its flag is on.
                case 1: {
                    if (ringtoneEnabled) {
                        setRingtone(n2, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                }
                case 2: {
                    if (notificationEnabled) {
                        setRingtone(n2, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                }
                case 3: {
                    if (alarmEnabled) {
                        setRingtone(n2, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                }
                // Share builds a one-off send intent from the item's text, falling back to the
                // theme name, and reports a missing item or playlist with a toast.
                case 4: {
                    if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            final AudioItem audioItem = playlist.getItem(n2);
                            if (audioItem != null) {
                                String s = buildNowPlayingText(audioItem);
                                if (s.length() == 0) {
                                    s = getString(R.string.listening_to, ActivityUtils.getThemeName(this, themeStyle));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, s);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                }
                // Track info remembers the item and opens dialog 3, whose onPrepareDialog starts
                // the background fetch.
                case 6: {
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(n2);
                        if (audioItem != null) {
                            audioItem.getSource().isLive();
                            pendingItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                }
                // Groups 11 and 12 download a downloadable, non-live item; without a bound cache
                // service the request goes as a DOWNLOAD intent, with AUTOPLAY true for 11 and
                // false for 12.
                case 11: {
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(n2);
                        if ((audioItem != null) && audioItem.isDownloadable() && (!audioItem.getSource().isLive())) {
                            if (cacheService != null) {
                                cacheService.startDownload(audioItem.getUri(), false, true);
                            }
                            else {
                                final Intent intent2 = new Intent("com.mivorio.dev260045.app472730.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                intent2.putExtra("com.mivorio.dev260045.app472730.extra.FROM_URI", audioItem.getUri());
                                intent2.putExtra("com.mivorio.dev260045.app472730.extra.AUTOPLAY", true);
                                startService(intent2);
                            }
                        }
                    }
                    break;
                }
                case 12: {
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(n2);
                        if ((audioItem != null) && audioItem.isDownloadable() && (!audioItem.getSource().isLive())) {
                            if (cacheService != null) {
                                cacheService.startDownload(audioItem.getUri(), false, false);
                            }
                            else {
                                final Intent intent2 = new Intent("com.mivorio.dev260045.app472730.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                intent2.putExtra("com.mivorio.dev260045.app472730.extra.FROM_URI", audioItem.getUri());
                                intent2.putExtra("com.mivorio.dev260045.app472730.extra.AUTOPLAY", false);
                                startService(intent2);
                            }
                        }
                    }
                    break;
                }
                case 13: {
                    // Cancelling needs a bound cache service; with none, nothing is sent.
                    if (playlist != null && cacheService != null) {
                        final AudioItem audioItem = playlist.getItem(n2);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                }
                // Groups 14 and 15 both play the track at n2.
                case 14: {
                    playTrack(n2);
                    break;
                }
                case 15: {
                    playTrack(n2);
                    break;
                }
                case 16: {
                    // Pause and stop act only when n2 is the current item of the list the service
                    // is playing.
                    if ((audioService != null) && (playlist != null)) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(n2)) {
                            audioService.updatePlaylist();
                            audioService.setAutoStart(false);
                            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;
                }
                case 17: {
                    if ((audioService != null) && (playlist != null)) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(n2)) {
                            audioService.updatePlaylist();
                            audioService.setAutoStart(false);
                            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;
                }
                // For the service's current track, playback is cleared and its stored progress
                // reset to 0; for any other item only the progress reset happens, which needs a
                // cache service. The list redraws when either happened.
                case 18: {
                    boolean playlistChanged = false;
                    if ((audioService != null) && (playlist != null)) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(n2)) {
                            playlistChanged = true;
                            audioService.updatePlaylist();
                            audioService.setAutoStart(false);
                            audioService.clearPlayback();
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getItemUri(n2), 0);
                            }
                        }
                        else if (cacheService != null) {
                            playlistChanged = true;
                            cacheService.setProgress(playlist.getItemUri(n2), 0);
                        }
                        if (playlistChanged) {
                            final BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                case 19: {
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(n2);
                        if (audioItem != null) {
                            // Delete goes to the cache service directly or, when none is bound,
                            // through a DELETE intent.
                            if (cacheService != null) {
                                cacheService.deleteItem(audioItem.getUri());
                            }
                            else {
                                final Intent intent2 = new Intent("com.mivorio.dev260045.app472730.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                                intent2.putExtra("com.mivorio.dev260045.app472730.extra.FROM_URI", audioItem.getUri());
                                startService(intent2);
                            }
                        }
                    }
                    break;
                }
                default: {
                    // Unknown groups return the superclass result at once, skipping handled =
                    // true.
                    return super.onContextItemSelected(item);
                }
            }
            handled = true;
        }
        else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Inflates the radio controls into the stub, wires play, pause and stop, applies theme and
     * action bar, restores saved fields, then gets a playlist from the manager or builds it
     * directly.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        boolean showTrackInfo = false;
        ViewStub musicControls = (ViewStub)findViewById(R.id.music_controls);
        if (musicControls != null) {
            musicControls.setLayoutResource(R.layout.radio_controls);
            // An inflated id of -1 keeps the id of the inflated layout's root view.
            musicControls.setInflatedId(-1);
            View v = musicControls.inflate();
            if (v != null) {
                TextView txt = (TextView)v.findViewById(R.id.track_title);
                if (txt != null) {
                    try {
                        txt.setTextColor(ColorParser.parse("#bebebe"));
                    }
                    catch (IllegalArgumentException iae) {
                    }
                }
            }
            else {
                musicControls.setVisibility(View.GONE);
            }
        }

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        if (stopButton == null) {
            stopButton = (ImageButton)findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        if (themeStyle == -1) {
            themeStyle = ActivityUtils.getThemeId(this);
        }

        final ActionBar bar = getSupportActionBar();
        if (bar != null) {
            ActivityUtils.setupActionBar(bar, false, helper.shouldUseHomeAsUp(this, "list"));
            ActivityUtils.applyTheme(this, bar, themeStyle);
        }

        final ListView l = getListView();
        // Only the list view is registered, so every context menu on this screen comes from its
        // rows.
        registerForContextMenu(l);

        final View v = findViewById(R.id.background_frosting);
        if (v != null) {
            v.setBackgroundColor(0x7F333333);
        }

		if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");
            String s = "got mLastBad7Html: " + lastHtml;
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A fetch that was in progress when state was saved also counts as showing track info.
            showTrackInfo = showingTrackInfo || (pendingItem != null);
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // setTitleText puts the text back on screen and sets statusText to the same value.
            if (statusText != null) {
                setTitleText(statusText);
            }
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        pendingSeek = false;
        // When the manager is not already loading or expanding, loading starts fresh; otherwise
        // the activity waits for the manager's broadcasts and only restores the refresh flags.
        if (!Radio103542_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio103542_track_types, R.array.Radio103542_track_files);
            // Expandable lists get a refresh action and are loaded from the saved file, with max
            // age 0 when track info was showing before recreation.
            if (playlistExpandable) {
                needRefreshAction = true;
                long maxAge = showingTrackInfo || showTrackInfo ? 0 : 86400000;  // One day
                loadPlaylist(maxAge);
            }
            else {
                // A non-expandable playlist is built directly from the four resource arrays and
                // shown at once.
                playlist = new PlaylistExpander(this).setFolder("Radio103542/radio_playlist_472730_260045_103542").setResources(this, R.array.Radio103542_track_files, R.array.Radio103542_track_titles, R.array.Radio103542_track_descriptions, R.array.Radio103542_track_types).setLoadMode(ExpandMode.AUTOMATIC).setShuffleMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
                updateListAdapter(l);
            }
        }
        else {
            // Only a fresh start recomputes the flags; a recreated activity keeps the restored
            // ones.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio103542_track_types, R.array.Radio103542_track_files);
                needRefreshAction = playlistExpandable;
            }
            // An expansion already running shows the spinner now, or once the menu exists.
            if (Radio103542_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        final LinearLayout layout = (LinearLayout)findViewById(R.id.contentLayout);
        ActivityTracker.attach(this, layout);
        ThemeHelper.apply(this);
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View view, final ContextMenu.ContextMenuInfo info) {
        super.onCreateContextMenu(menu, view, info);
        // The cast holds because only the list view is registered for context menus.
        final AdapterView.AdapterContextMenuInfo i = (AdapterView.AdapterContextMenuInfo)info;
        final int n = i.position + listOffset;
        if ((playlist != null) && playlist.isValidIndex(n)) {
            final AudioItem audioItem = playlist.getItem(n);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(6, i.position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if ((ringtoneEnabled) && hasTelephony()) {
                menu.add(1, i.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, i.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, i.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, i.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog;
        switch (id) {
            case 0: {
                dialog = DialogFactory.create(this);
                break;
            }
            case 2: {
                final LayoutInflater factory = LayoutInflater.from(this);
                // trackInfoView is kept so onPrepareDialog and onSaveInstanceState can reach its
                // views.
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new TrackInfoButtonListener1(this)).setOnCancelListener(new TrackInfoDismissListener1(this)).create();
                break;
            }
            case 3: {
                final ProgressDialog pd = new ProgressDialog(this);
                dialog = pd;
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new TrackInfoLoaderCancelListener1(this));
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
            }
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareAvailable) {
            final com.actionbarsherlock.view.MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                final ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(buildShareIntent());
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshProgress();
            }
        }
        else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy()
    {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        AudioService svc = audioService;
        if (trackInfoLoader != null) {
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
        }
        pendingItem = null;
        audioService = null;
        if (artView != null) {
            artView.setImageDrawable(null);
            artView.setBackgroundDrawable(null);
            artView = null;
        }
    }

    @Override
    protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
        // A tap plays the tapped row; a negative index after adding listOffset is ignored.
        final int t = position + listOffset;
        if (t >= 0) {
            playTrack(t);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(final com.actionbarsherlock.view.MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            case R.id.refresh:
                // The position is saved first so the rebuilt list can scroll back to it.
                savePosition();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                startActivity(buildShareIntent());
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(ShuffleMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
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
            case R.id.goto_current_track: {
                if (playlist != null) {
                    final AudioService svc = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
        }
        boolean returnVal = false;
        // True when handled here, by ActivityUtils or by the superclass, tried in that order and
        // stopping at the first.
        if (handled || ActivityUtils.handleOptionsItem(this, item) || super.onOptionsItemSelected(item)) {
            returnVal = true;
        }
        return returnVal;
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        savePosition();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                final TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                        titleText.setText(trackInfoTitle);
                    }
                    else {
                        // An empty title shows track_has_no_title instead of hiding the row.
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }
                // Each section toggles its heading, divider and text together so no orphan heading
                // is left visible.
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                TextView textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView)trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView)trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView)trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        final ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (sv != null) {
                            sv.post(new TrackInfoScrollRunnable1(this, sv));
                        }
                    }
                }
                else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == 3) {
            final AudioItem item = pendingItem;
            if (item != null) {
                // Live items fetch stream info by URI unless isNewHtml reports that URI as already
                // handled, in which case empty stream info is shown directly.
                if (item.getSource().isLive()) {
                    if (isNewHtml(item.getUri())) {
                        pendingItem = item;
                        TrackLoadCallback1 cb = new TrackLoadCallback1(this, item);
                        StreamInfoTask stream = new StreamInfoTask(cb);
                        // trackInfoLoader is kept so onDestroy can cancel the task.
                        trackInfoLoader = stream;
                        stream.execute(item.getUri());
                    }
                    else {
                        showTrackInfo(item, StreamInfo.empty());
                    }
                }
                else {
                    pendingItem = item;
                    TrackInfoCallback1 cb = new TrackInfoCallback1(this, item);
                    // Asset items are opened from the app's assets, prefixed by the playlist
                    // folder when set: folder "f" and URI "a.mp3" give "f/a.mp3".
                    if (item.isAsset()) {
                        MetadataLoadTask meta = new MetadataLoadTask(cb);
                        trackInfoLoader = meta;
                        try {
                            String path = item.getUri();
                            final String folder = (playlist != null) ? playlist.getFolder() : null;
                            if ((folder != null) && (!"".equals(folder))) {
                                path = folder + "/" + path;
                            }
                            meta.execute(getAssets().openFd(path));
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                            trackInfoLoader = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new ErrorRunnable(this, item));
                            }
                        }
                    }
                    else {
                        TrackMetadataTask stream = new TrackMetadataTask(cb);
                        trackInfoLoader = stream;
                        stream.execute(item.getUri());
                    }
                }
            }
            else if (handler != null) {
                handler.post(new TrackInfoErrorRunnable1(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            final PlaylistStatus status = Radio103542_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only stores the list state here; onResume applies it.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        // pendingItem is written only while a fetch is pending, so onCreate reads null otherwise.
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && (trackInfoView != null)) {
            View sv = trackInfoView.findViewById(R.id.scrollview);
            if (sv != null) {
                trackInfoScrollY = sv.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        ActivityUtils.updateActionBar(getSupportActionBar(), themeStyle);
        sourceType = PodcastPreferences.getDefaultPlayMode(this);
        if ((!serviceBound) && (!bindingPending)) {
            bindingPending = true;
            Intent intent = new Intent("com.mivorio.dev260045.app472730.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev260045.app472730.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }
        if (audioReceiver == null) {
            IntentFilter itf = new IntentFilter("com.mivorio.dev260045.app472730.broadcast.STATE_CHANGED");
            itf.addAction("com.mivorio.dev260045.app472730.broadcast.NOW_PLAYING_TEXT_CHANGED");
            itf.addAction("com.mivorio.dev260045.app472730.broadcast.POSITION_CHANGED");
            itf.addAction("com.mivorio.dev260045.app472730.broadcast.TRACK_CHANGED");
            itf.addAction("com.mivorio.dev260045.app472730.broadcast.ERROR");
            itf.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Radio103542$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, itf);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter itf = new IntentFilter("com.mivorio.dev260045.app472730.SetRingtoneService.RINGTONE_SET");
            itf.addAction("com.mivorio.dev260045.app472730.SetRingtoneService.ERROR");
            itf.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio103542$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, itf);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter itf = new IntentFilter("com.mivorio.dev260045.app472730.Radio103542.PlaylistManager.broadcast.PLAYLIST_LOADED");
            itf.addAction("com.mivorio.dev260045.app472730.Radio103542.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            itf.addAction("com.mivorio.dev260045.app472730.Radio103542.PlaylistManager.broadcast.PLAYLIST_SAVED");
            itf.addAction("com.mivorio.dev260045.app472730.Radio103542.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            itf.addAction("com.mivorio.dev260045.app472730.Radio103542.PlaylistManager.broadcast.ERROR");
            itf.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio103542$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, itf);
            }
        }
        // updateNowPlaying returns without work until a service is set, so this only refreshes
        // when one already is.
        updateNowPlaying();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable && !Radio103542_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        if (serviceBound || bindingPending) {
            unbindService(audioConnection);
            serviceBound = false;
            bindingPending = false;
        }
        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        if (timeView != null) {
            timeView.removeCallbacks(positionUpdater);
        }
        // Clearing titleView also makes updateNowPlaying rewrite the title when the activity
        // starts again.
        titleView = null;
        seekBar = null;
        // Hiding the spinner also clears progressPending, so an unshown spinner is not replayed on
        // return.
        hideRefreshProgress();
        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService svc = audioService;
    }

    /**
     * Refreshes title, time and play/pause from the service, only while it plays this activity's
     * playlist. The title is written only when titleView is null, after onStop or playTrack
     * cleared it. A position of -1 shows 0:00; while playing, positionUpdater is removed and
     * posted again one second ahead, leaving a single pending post.
     */
    final void updateNowPlaying() {
        if ((audioService != null) && isPlayingPlaylist()) {
            if (audioService.hasTrack()) {
                if (titleView == null) {
                    setTitleText(audioService.getNowPlayingText());
                }
                final int pos = audioService.getPosition();
                if (pos != -1) {
                    setTimeText(TimeFormat.format(pos));
                }
                else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    if (timeView != null) {
                        timeView.removeCallbacks(positionUpdater);
                        timeView.postDelayed(positionUpdater, 1000);
                    }
                }
            }
            else {
                setTimeText("0:00");
            }
            updatePlayPause(audioService.isPlaying());
        }
    }

    final void savePlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev260045.app472730.Radio103542.PlaylistManager.action.SAVE", null, this, Radio103542_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", "Radio103542_playlist.json");
        Radio103542_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    private void showRefreshProgress()
    {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        }
        else {
            progressPending = true;
        }
    }

    /**
     * Removes the spinner if the item exists and drops any pending request either way.
     */
    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        progressPending = false;
    }


}
