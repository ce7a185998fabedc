/*
 * A list activity for a radio playlist that shows the tracks, drives playback and offers per-track
 * actions through a context menu. The playlist is either built directly from resource arrays or,
 * when expandable, loaded or expanded by Radio103559_PlaylistManager, whose broadcasts come back
 * through Radio103559$PlaylistManagerReceiver into setupList and syncServicePlaylist. Playback
 * commands go to AudioService as start intents; onStart binds the service and registers three
 * receivers, and onStop undoes all of it. The activity playlist, audioService, statusText and the
 * lazily found views are shared with the receivers. Track details are fetched while dialog 3 is up
 * and shown from the trackInfo fields by dialog 2.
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

public class Radio103559 extends SherlockListActivity implements View.OnClickListener {

    private static boolean enabledByDefault = true;
    CacheSyncTask metadataTask;
    private boolean retainingConfig;
    private TextView trackTitleView;
    private ImageView albumArtView;
    /**
     * This is null until set and again after onDestroy, so each use checks it directly or through
     * isPlayingOwnPlaylist.
     */
    AudioService audioService;
    /**
     * When this is null, download and delete requests fall back to start intents for
     * AudioCacheService, and cancelling a download is skipped.
     */
    AudioCacheService audioCacheService;
    /**
     * The activity's own track list; the service counts as playing this playlist only when its
     * playlist isSamePlaylist this one.
     */
    Playlist playlist;
    CacheStore trackLoader;
    /**
     * serviceBinding marks a bind that has been requested, so onStart and playTrack never request
     * a second one; onStop unbinds when either flag is set and clears both.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * Each flag gates both adding a context-menu entry and acting on it. Of the ringtone,
     * notification, alarm and share entries, these defaults offer only sharing.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    /**
     * When false, onCreateOptionsMenu removes the share item instead of setting up its action
     * provider.
     */
    private boolean shareVisible = false;
    boolean shouldRefresh;
    /**
     * When set, setupList may start track 0 once and then clears the flag; onCreate resets it to
     * false.
     */
    boolean needsRestore;
    /**
     * Keeps the refresh item in the options menu. onCreate sets it from playlistExpandable, and it
     * is saved across recreation.
     */
    private boolean needRefreshAction;
    /**
     * This is null until the menu is created, or when refresh is removed; showRefreshProgress then
     * records the request in progressPending instead.
     */
    private MenuItem refreshMenuItem;
    /**
     * A progress request that arrived before refreshMenuItem existed; onCreateOptionsMenu replays
     * it, and it is saved with the instance state.
     */
    private boolean progressPending;
    /**
     * True when the resource arrays describe a playlist that the manager must load or expand
     * rather than one built in place; onRestart and onStop act only in that case.
     */
    private boolean playlistExpandable;
    /**
     * The list's saved scroll state, which onResume applies once and then clears.
     */
    private Parcelable listState;
    /**
     * -1 means the theme has not been resolved yet; onCreate looks it up at that point.
     */
    int themeId = -1;
    private PlaybackMode sourceMode = PlaybackMode.STREAM;
    /**
     * showToast reuses this one toast, so a new message replaces the text of one still showing
     * instead of queuing another.
     */
    private Toast toast = null;
    private Radio103559$AudioServiceReceiver audioServiceReceiver;
    private Radio103559$SetRingtoneReceiver ringtoneReceiver;
    private Radio103559$PlaylistManagerReceiver playlistReceiver;
    /**
     * The item whose details are being fetched for dialog 3. It is cleared when the fetch is
     * handed on or fails, and saved under GettingTrackInfo, where it also makes onCreate load the
     * playlist without an age limit.
     */
    AudioItem pendingItem;
    /**
     * The running details task, which onDestroy cancels.
     */
    AsyncTask pendingTask;
    /**
     * isNewTrack treats a URL equal to this one as not new, so the stream query is skipped and
     * empty stream info is used instead.
     */
    volatile String lastBadHtml;
    /**
     * The last text given to setTrackTitle, kept even when no title view exists; it is saved
     * across recreation and compared with no_track by the audio receiver.
     */
    String statusText;
    private View trackInfoView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    boolean trackInfoLoaded = false;
    /**
     * The handler is created with the activity, so runnables posted to it run on the main thread's
     * looper.
     */
    private final Handler handler = new Handler();
    /* widgets */
    TextView timeCurrentView;
    /**
     * seekBar and timeCurrentView are found lazily; onStop nulls seekBar so it is looked up again
     * afterwards.
     */
    SeekBar seekBar;

    /**
     * Builds the "listening to" text for an item. For example, title "Song", artist "A", no album
     * and year "1999" give "Song (A, 1999)". If isShowUri() is set, a space and the URI follow. An
     * item with an empty title uses its URI alone, and isShowUri() is not consulted. A null item
     * or empty text gives "" instead of going through listening_to.
     */
    private String formatTitle(AudioItem item) {
        String title="";
        if(item != null) {
            title = item.getTitle();
            if(title != null && title.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveAlbum = album != null && album.length() > 0;
                boolean haveYear = year != null && year.length() > 0;
                // Present parts are joined with ", " in artist, album, year order; for example,
                // title "Song" with artist "A" and album "B" only gives "Song (A, B)".
                if(haveArtist || haveAlbum || haveYear) {
                    title += " (";
                    if(haveArtist) {
                        title += artist;
                        if(haveAlbum) {
                            title += ", " + album;
                        }
                        if(haveYear) {
                            title += ", " + year;
                        }
                    }
                    else if(haveAlbum) {
                        title += album;
                        if(haveYear) {
                            title += ", " + year;
                        }
                    }
                    else if(haveYear) {
                        title += year;
                    }
                    title += ")";
                }
                // This branch runs only with a non-empty title, so the URI is always separated
                // from it by a space.
                if(item.isShowUri()) {
                    if(title.length() > 0) {
                        title += " ";
                    }
                    title += item.getUri();
                }
            }
            else {
                String uri = item.getUri();
                if(uri != null && uri.length() > 0) {
                    title = item.getUri();
                }
                else {
                    title = "";
                }
            }
        }

        return title.length() > 0 ? getString(R.string.listening_to, title) : "";
    }

    /**
     * Checks run in order: external storage is mounted, a playlist exists, the index is valid, the
     * item is not a live stream, and, for the ringtone type, the device has telephony. Only then
     * is SetRingtoneService started with the item, the playlist folder and the type. Each failure
     * shows a long toast, and on the paths that name the type it must be one of the three
     * RingtoneManager types, since ringtoneTypeName throws otherwise.
     */
    private void setRingtone(int position, int type) {
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            AudioItem item = null;
            if(playlist != null) {
                // An out-of-range position gives null and the could-not-get-item toast rather than
                // an exception.
                item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
                if(item != null) {
                    if(item.getSource().isLive()) {
                        String typeName = ringtoneTypeName(type);
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, typeName), Toast.LENGTH_LONG).show();
                    }
                    else if(!isTelephony() && (type == RingtoneManager.TYPE_RINGTONE)) {
                        // reject ringtone if not telephony
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else {
                        Intent serviceIntent = new Intent(this, SetRingtoneService.class);
                        serviceIntent.putExtra("com.mivorio.dev260045.app472730.SetRingtoneService.AUDIO_ITEM", item);
                        serviceIntent.putExtra("com.mivorio.dev260045.app472730.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        serviceIntent.putExtra("com.mivorio.dev260045.app472730.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(serviceIntent);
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
            String typeName = ringtoneTypeName(type);
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, typeName), Toast.LENGTH_LONG).show();
        }
    }

    private int lastRotation = -1;

    /**
     * The same object must reach unbindService in onStop that was bound in onStart or playTrack.
     */
    private ServiceConnection audioConnection = new PlayerServiceConnection2(this);

    private ServiceConnection ringtoneConnection = new CacheServiceConnection5(this);

    /**
     * Asks the manager to load the saved JSON playlist subject to maxAgeMillisecs. Success arrives
     * as PLAYLIST_LOADED, and PLAYLIST_NOT_LOADED falls back to expanding. Callers pass 0 when
     * expiration is ignored, and otherwise 24*60*60*1000 = 86,400,000 ms, one day.
     */
    private void loadPlaylist(long maxAgeMillisecs) {
        Intent intent = new Intent("com.mivorio.dev260045.app472730.Radio103559.PlaylistManager.action.LOAD", null, this, com.mivorio.dev260045.app472730.Radio103559_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", "Radio103559_playlist.json");
        intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
        startService(intent);
    }

    /**
     * Binds playlist to the list, creating the adapter on the first call and otherwise swapping
     * its playlist, then restores the row and pixel offset that saveListPosition stored. It is
     * called from onCreate for built playlists, from the playlist receiver after a load or
     * expansion, and when expansion cannot start.
     */
    void setupList(ListView list) {
        if(list != null) {
            if(getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio103559));
            }
            else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if(adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if(prefs != null) {
                // The defaults of 0 put the first row at the top when nothing has been saved yet.
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            // Track 0 starts only if the service is idle, or is paused on a different playlist. A
            // service playing, or paused on this playlist, is left alone, and the flag is cleared
            // either way so this runs once.
            if(needsRestore && playlist != null && audioService != null) {
                boolean isSame = playlist.isSamePlaylist(audioService.getPlaylist());
                if(audioService.isIdle() || (audioService.isPaused() && !isSame)) {
                    playTrack(0);
                }
                needsRestore = false;
            }
        }
    }

    /**
     * Added to a list row position to get the playlist index; at its default of 0 the two are the
     * same.
     */
    private int listOffset;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // The tracker is told first, before the superclass handles back and finishes the activity
        // by default.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the control buttons and the shuffle and repeat indicators. Each playback command is
     * a start intent to the service's own class with one of its actions, so the buttons do nothing
     * while audioService is null.
     */
    @Override
    public void onClick(View view) {
        if(view != null) {
            int id = view.getId();

            if(id == R.id.play) {
                if(audioService != null) {
                    // Play always hands the activity's playlist to the service first, then plays
                    // its current index (0 without a playlist) with player type 3, the same type
                    // onStart binds with.
                    audioService.setPlaylist(playlist);
                    audioService.updatePlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev260045.app472730.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev260045.app472730.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            }
            else if(id == R.id.pause) {
                if(audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if(id == R.id.stop) {
                if(audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if(id == R.id.prev) {
                // When the service is on this playlist, previous goes to the service, and
                // isPlayingOwnPlaylist has already guaranteed audioService is non-null. Otherwise
                // only the playlist's own cursor moves and the list is redrawn, with no playback
                // started.
                if(isPlayingOwnPlaylist()) {
                    Intent intent = new Intent(audioService.getRewindAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else {
                    if(playlist != null) {
                        playlist.previous();
                        BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
                        if(baseAdapter != null) {
                            baseAdapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if(id == R.id.next) {
                // This follows the same split as previous: the service skips, or the local cursor
                // advances with AdvanceReason.MANUAL.
                if(isPlayingOwnPlaylist()) {
                    Intent intent = new Intent(audioService.getSkipAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else {
                    if(playlist != null) {
                        playlist.advance(AdvanceReason.MANUAL);
                        BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
                        if(baseAdapter != null) {
                            baseAdapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if(id == R.id.indicator_shuffle_box) {
                // The shuffle button toggles; any mode other than SEQUENTIAL counts as on and
                // switches to SEQUENTIAL.
                if(getShuffleMode() == ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if(id == R.id.indicator_repeat_box) {
                // The current mode is read back from the REPEAT_MODE preference that setRepeatMode
                // writes, defaulting to OFF, and cycles OFF to ONE_TRACK to ALL_TRACKS to OFF. A
                // stored name that is not a RepeatMode constant makes valueOf throw.
                RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev260045.app472730.AudioActivity", MODE_PRIVATE)
                        .getString("REPEAT_MODE", RepeatMode.OFF.name()));
                switch(repeatMode) {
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
     * Menu item ids are list row positions and group ids pick the action. Groups 1 to 3 set sounds
     * only when enabled, 4 shares, 6 fetches track info, 11 and 12 download with and without
     * autoplay, and 13 cancels a download. Groups 14 and 15 play, 16 and 17 pause or stop, 18
     * resets stored progress and 19 deletes the cached item. Unknown groups and id -1 go to the
     * superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        boolean consumed;

        AudioItem item;
        int itemId = menuItem.getItemId();
        if(itemId != -1) {
            consumed = true;
            // For example, row 2 with listOffset 0 is playlist index 2.
            int position = itemId + listOffset;
            int groupId = menuItem.getGroupId();
            switch(groupId) {
                case 1:
                    if(ringtoneEnabled) {
                        setRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if(notificationEnabled) {
                        setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if(alarmEnabled) {
                        setRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if(shareEnabled) {
                        Intent intent = null;
                        if(playlist != null) {
                            item = playlist.getItem(position);
                            if(item != null) {
                                String text = formatTitle(item);
                                if(text.length() == 0) {
                                    // When formatTitle yields nothing, the shared text falls back
                                    // to listening to the theme name from ActivityUtils.
                                    text = getString(R.string.listening_to, ActivityUtils.getThemeName(this, themeId));
                                }
                                intent = new Intent(android.content.Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if(intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case 6:
                    if(playlist != null) {
                        item = playlist.getItem(position);
                        if(item != null) {
                            item.getSource().isLive();
                            // The item is parked in pendingItem for onPrepareDialog(3), which
                            // starts the details fetch as the progress dialog appears.
                            pendingItem = item;
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if(playlist != null) {
                        item = playlist.getItem(position);
                        // Downloads apply only to downloadable, non-live items; others are ignored
                        // without a message.
                        if(item != null && item.isDownloadable() && !item.getSource().isLive()) {
                            if(audioCacheService != null) {
                                // With the cache service bound, the download is called directly;
                                // otherwise the same request goes as a DOWNLOAD start intent
                                // carrying the URI and the autoplay flag.
                                audioCacheService.startDownload(item.getUri(), false, true);
                            }
                            else {
                                Intent service = new Intent("com.mivorio.dev260045.app472730.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                service.putExtra("com.mivorio.dev260045.app472730.extra.FROM_URI", item.getUri());
                                service.putExtra("com.mivorio.dev260045.app472730.extra.AUTOPLAY", true);
                                startService(service);
                            }
                        }
                    }
                    break;
                case 12:
                    if(playlist != null) {
                        item = playlist.getItem(position);
                        if(item != null && item.isDownloadable() && !item.getSource().isLive()) {
                            if(audioCacheService != null) {
                                // This is the same as group 11, with autoplay false in the intent.
                                audioCacheService.startDownload(item.getUri(), false, false);
                            }
                            else {
                                Intent service = new Intent("com.mivorio.dev260045.app472730.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                service.putExtra("com.mivorio.dev260045.app472730.extra.FROM_URI", item.getUri());
                                service.putExtra("com.mivorio.dev260045.app472730.extra.AUTOPLAY", false);
                                startService(service);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs the bound cache service; without it nothing happens.
                    if(playlist != null && audioCacheService != null) {
                        item = playlist.getItem(position);
                        if(item != null) {
                            audioCacheService.cancelDownload(item.getUri());
                        }
                    }
                    break;
                case 14:
                    playTrack(position);
                    break;
                case 15:
                    playTrack(position);
                    break;
                case 16:
                    // Pause is sent only if the row is the current index of the playlist the
                    // service is playing, with autostart turned off first; any other row is
                    // ignored.
                    boolean isCurrent = false;
                    if(audioService != null && playlist != null) {
                        isCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
                        if(isCurrent) {
                            isCurrent = playlist.isCurrentIndex(position);
                        }
                    }
                    if(isCurrent) {
                        audioService.updatePlaylist();
                        audioService.setAutoStart(false);
                        Intent service = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(service);
                    }
                    break;
                case 17:
                    // Stop uses the same current-row check as pause, then sends a stop intent.
                    isCurrent = false;
                    if(audioService != null && playlist != null) {
                        isCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
                        if(isCurrent) {
                            isCurrent = playlist.isCurrentIndex(position);
                        }
                    }
                    if(isCurrent) {
                        audioService.updatePlaylist();
                        audioService.setAutoStart(false);
                        Intent service = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(service);
                    }
                    break;
                case 18:
                    // For the current row, playback is cleared and autostart turned off. With a
                    // bound cache service, the item's stored progress is also set to 0. The list
                    // is redrawn only when something changed, so a non-current row with no cache
                    // service does nothing.
                    if(audioService != null && playlist != null) {
                        isCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
                        if(isCurrent) {
                            isCurrent = playlist.isCurrentIndex(position);
                        }
                        boolean changed;
                        if(isCurrent) {
                            audioService.updatePlaylist();
                            audioService.setAutoStart(false);
                            audioService.clearPlayback();
                            changed = true;
                            if(audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItemUri(position), 0);
                            }
                        }
                        else if(audioCacheService != null) {
                            changed = true;
                            audioCacheService.setProgress(playlist.getItemUri(position), 0);
                        }
                        else {
                            changed = false;
                        }
                        if(changed) {
                            BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
                            if(baseAdapter != null) {
                                baseAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if(playlist != null) {
                        item = playlist.getItem(position);
                        if(item != null) {
                            if(audioCacheService != null) {
                                // Deletes through the bound cache service, or sends a DELETE start
                                // intent with the URI when it is unbound.
                                audioCacheService.deleteItem(item.getUri());
                            }
                            else {
                                Intent service = new Intent("com.mivorio.dev260045.app472730.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                service.putExtra("com.mivorio.dev260045.app472730.extra.FROM_URI", item.getUri());
                                startService(service);
                            }
                        }
                    }
                    break;
                default:
                    consumed = super.onContextItemSelected(menuItem);
                    break;
            }
        }
        else {
            consumed = super.onContextItemSelected(menuItem);
        }
        return consumed;
    }

    /**
     * Builds the screen, then decides how the playlist arrives: from a manager job already
     * running, by its broadcasts; from the saved or expanded file when expandable; or built in
     * place from the resource arrays.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        ViewStub controlStub = (ViewStub) findViewById(R.id.music_controls);
        if(controlStub != null) {
            // The player controls are inflated into the stub; -1 (View.NO_ID) keeps the inflated
            // layout's own id.
            controlStub.setLayoutResource(R.layout.radio_controls);
            controlStub.setInflatedId(-1);
            View controls = controlStub.inflate();
            if(controls == null) {
                controlStub.setVisibility(View.GONE);
            }
            else {
                // Recolor the track title text
                TextView titleText = (TextView) controls.findViewById(R.id.track_title);
                if(titleText != null) {
                    try {
                        // The fixed color is parsed defensively; if parsing fails, the layout's
                        // color stays.
                        titleText.setTextColor(ColorParser.parse("#bebebe"));
                    }
                    catch(IllegalArgumentException ignored) {
                    }
                }
            }
        }
        // Each button is found once and routed to onClick.
        if(playButton == null) {
            playButton = ((ImageButton) findViewById(R.id.play));
        }
        if(playButton != null) {
            playButton.setOnClickListener(this);
        }
        if(pauseButton == null) {
            pauseButton = ((ImageButton) findViewById(R.id.pause));
        }
        if(pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if(stopButton == null) {
            stopButton = ((ImageButton) findViewById(R.id.stop));
        }
        if(stopButton != null) {
            stopButton.setOnClickListener(this);
        }
        if(themeId == -1) {
            themeId = ActivityUtils.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            ActivityUtils.setupActionBar(actionBar, false, viewHelper.shouldUseHomeAsUp(this, "list"));
            ActivityUtils.applyTheme(this, actionBar, themeId);
        }
        ListView listView = getListView();
        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        View background = findViewById(R.id.background_frosting);
        if(background != null) {
            background.setBackgroundColor(0x7F333333);
        }

        boolean ignoreLoadExpiration = false;
        // This restores the fields written by onSaveInstanceState, so the keys must match exactly,
        // including "LastBad7Html".
        if(savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            String msg = "got mLastBad7Html: " + lastBadHtml;
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A fetch that was pending at save time makes the playlist load below ignore
            // expiration.
            if(pendingItem != null) {
                ignoreLoadExpiration = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // The saved title is re-applied so it survives recreation.
            if(statusText != null) {
                setTrackTitle(statusText);
            }

            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // needsRestore is reset here rather than restored.
        needsRestore = false;
        if(Radio103559_PlaylistManager.isLoadingOrExpanding(this)) {
            // If the playlist is in the process of being loaded or expanded, use that;
            // don't reload here, it will be loaded through the broadcast handlers.
            if(savedInstanceState == null) {
                // Only a fresh launch recomputes expandability here; a recreation keeps the saved
                // values.
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio103559_track_types, R.array.Radio103559_track_files);
                needRefreshAction = playlistExpandable;
            }
            if(Radio103559_PlaylistManager.isExpanding(this)) {
                // If the menu does not exist yet, the progress request is held in progressPending.
                showRefreshProgress();
            }
        }
        else {
            // With the manager idle, expandable playlists are loaded from the saved file and
            // others are built directly.
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio103559_track_types, R.array.Radio103559_track_files);
            if(playlistExpandable) {
                needRefreshAction = true;
                // Load the saved playlist
                ignoreLoadExpiration |= showingTrackInfo;
                // For example, showing track info or a pending fetch gives 0; otherwise the age is
                // 86,400,000 ms.
                long maxAge = ignoreLoadExpiration ? 0 : 24 * 60 * 60 * 1000; // 1 day
                loadPlaylist(maxAge);
            }
            else {
                // playlist is still null here, so getShuffleMode asks the service or falls back to
                // SEQUENTIAL; repeat is OFF and the owner is this class name.
                playlist = new PlaylistExpander(this)
                        .setFolder("Radio103559" + "/" + "radio_playlist_472730_260045_103559")
                        .setResources(this,
                                R.array.Radio103559_track_files,
                                R.array.Radio103559_track_titles,
                                R.array.Radio103559_track_descriptions,
                                R.array.Radio103559_track_types)
                        .setLoadMode(ExpandMode.AUTOMATIC)
                        .setShuffleMode(getShuffleMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();
                // With the playlist ready, the list is bound now instead of waiting for a
                // broadcast.
                setupList(listView);
            }
        }

        // The hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Set up the ActivityTracker
        LinearLayout layout = (LinearLayout) findViewById(R.id.contentLayout);
        ActivityTracker.attach(this, layout);
        ThemeHelper.apply(this);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if(display != null) {
            lastRotation = display.getRotation();
        }
    }

    /**
     * Builds the long-press menu only for a row with a valid playlist index. Each item's id is the
     * raw row position, because onContextItemSelected adds listOffset itself; adding the offset
     * here as well would count it twice.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position + listOffset;
        AudioItem item;
        if(playlist != null && playlist.isValidIndex(position)) {
            item = playlist.getItem(position);
            if(item != null) {
                menu.setHeaderTitle(item.getTitle());
                // Track info is offered only when the row has an item; a null item gets the
                // generic header instead.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // Add menu items. We use the position as the item ID
            if(ringtoneEnabled && isTelephony()) {
                // The ringtone entry also needs a device with telephony. onContextItemSelected
                // does not repeat that check, but setRingtone does.
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if(notificationEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if(alarmEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if(shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * The details shown by dialog 2, kept across recreation through onSaveInstanceState; a null or
     * empty field hides its section.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;

    /**
     * Dialog ids are 0 from DialogFactory, 2 for track details and 3 for indeterminate progress
     * while details load. The inflated details view is kept in trackInfoView so onPrepareDialog
     * can fill it each time the dialog shows.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
            case 0:
                dialog = DialogFactory.create(this);
                break;

            case 2:
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogDismissClickListener(this))
                        .setOnCancelListener(new DialogDismissCancelListener(this))
                        .create();
                break;

            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // PlaybackCancelListener handles cancelling the progress dialog.
                progressDialog.setOnCancelListener(new PlaybackCancelListener(this));
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Builds the menu from two resources. Share gets an action provider with a share intent built
     * now, only when shareVisible. Refresh is kept only when needRefreshAction, and a progress
     * request that came earlier is applied once refreshMenuItem exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if(shareVisible) {
            MenuItem shareItem = menu.findItem(R.id.share);

            if(shareItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
                if(shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(buildShareIntent());
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        if(needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if(progressPending) {
                showRefreshProgress();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any running details task, allowing interruption, and drops the pending item, the
     * service reference and the album art drawables.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        AudioService service = audioService;

        if(pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingItem = null;
        audioService = null;

        if(albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        int pos = position + listOffset;
        // Only a non-negative playlist index starts playback; the superclass is called either way.
        if(pos >= 0) {
            playTrack(pos);
        }
        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;

        // The shuffle cases leave consumed false, so those items are still offered to
        // ActivityUtils.handleOptionsItem and then to the superclass.
        switch(item.getItemId()) {
            case R.id.share:
                startActivity(buildShareIntent());
                consumed = true;
                break;

            case R.id.stop:
                AudioService service = audioService;
                // Stop is consumed even with no service, so it never reaches the other handlers.
                if(service != null) {
                    Intent intent = new Intent(service.getStopAction(), null, this, service.getClass());
                    startService(intent);
                }
                consumed = true;
                break;

            case R.id.refresh:
                // The scroll position is saved first so setupList can restore it when the expanded
                // playlist is bound.
                saveListPosition();
                expandPlaylist();
                consumed = true;
                break;

            case R.id.shuffle_mode_on:
                setShuffleMode(ShuffleMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setShuffleMode(ShuffleMode.SEQUENTIAL, null);
                break;

            case R.id.repeat_mode_off:
                // Repeat items are consumed only when a playlist exists; otherwise they fall
                // through to the other handlers.
                if(playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    consumed = true;
                }
                break;

            case R.id.repeat_mode_single:
                if(playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    consumed = true;
                }
                break;

            case R.id.repeat_mode_all:
                if(playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    consumed = true;
                }
                break;

            case R.id.goto_current_track:
                // This item always reports that there is no current track.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                consumed = true;
                break;

            default:
                break;
        }

        // Short-circuit order: a handled item never reaches ActivityUtils.handleOptionsItem or the
        // superclass.
        return consumed || ActivityUtils.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * Each time the activity leaves the foreground, the scroll position and playback index are
     * saved to preferences.
     */
    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        saveListPosition();
        retainingConfig = false;
    }

    /**
     * For dialog 2, copies each trackInfo field into its section of trackInfoView. For dialog 3,
     * starts fetching details for pendingItem, choosing a stream query, an asset metadata read or
     * a URI metadata read.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if(id == 2) {
            if(showingTrackInfo) {
                if(trackInfoView != null) {
                    TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if(textView != null) {
                        // A missing or empty title shows track_has_no_title instead of a blank.
                        if(trackInfoTitle == null || trackInfoTitle.length() <= 0) {
                            textView.setText(getString(R.string.track_has_no_title));
                        }
                        else {
                            textView.setText(trackInfoTitle);
                        }
                    }

                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    // Artist, album, year, stream status and description follow one rule: a
                    // non-empty value shows the heading, divider and text, and an empty one hides
                    // all three.
                    if(trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if(heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if(line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if(textView != null) {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if(heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if(line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if(textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if(trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if(heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if(line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if(textView != null) {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if(heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if(line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if(textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if(trackInfoYear != null && trackInfoYear.length() > 0) {
                        if(heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if(line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if(textView != null) {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if(heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if(line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if(textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if(heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if(line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if(textView != null) {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if(heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if(line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if(textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if(trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if(heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if(line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if(textView != null) {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);

                            ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if(sv != null) {
                                // The scroll is posted so it runs after the current layout pass
                                // rather than now.
                                sv.post(new ScrollToPositionRunnable(this, sv));
                            }
                        }
                    }
                    else {
                        if(heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if(line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if(textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
        else if(id == 3) {
            if(pendingItem != null) {
                if(pendingItem.getSource().isLive()) {
                    AudioItem item = pendingItem;
                    String url = item.getUri();
                    // A live stream is queried only when its URL differs from lastBadHtml; a
                    // matching URL goes straight to startTrackInfo with empty stream info.
                    if(isNewTrack(url)) {
                        pendingItem = item;
                        TrackErrorListener listener = new TrackErrorListener(this, item);
                        // The task reports through TrackErrorListener, and pendingTask keeps it so
                        // onDestroy can cancel it.
                        StreamInfoTask infoTask = new StreamInfoTask(listener);
                        pendingTask = infoTask;
                        infoTask.execute(url);
                    }
                    else {
                        startTrackInfo(item, StreamInfo.empty());
                    }
                }
                else {
                    AudioItem item = pendingItem;
                    pendingItem = item;
                    TrackDetailsCallback callback = new TrackDetailsCallback(this, item);
                    // Assets are opened relative to the playlist folder: folder "f" and URI
                    // "a.mp3" open "f/a.mp3", while a null or empty folder opens "a.mp3" itself.
                    if(item.isAsset()) {
                        MetadataLoadTask loadTask = new MetadataLoadTask(callback);
                        pendingTask = loadTask;
                        try {
                            String uri = item.getUri();
                            String folder = (playlist != null) ? playlist.getFolder() : null;
                            String itemFile = (folder != null && !"".equals(folder)) ? (folder + "/" + uri) : uri;
                            AssetFileDescriptor afd = getAssets().openFd(itemFile);
                            loadTask.execute(afd);
                        }
                        catch(IOException e) {
                            // If the asset cannot be opened, the fetch is abandoned: the pending
                            // state is cleared and TrackUnloadRunnable is posted for the item.
                            e.printStackTrace();
                            pendingTask = null;
                            pendingItem = null;
                            if(handler != null) {
                                handler.post(new TrackUnloadRunnable(this, item));
                            }
                        }
                    }
                    else {
                        // TrackMetadataTask reads metadata from the URI of any other item.
                        TrackMetadataTask loadTask = new TrackMetadataTask(callback);
                        pendingTask = loadTask;
                        loadTask.execute(new String[]{item.getUri()});
                    }
                }
            }
            else {
                // With no pending item there is nothing to fetch, so TrackInfoErrorRunnable2 is
                // posted instead.
                if(handler != null) {
                    handler.post(new TrackInfoErrorRunnable2(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean handled = super.onPrepareOptionsMenu(menu);
        return handled;
    }

    /**
     * Null or empty messages are ignored.
     */
    private void showToast(String message) {
        if(message != null && message.length() > 0) {
            if(toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if(toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Acts only for expandable playlists: a status of EXPANDED expands again, SAVED reloads with a
     * one-day age limit, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if(playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Radio103559_PlaylistManager.readStatus(this);
            if(status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if(status == PlaylistStatus.SAVED) {
                loadPlaylist(24 * 60 * 60 * 1000); // 1 day
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

    /**
     * The list state from onSaveInstanceState is applied once, then cleared so later resumes keep
     * the user's scroll.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(listState != null) {
            ListView list = getListView();
            list.onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * The keys mirror the reads in onCreate and onRestoreInstanceState, and the list state is also
     * kept in listState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("listState", listState = getListView().onSaveInstanceState());
        if(pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll offset is written only while details are showing.
        if(showingTrackInfo) {
            if(trackInfoView != null) {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if(scrollView != null) {
                    trackInfoScrollY = scrollView.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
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

    /**
     * Binds the audio service and registers the three receivers, each only if not already done;
     * onStop reverses every step. updateNowPlaying then refreshes the screen when the service is
     * known.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        ActionBar actionBar = getSupportActionBar();
        ActivityUtils.updateActionBar(actionBar, themeId);

        PlaybackMode mode = PodcastPreferences.getDefaultPlayMode(this);
        sourceMode = mode;
        if(!serviceBound && !serviceBinding) {
            // The binding flag is set before bindService so playTrack does not bind again while
            // this request is pending.
            serviceBinding = true;
            Intent intent = new Intent("com.mivorio.dev260045.app472730.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev260045.app472730.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is created and registered once per start, and its non-null field lets
        // onStop unregister it.
        if(audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app472730.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev260045.app472730.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev260045.app472730.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev260045.app472730.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev260045.app472730.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            Radio103559$AudioServiceReceiver receiver = new Radio103559$AudioServiceReceiver(this);
            audioServiceReceiver = receiver;
            if(audioServiceReceiver != null) {
                registerReceiver(receiver, filter);
            }
        }
        if(ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app472730.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev260045.app472730.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            Radio103559$SetRingtoneReceiver receiver = new Radio103559$SetRingtoneReceiver(this);
            ringtoneReceiver = receiver;
            if(ringtoneReceiver != null) {
                registerReceiver(receiver, filter);
            }
        }
        if(playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app472730.Radio103559.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev260045.app472730.Radio103559.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev260045.app472730.Radio103559.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev260045.app472730.Radio103559.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev260045.app472730.Radio103559.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            Radio103559$PlaylistManagerReceiver receiver = new Radio103559$PlaylistManagerReceiver(this);
            playlistReceiver = receiver;
            if(playlistReceiver != null) {
                registerReceiver(receiver, filter);
            }
        }
        updateNowPlaying();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Save the playlist unless the playlist manager is already saving or expanding it.
        if(playlistExpandable && !Radio103559_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if(metadataTask != null) {
            // A running metadata task is cancelled, allowing interruption.
            metadataTask.cancel(true);
            metadataTask = null;
        }

        /* release audio service */
        if(serviceBound || serviceBinding) {
            // Unbinding also covers a bind still pending, and clearing both flags lets the next
            // onStart bind again.
            unbindService(audioConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if(audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if(ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if(playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        if(timeCurrentView != null) {
            // Stops the once-a-second progress updates scheduled by updateNowPlaying.
            timeCurrentView.removeCallbacks(progressTicker);
        }
        // These views are dropped so setTrackTitle and the receivers find them again after the
        // next start.
        trackTitleView = null;
        seekBar = null;

        // Removes the refresh spinner and drops any pending progress request.
        hideRefreshProgress();

        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

    /**
     * statusText is updated even when no title view exists, so the text is still saved and
     * compared by the receivers.
     */
    final void setTrackTitle(String title) {
        statusText = title;
        if(trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if(trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Builds a playlist shell with the folder, the current shuffle mode, repeat OFF and this class
     * as owner, and publishes it as the manager's current playlist. It then asks the manager to
     * EXPAND it from the four resource arrays and save to the playlist file afterwards.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev260045.app472730.Radio103559.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), com.mivorio.dev260045.app472730.Radio103559_PlaylistManager.class);

        ShuffleMode mode = null;
        PlaylistExpander builder = new PlaylistExpander(this);
        String key = "Radio103559" + "/" + "radio_playlist_472730_260045_103559";
        String className = getClass().getName();
        mode = getShuffleMode();
        Playlist playlist = builder.setFolder(key)
                                   .setLoadMode(ExpandMode.AUTOMATIC)
                                   .setShuffleMode(mode)
                                   .setRepeatMode(RepeatMode.OFF)
                                   .setOwner(className)
                                   .build();
        // A null build leaves the existing playlist in place: a toast is shown and the list is
        // rebound to it.
        if(playlist != null) {
            Radio103559_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILES_RES_ID", R.array.Radio103559_track_files);
            intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio103559_track_titles);
            intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio103559_track_descriptions);
            intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio103559_track_types);
            intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", "Radio103559_playlist.json");
            intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // Progress stays visible until the playlist receiver sees PLAYLIST_EXPANDED or an
            // ERROR_EXPANDING status.
            showRefreshProgress();
        }
        else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            ListView list = getListView();
            setupList(list);
        }
    }

    /**
     * The mode comes from the activity playlist first, then the service's play order, then
     * SEQUENTIAL when neither exists.
     */
    final ShuffleMode getShuffleMode() {
        ShuffleMode mode = null;
        if(mode == null) {
            if(playlist != null) {
                mode = playlist.getShuffleMode();
            }
            else if(audioService != null) {
                mode = audioService.getPlayOrder();
            }
            else {
                mode = ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Stores the first visible row and its top pixel offset (0 when no row is laid out), which
     * setupList passes to setSelectionFromTop; for example, row 7 scrolled 12 pixels up is stored
     * as 7 and -12.
     */
    private void saveListPosition() {
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if(prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if(ed != null) {
                ed.putInt("listIndex", index);
                ed.putInt("listTop", top);
                if(playlist != null) {
                    // Playback state and current index are recorded only when there is a playlist.
                    ed.putString("playerState", playlist.getPlaybackState().name());
                    ed.putInt("currentTrack", playlist.getCurrentIndex());
                }
                // commit writes synchronously before it returns.
                ed.commit();
            }
        }
    }

    /**
     * Marks the details fetch as finished by clearing the pending task and item, then posts
     * TrackLoadRunnable with the item and details to the main thread.
     */
    void startTrackInfo(AudioItem item, StreamInfo details) {
        pendingTask = null;
        pendingItem = null;
        Handler localHandler = handler;
        if(localHandler != null) {
            localHandler.post(new TrackLoadRunnable(this, item, details));
        }
    }

    // Fills the track info fields from the item and, for live streams, the stream's status.
    void applyStreamInfo(AudioItem item, StreamInfo info) {
        // StreamInfo.empty() is compared by identity, so only that instance or null takes the
        // plain branch.
        if(info != null && info != StreamInfo.empty()) {
            String newline = System.getProperty("line.separator");
            if(info.getSongTitle().length() > 0) {
                // A blank line sets the song apart: title "Station" and song "News" give
                // "Station", two line separators, then "News".
                trackInfoTitle = item.getTitle() + newline + newline + info.getSongTitle();
            }
            else {
                trackInfoTitle = item.getTitle();
            }
            // A non-zero status reads as online, followed by the listener counts and the bitrate,
            // one per line.
            trackInfoShoutcast = new StringBuilder()
                    .append(info.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(info.getPeakListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_max_listeners, Integer.valueOf(info.getMaxListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(info.getBitrate())))
                    .toString();
        }
        else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are blanked, so those sections of dialog 2 are hidden.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Applies the mode to the activity playlist and to the service's playlist, which may be
     * different objects, and stores its name as PLAYLIST_MODE, so mode must be non-null. The
     * message is toasted only when non-empty, so menu callers pass null to stay silent.
     */
    private void setShuffleMode(ShuffleMode mode, String message) {
        if(playlist != null) {
            playlist.setShuffleMode(mode);
        }
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if(servicePlaylist != null) {
            servicePlaylist.setShuffleMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev260045.app472730.AudioActivity", MODE_PRIVATE);
        if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if(message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Sets repeat on the service itself and on the activity playlist, and stores it as
     * REPEAT_MODE, the value the repeat indicator reads back; a null message shows no toast.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if(audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if(playlist != null) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev260045.app472730.AudioActivity", MODE_PRIVATE);
        if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if(message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * A missing TelephonyManager counts as telephony; only PHONE_TYPE_NONE counts as none.
     */
    private boolean isTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Text source in order: the service's current track title (no_track counts as empty), plus the
     * URI when isShowUri() is set; then the playlist's current item; then the station name.
     */
    private Intent buildShareIntent() {
        Intent shareIntent;
        String title="";
        if(audioService != null && audioService.hasTrack()) {
            title = audioService.getNowPlayingText();
            // no_track is the placeholder title, so it is never shared as listening text.
            if(title == null || title.length() == 0 || title.equals(getString(R.string.no_track))) {
                title = "";
            }
            else {
                title = getString(R.string.listening_to, title);
            }
            AudioItem item = audioService.getCurrentItem();
            if(item != null && item.isShowUri()) {
                if(title.length() > 0) {
                    title += " ";
                }
                title += item.getUri();
            }
        }
        else if(playlist != null && playlist.getCurrentIndex() != -1) {
            title = formatTitle(playlist.getCurrentItem());
        }
        if(title.length() == 0) {
            title = getString(R.string.listening_to, ActivityUtils.getThemeName(this, themeId));
        }
        shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, title);
        return shareIntent;
    }

    /**
     * Replaces the refresh item with an indeterminate progress view; before the menu exists, the
     * request is held in progressPending for onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        MenuItem theMenuItem = refreshMenuItem;
        if(theMenuItem != null) {
            theMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        }
        else {
            progressPending = true;
        }
    }

    /**
     * Pending progress is cleared too, so a menu built later shows no spinner for finished work.
     */
    final void hideRefreshProgress() {
        MenuItem theMenuItem = refreshMenuItem;
        if(theMenuItem != null) {
            theMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Refreshes the title, elapsed time, ticker and buttons, but only when the service is playing
     * the activity's own playlist.
     */
    final void updateNowPlaying() {
        AudioService service = audioService;
        if(service != null) {
            if(isPlayingOwnPlaylist()) {
                if(service.hasTrack()) {
                    // The service's text is taken only while the title view has not been found, as
                    // after playTrack or onStop nulls it; setTrackTitle then finds the view.
                    if(trackTitleView == null) {
                        setTrackTitle(service.getNowPlayingText());
                    }
                    int position = service.getPosition();
                    // A position of -1 shows 0:00.
                    if(position != -1) {
                        setTimeText(TimeFormat.format(position));
                    }
                    else {
                        setTimeText("0:00");
                    }
                    if(service.isPlaying()) {
                        if(timeCurrentView != null) {
                            // Removing the ticker first keeps a single pending tick however often
                            // this runs; the tick is due one second later.
                            timeCurrentView.removeCallbacks(progressTicker);
                            timeCurrentView.postDelayed(progressTicker, 1000);
                        }
                    }
                }
                else {
                    setTimeText("0:00");
                }
                updatePlayButtons(service.isPlaying());
            }
        }
    }

    /**
     * Posted on timeCurrentView by updateNowPlaying and removed in onStop.
     */
    Runnable progressTicker = new ProgressUpdateRunnable2(this);

    /**
     * The view is looked up on first use, and the text is dropped if the layout has none.
     */
    void setTimeText(String text) {
        if(timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if(timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    void updatePlayButtons(boolean isPlaying) {
        // The pause button shows only when the service is playing this playlist; otherwise play
        // shows, so this method never makes both visible.
        isPlaying = isPlaying && isPlayingOwnPlaylist();
        ImageButton button;
        button = playButton != null ? playButton : (playButton = (ImageButton) findViewById(R.id.play));
        if(button != null) {
            button.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        }
        button = pauseButton != null ? pauseButton : (pauseButton = (ImageButton) findViewById(R.id.pause));
        if(button != null) {
            button.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * True only when the service is known, the activity has a playlist, and the two are the same
     * playlist by isSamePlaylist.
     */
    final boolean isPlayingOwnPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * A null or empty URI, or no bound cache service, counts as not cached; otherwise the cache
     * file's existence decides.
     */
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Null counts as not new; any other URL is new unless it equals lastBadHtml.
     */
    boolean isNewTrack(String url) {
        return url != null && !url.equals(lastBadHtml);
    }

    /**
     * Moves the playlist cursor to position. Then, if the adapter has an item there and the
     * service is known, it gives the service the playlist with autostart off and sends a play
     * intent for that index. The list adapter must already be set, since getItem is called on it
     * directly.
     */
    void playTrack(int position) {
        if(playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(position);
        if(item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.updatePlaylist();
            audioService.setAutoStart(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev260045.app472730.extra.TRACK_INDEX", position);
            startService(intent);

            // Clearing the title view makes updateNowPlaying take the new track's text from the
            // service.
            trackTitleView = null;

            // If the service is not bound yet and no bind is pending, it binds with the play
            // intent. The display is updated once the connection comes in.
            if(!serviceBound) {
                if(!serviceBinding) {
                    serviceBinding = true;
                    bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                }
            }
            else {
                updateNowPlaying();
            }
        }
    }

    // Hands the new playlist to the audio service, keeping its current track and state where possible.
    void syncServicePlaylist(Playlist newPlaylist) {
        // Nothing happens without a service or a new playlist.
        if(audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            // A service with no playlist simply gets the new one below, without copying any index
            // or state.
            if(servicePlaylist != null) {
                Playlist.reset();
                // When the service playlist matches the activity's current one, the new playlist
                // keeps its own index. Otherwise the service must be on the same playlist as
                // newPlaylist, or the service is left untouched.
                if(!servicePlaylist.matches(playlist)) {
                    if(!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int currIndex = servicePlaylist.getCurrentIndex();
                    // The service index is used only if it still points at the service's current
                    // item; otherwise that item is searched in newPlaylist, first as an item and
                    // then by URI. For example, if index 3 no longer holds the current item and
                    // that item sits at 5 in newPlaylist, 5 is chosen.
                    if(currIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(currIndex), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if(item != null) {
                            currIndex = newPlaylist.indexOf(item);
                            if(currIndex == -1) {
                                currIndex = newPlaylist.indexOf(item.getUri());
                            }
                        }
                        else {
                            currIndex = -1;
                        }
                    }
                    // An index of -1 or one out of range leaves newPlaylist's own current index
                    // unchanged.
                    if(newPlaylist.isValidIndex(currIndex)) {
                        newPlaylist.setCurrentIndex(currIndex);
                    }
                }
                // The new playlist takes the service's playback state before it is handed over.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.updatePlaylist();
        }
    }

    /**
     * Maps the three RingtoneManager types to display names; any other type throws
     * IllegalArgumentException.
     */
    private String ringtoneTypeName(int type) {
        String name;
        switch(type) {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }

    /**
     * Blinks while paused; the audio and playlist receivers start and stop it.
     */
    ProgressIndicator progressIndicator = new ProgressIndicator(new BlinkRunnable3(this));

    /**
     * Shared by all instances; onCreate uses it to decide whether the action bar shows home as up.
     */
    private static HomeAsUpResolver viewHelper = new HomeAsUpResolver();

    /**
     * Publishes playlist as the manager's current playlist, then asks the manager to SAVE it under
     * the file name that loadPlaylist and expandPlaylist also use.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev260045.app472730.Radio103559.PlaylistManager.action.SAVE", null, this, com.mivorio.dev260045.app472730.Radio103559_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", "Radio103559_playlist.json");
        Radio103559_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }
}
