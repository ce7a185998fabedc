/*
 * Runs a radio playlist screen: a list of stations plus play, pause, stop, skip, shuffle and
 * repeat controls that drive a bound audio service. The playlist is either built directly from
 * resource arrays or, when those resources can be expanded, loaded and expanded by a playlist
 * manager service that answers with broadcasts. A playlist that arrives is passed to the audio
 * service when it is bound, so both agree on the current track. onStart binds the service and
 * registers the receivers, and onStop unbinds and unregisters them. Row context menus fetch track
 * info off the main thread into a dialog and offer sharing, caching and sound settings.
 */
package com.mivorio.dev260045.app472730;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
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

public class Radio103599 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Joined to most action and extra names so intents exchanged with the audio, playlist manager,
     * ringtone and cache services share one namespace. The receivers match incoming actions
     * against the same joined strings, so changing it changes both what this class sends and what
     * it accepts.
     */
    private static final String BROADCAST_PREFIX = "com.mivorio.dev260045.app472730.";

    /**
     * Dialog ids for showDialog and removeDialog. onCreateDialog builds each dialog, and
     * onPrepareDialog refreshes the two track-info dialogs each time they are shown, which is
     * where the info lookup actually starts.
     */
    private static final int DIALOG_PROGRESS_ID = 0;
    private static final int DIALOG_TRACK_INFO_ID = 2;
    private static final int DIALOG_LOADING_TRACK_INFO_ID = 3;

    /**
     * Keys for the instance-state Bundle. onSaveInstanceState writes them and onCreate reads them
     * back, so the track info dialog, its fields, the status line and the refresh-action flags
     * survive recreation such as a rotation.
     */
    private static final String KEY_GETTING_INFO_TRACK_ITEM = "GettingTrackInfo";
    private static final String KEY_LAST_BAD7_HTML = "LastBad7Html";
    private static final String KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String KEY_INFO_TITLE = "TrackInfoTitle";
    private static final String KEY_INFO_ALBUM = "TrackInfoAlbum";
    private static final String KEY_INFO_ARTIST = "TrackInfoArtist";
    private static final String KEY_INFO_YEAR = "TrackInfoYear";
    private static final String KEY_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String KEY_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String KEY_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String KEY_START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
    private static final String KEY_NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String KEY_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    private static final String KEY_STATUS_TEXT = "StatusText";

    /**
     * KEY_LIST_STATE goes into the Bundle. The other four go into this activity's private
     * preferences through savePlaybackState, and updateListView reads the index and top back to
     * restore the scroll position.
     */
    private static final String KEY_LIST_STATE = "listState";
    private static final String KEY_LIST_INDEX = "listIndex";
    private static final String KEY_LIST_TOP = "listTop";
    private static final String KEY_CURRENT_TRACK = "currentTrack";
    private static final String KEY_PLAYER_STATE = "playerState";

    /**
     * Shared by all instances of this screen; onCreate asks it whether the action bar should show
     * home-as-up for the "list" screen.
     */
    private static HomeAsUpResolver homeAsUpResolver = new HomeAsUpResolver();
    private static boolean enabled = true;

    /**
     * Set by audioConnection when the service connects and cleared when it disconnects or the
     * activity is destroyed. It stays null until binding completes, so the methods here check it
     * before use.
     */
    AudioService audioService;
    /**
     * Playlist shown in the list; built directly in onCreate or replaced when the playlist manager
     * broadcasts a loaded or expanded playlist.
     */
    Playlist playlist;
    CacheStore cacheStore;
    /**
     * Set and cleared by secondaryConnection. Cache actions call the service directly while it is
     * bound and fall back to starting it with an intent otherwise.
     */
    AudioCacheService audioCacheService;
    boolean audioCacheServiceBound;

    SeekBar seekBar;
    TextView currentTimeView;

    private TextView trackTitleView;
    private ImageView backgroundView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    String statusText;

    boolean pendingFlag = false;

    /**
     * True while the track info dialog is meant to be visible. The dialog's OK button and cancel
     * clear it, and it is saved so a recreated activity can show the dialog again with the same
     * fields.
     */
    boolean showingTrackInfo;
    /**
     * Texts for the track info dialog. setTrackInfo fills them, onPrepareDialog shows each
     * non-empty one, and onSaveInstanceState and onCreate carry them across recreation.
     */
    String trackTitle;
    String trackAlbum;
    String trackArtist;
    String trackYear;
    String trackShoutcast;
    String trackDescription;
    /**
     * Scroll position of the info dialog, captured in onSaveInstanceState and applied once by
     * onPrepareDialog, which then resets it to 0.
     */
    int trackInfoScrollY;
    private View trackInfoView;

    /**
     * serviceBinding is true from bindService until onServiceConnected, after which serviceBound
     * takes over. Together they keep onStart and playTrack from binding twice, and onStop unbinds
     * when either is set.
     */
    private boolean serviceBinding = false;
    boolean serviceBound = false;
    private AudioServiceReceiver audioServiceReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * -1 means not yet resolved; onCreate looks the theme up and the value is reused for the
     * action bar and for the share fallback text.
     */
    int themeId = -1;
    private int rotation = -1;

    /**
     * Item whose track info is being fetched. It is set before the loading dialog is shown, read
     * by onPrepareDialog to start the lookup, cleared when a result is posted or the dialog is
     * cancelled, and saved so a pending lookup can start again after recreation.
     */
    AudioItem pendingTrackItem;
    /**
     * Running info lookup, kept so cancelling the loading dialog or destroying the activity can
     * stop it.
     */
    AsyncTask trackInfoTask;
    /**
     * Uri of the last live stream whose lookup returned null or empty info. A new request for that
     * same uri skips the network lookup and shows empty info straight away. Saved in the Bundle.
     */
    volatile String lastBad7Html;

    /**
     * List state captured in onSaveInstanceState, picked up in onRestoreInstanceState, and applied
     * once in onResume before being cleared.
     */
    private Parcelable listState;

    /**
     * Added to a list row position to get a playlist index in onListItemClick and both context
     * menu methods; with its default of 0, row position and playlist index are the same.
     */
    private int indexOffset;
    private SetRingtoneReceiver setRingtoneReceiver;

    /**
     * Gates for the context menu entries. onCreateContextMenu adds an entry only when its flag is
     * set, and onContextItemSelected checks the flag again before acting.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    /**
     * When true the options menu gets a share action provider; otherwise the share item is removed
     * from the menu and sharing goes through the row context menu.
     */
    private boolean shareInMenu = false;

    // True when the playlist resources can be expanded by the playlist manager.
    private boolean playlistExpandable;

    /**
     * When set, the first point at which both a playlist and a bound service exist starts track 0
     * and clears the flag. onServiceConnected and updateListView both check it; updateListView
     * starts playback only when the service is idle or paused on another playlist.
     */
    boolean refreshPending;
    private boolean retainingInstance;

    /**
     * Replaced in onStart with the default play mode from the podcast preferences.
     */
    private PlaybackMode playbackMode = PlaybackMode.STREAM;
    /**
     * Single toast reused by showToast, so a quick series of mode changes replaces the text
     * instead of queueing several toasts.
     */
    private Toast toast = null;
    /**
     * refreshMenuItem is non-null only while the options menu holds a refresh item.
     * startProgressWhenReady records a refresh-progress request made before that item existed, and
     * needRefreshAction decides in onCreateOptionsMenu whether the item is kept at all.
     */
    private MenuItem refreshMenuItem;
    private boolean startProgressWhenReady;
    private boolean needRefreshAction;
    /**
     * Cancelled and cleared in onStop.
     */
    private CacheSyncTask103599 cacheSyncTask;
    /**
     * On connect, takes the service from the binder, shows the play button, starts track 0 if a
     * refresh was waiting for the service, then syncs the UI with real playback. The finally
     * blocks update the binding flags even if a UI step throws, so onStop still knows to unbind.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder binder) {
            try {
                audioService = (AudioService) ((ServiceBinder) binder).getService();
                updatePlayPauseButtons(false);
                if (Radio103599.this.refreshPending && Radio103599.this.playlist != null) {
                    playTrack(0);
                    Radio103599.this.refreshPending = false;
                }
                // Runs after any playTrack above so the title, time and buttons reflect the track
                // just started; it does nothing unless the service now holds this screen's
                // playlist.
                Radio103599.this.refreshPlaybackUi();
            } finally {
                serviceBinding = false;
                serviceBound = true;
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            try {
                // Clearing the reference first makes the null checks elsewhere treat the service
                // as gone; the buttons fall back to the play state.
                audioService = null;
                updatePlayPauseButtons(false);
            } finally {
                serviceBound = false;
            }
        }
    };
    /**
     * Connection to the cache service; each connect switches the service to this screen's own
     * cache file name.
     */
    private ServiceConnection secondaryConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder binder) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
            audioCacheServiceBound = true;
            audioCacheService.switchCache("Radio103599_cache.dat");
        }

        public void onServiceDisconnected(ComponentName className) {
            audioCacheService = null;
            audioCacheServiceBound = false;
        }
    };

    // Blinks the current time while playback is paused.
    ProgressIndicator progressIndicator = new ProgressIndicator(new ProgressIndicator.Listener() {
        // Receives the blink phase: true hides the time view and false shows it, so repeated
        // toggles make the paused time blink.
        public void onAnimatingChange(boolean value) {
            if (Radio103599.this.currentTimeView != null)
                Radio103599.this.currentTimeView.setVisibility(value ? View.INVISIBLE : View.VISIBLE);
        }
    });
    /**
     * Polls the service once a second while it plays. A position of -1 leaves the display alone;
     * otherwise the seek bar and time text follow it. It reposts itself through handler only while
     * playing and while the time view exists, so the chain ends by itself when playback stops;
     * refreshPlaybackUi and onStop also remove pending posts.
     */
    Runnable positionUpdater = new Runnable() {
        public void run() {
            if (audioService != null) {
                int currentPosition = audioService.getPosition();
                if (currentPosition != -1) {
                    if (seekBar != null)
                        seekBar.setProgress(currentPosition);
                    setCurrentTime(TimeFormat.format(currentPosition));
                }

                if (audioService.isPlaying() &&
                        currentTimeView != null)
                    handler.postDelayed(this, 1000);
            }
        }
    };
    /**
     * Main-thread handler for the position updater and for posting track info results back to the
     * UI.
     */
    private final Handler handler = new Handler();

    /**
     * Turns audio service broadcasts into UI updates. Each action is ignored unless the service's
     * playlist is this screen's playlist, so broadcasts about another playlist leave these
     * controls alone.
     */
    public static class AudioServiceReceiver extends BroadcastReceiver {
        final Radio103599 radio;

        public AudioServiceReceiver(Radio103599 radio) {
            this.radio = radio;
        }

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (radio.isServicePlayingPlaylist()) {
                if ((BROADCAST_PREFIX + "broadcast.STATE_CHANGED").equals(action)) {
                    String value = intent.getStringExtra(BROADCAST_PREFIX + "extra.STATE");
                    intent.getIntExtra(BROADCAST_PREFIX + "extra.PLAYER_TYPE", 0);
                    // The STATE extra must name a PlaybackState constant; Enum.valueOf throws for
                    // any other string, including a missing extra.
                    switch (PlaybackState.valueOf(value)) {
                        // A new track is starting: show its now-playing text, switch to the pause
                        // button, stop any blinking and rewind the seek bar and time to zero.
                        case Preparing:
                            if (radio.audioService != null)
                                radio.setTrackTitle(radio.audioService.getNowPlayingText());
                            radio.updatePlayPauseButtons(true);
                            radio.stopProgressIndicator();
                            if (radio.seekBar != null)
                                radio.seekBar.setProgress(0);
                            radio.setCurrentTime("0:00");
                            break;

                        case Stopped:
                            radio.resetSeekBar();
                            radio.updatePlayPauseButtons(false);
                            radio.stopProgressIndicator();
                            // Clears the title on stop unless it is the no_track message, so "no
                            // track" stays visible while a real title is removed.
                            if (radio.statusText != null &&
                                    !radio.statusText.equals(radio.getString(R.string.no_track)))
                                radio.setTrackTitle("");
                            break;

                        case Playing:
                            // Repaints title and time and restarts the one-second position
                            // updater, then forces the pause button.
                            radio.refreshPlaybackUi();
                            radio.updatePlayPauseButtons(true);
                            radio.stopProgressIndicator();
                            break;

                        case Paused:
                            radio.updatePlayPauseButtons(false);
                            // Starts blinking the time to mark the pause.
                            radio.startProgressIndicator();
                            break;

                        default:
                            break;
                    }
                    // Rows are redrawn after each state change so the adapter shows the new
                    // playback state.
                    BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else if ((BROADCAST_PREFIX + "broadcast.POSITION_CHANGED").equals(action)) {
                    // The SEEK_POSITION extra defaults to 0 when absent; without a seek bar only
                    // the time text follows it.
                    if (radio.seekBar != null) {
                        int seekPosition = intent.getIntExtra(BROADCAST_PREFIX + "extra.SEEK_POSITION", 0);
                        radio.seekBar.setProgress(seekPosition);
                        radio.setCurrentTime(TimeFormat.format(seekPosition));
                    } else {
                        int seekPosition = intent.getIntExtra(BROADCAST_PREFIX + "extra.SEEK_POSITION", 0);
                        radio.setCurrentTime(TimeFormat.format(seekPosition));
                    }
                } else if ((BROADCAST_PREFIX + "broadcast.NOW_PLAYING_TEXT_CHANGED").equals(action)) {
                    String text = intent.getStringExtra(BROADCAST_PREFIX + "extra.NOW_PLAYING_TEXT");
                    // Empty or missing text becomes the no_track message. Otherwise, while the
                    // service is stopped and the current title is not no_track, the text is
                    // blanked: with status "Song A" and new text "Song B" after a stop, the title
                    // becomes "".
                    if (text == null || text.length() == 0)
                        text = radio.getString(R.string.no_track);
                    else if (radio.audioService != null &&
                            radio.audioService.getState() == PlaybackState.Stopped &&
                            radio.statusText != null &&
                            !radio.statusText.equals(radio.getString(R.string.no_track)))
                        text = "";
                    radio.setTrackTitle(text);
                } else if ((BROADCAST_PREFIX + "broadcast.ERROR").equals(action)) {
                    String errorMessage = intent.getStringExtra(BROADCAST_PREFIX + "extra.ERROR_MESSAGE");
                    // A missing error message leaves the current title in place.
                    if (errorMessage != null)
                        radio.setTrackTitle(errorMessage);
                }
            }
        }
    }

    /**
     * Reacts to the playlist manager: a loaded or expanded playlist replaces this screen's list
     * and is passed to the audio service, a failed load falls back to expanding from resources,
     * and an expanding error ends the refresh spinner.
     */
    public static class PlaylistManagerReceiver extends BroadcastReceiver {
        final Radio103599 radio;

        public PlaylistManagerReceiver(Radio103599 radio) {
            this.radio = radio;
        }

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ((BROADCAST_PREFIX + "Radio103599.PlaylistManager.broadcast.PLAYLIST_LOADED").equals(action)) {
                // Reattach the new playlist if the service was playing the old one (or none)
                boolean reattach = this.radio.audioService != null &&
                        (this.radio.audioService.getPlaylist() == null ||
                                this.radio.audioService.getPlaylist().isSamePlaylist(this.radio.playlist));

                // Repeat is forced OFF for the new playlist. The shuffle mode is read while
                // radio.playlist is still the old one, so the current shuffle choice carries over.
                RepeatMode repeatMode = RepeatMode.OFF;
                ShuffleMode shuffleMode = this.radio.getShuffleMode();
                Playlist newPlaylistObject = Radio103599_PlaylistManager.getCurrentPlaylist();
                // A missing current playlist leaves the screen as it was.
                if (newPlaylistObject != null) {
                    this.radio.playlist = newPlaylistObject;
                    this.radio.playlist.setRepeatMode(repeatMode);
                    this.radio.playlist.setShuffleMode(shuffleMode);
                    // Carries the service's current track into the new playlist before the list is
                    // redrawn; the loaded playlist is then saved back through the manager.
                    this.radio.syncServicePlaylist(this.radio.playlist);
                    this.radio.updateListView(this.radio.getListView());
                    this.radio.savePlaylist();
                    // Reattaching hands the new object to the service and asks it to pick up the
                    // change; syncServicePlaylist may already have done so when the service was
                    // bound.
                    if (reattach) {
                        this.radio.audioService.setPlaylist(this.radio.playlist);
                        this.radio.audioService.updatePlaylist();
                    }
                    this.radio.refreshPlaybackUi();
                    // After a reload the paused state is signalled again by blinking, since
                    // AudioServiceReceiver's Paused branch only runs on a state change.
                    if (this.radio.audioService != null && this.radio.isServicePlayingPlaylist() &&
                            this.radio.audioService.getState() == PlaybackState.Paused)
                        this.radio.startProgressIndicator();
                }
            } else if ((BROADCAST_PREFIX + "Radio103599.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED").equals(action)) {
                // No stored playlist could be loaded, so one is built from resources and expanded
                // instead; expandPlaylist also starts the refresh spinner.
                this.radio.expandPlaylist();
            } else if ((BROADCAST_PREFIX + "Radio103599.PlaylistManager.broadcast.PLAYLIST_EXPANDED").equals(action)) {
                // Reattach the new playlist if the service was playing the old one (or none)
                boolean reattach = this.radio.audioService != null &&
                        (this.radio.audioService.getPlaylist() == null ||
                                this.radio.audioService.getPlaylist().isSamePlaylist(this.radio.playlist));

                RepeatMode repeatMode = RepeatMode.OFF;
                ShuffleMode shuffleMode = this.radio.getShuffleMode();
                Playlist newPlaylistObject = Radio103599_PlaylistManager.getCurrentPlaylist();
                if (newPlaylistObject != null) {
                    this.radio.playlist = newPlaylistObject;
                    this.radio.playlist.setRepeatMode(repeatMode);
                    this.radio.playlist.setShuffleMode(shuffleMode);
                    this.radio.syncServicePlaylist(this.radio.playlist);
                    this.radio.updateListView(this.radio.getListView());
                    if (reattach) {
                        this.radio.audioService.setPlaylist(this.radio.playlist);
                        this.radio.audioService.updatePlaylist();
                    }
                }
                // Hides the spinner even when no playlist came back, ending the progress that
                // expandPlaylist started.
                this.radio.hideRefreshProgress();
            } else if ((BROADCAST_PREFIX + "Radio103599.PlaylistManager.broadcast.PLAYLIST_SAVED").equals(action)) {
            } else if ((BROADCAST_PREFIX + "Radio103599.PlaylistManager.broadcast.ERROR").equals(action)) {
                // The STATUS extra must name a PlaylistStatus constant or valueOf throws; only
                // ERROR_EXPANDING has an effect here.
                String value = intent.getStringExtra(BROADCAST_PREFIX + "PlaylistManager.extra.STATUS");
                if (value != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(value);
                    switch (status) {
                        case ERROR_EXPANDING:
                            this.radio.hideRefreshProgress();
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }

    public static class AudioCacheServiceReceiver extends BroadcastReceiver {
        Radio103599 radio;

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    public static class SetRingtoneReceiver extends BroadcastReceiver {
        final Radio103599 radio;

        public SetRingtoneReceiver(Radio103599 radio) {
            this.radio = radio;
        }

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ((BROADCAST_PREFIX + "SetRingtoneService.RINGTONE_SET").equals(action)) {
            } else if ((BROADCAST_PREFIX + "SetRingtoneService.ERROR").equals(action)) {
            }
        }
    }

    /**
     * Builds the share text for one item. A titled item with an album and genre but no artist
     * gives "Song (Album, Genre)". With only an artist it gives "Song (Artist)". A space and the
     * URI follow when the item shares its URI. An untitled item gives just its URI, or empty text,
     * with no extras. A non-empty result is wrapped in the listening_to string.
     */
    private String getListeningText(AudioItem selectedItem) {
        String text = "";

        if (selectedItem != null) {
            text = selectedItem.getTitle();
            if (text == null || text.length() <= 0) {
                text = selectedItem.getUri();
                if (text == null || text.length() <= 0)
                    text = "";
            } else {
                String album = selectedItem.getAlbum();
                boolean hasAlbum = album != null && album.length() > 0;
                String artist = selectedItem.getArtist();
                boolean hasArtist = artist != null && artist.length() > 0;
                // The third part inside the parentheses is the item's getYear value.
                String genre = selectedItem.getYear();
                boolean hasGenre = genre != null && genre.length() > 0;

                if (hasAlbum || hasArtist || hasGenre) {
                    text += " (";

                    if (hasAlbum) {
                        text += album;

                        if (hasArtist)
                            text += ", " + artist;

                        if (hasGenre)
                            text += ", " + genre;
                    } else if (hasArtist) {
                        text += artist;

                        if (hasGenre)
                            text += ", " + genre;
                    } else if (hasGenre)
                        text += genre;

                    text += ")";
                }

                if (selectedItem.isShowUri()) {
                    if (text.length() > 0)
                        text += " ";
                    text += selectedItem.getUri();
                }
            }
        }

        // Example: title "Song", artist "Artist", year "1999", no album and no shown URI builds
        // "Song (Artist, 1999)", which becomes the argument of the listening_to string. An item
        // with neither title nor URI returns "" so callers pick their own fallback.
        return text.length() > 0 ? getString(R.string.listening_to, text) : "";
    }

    private void setAsSound(int index, int settingType) {
        // Checks run in order: external storage mounted, a playlist, a valid index, not a live
        // stream, and for ringtones a phone radio. Each failure shows its own toast; a track
        // passing all of them goes to SetRingtoneService with its folder and type. settingType
        // must be one of the three RingtoneManager types, since the live-stream and storage toasts
        // call getSoundTypeName, which throws for other values.
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(index))
                    item = playlist.getItem(index);

                if (item != null) {
                    if (item.getSource().isLive()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(settingType)), Toast.LENGTH_LONG).show();
                    } else if (!isTelephonyAvailable() && settingType == RingtoneManager.TYPE_RINGTONE)
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra(BROADCAST_PREFIX + "SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra(BROADCAST_PREFIX + "SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra(BROADCAST_PREFIX + "SetRingtoneService.RINGTONE_TYPE", settingType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(settingType)), Toast.LENGTH_LONG).show();
        }
    }

    private void loadPlaylist(long maxAgeMillis) {
        // Asks the manager to load the saved JSON playlist; maxAgeMillis goes along unchanged, and
        // the answer comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED to
        // playlistManagerReceiver.
        Intent intent = new Intent(BROADCAST_PREFIX + "Radio103599.PlaylistManager.action.LOAD", null, this, Radio103599_PlaylistManager.class);
        intent.putExtra(BROADCAST_PREFIX + "PlaylistManager.extra.FILENAME", "Radio103599_playlist.json");
        intent.putExtra(BROADCAST_PREFIX + "PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    private void updateListView(ListView list) {
        // Creates the adapter on the first call and afterwards only swaps its playlist, so the
        // list keeps one adapter. The index and top offset saved by savePlaybackState are then
        // applied; with none saved it scrolls to row 0 at offset 0.
        if (list != null) {
            if (this.getListAdapter() == null)
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio103599));
            else {
                // The cast relies on the adapter set above being a PlaylistAdapter.
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(playlist);
            }
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                int index = preferences.getInt(KEY_LIST_INDEX, 0);
                int top = preferences.getInt(KEY_LIST_TOP, 0);
                getListView().setSelectionFromTop(index, top);
            }
            // A pending refresh plays track 0 only if the service is idle or paused on another
            // playlist, so a track already playing from this list is not restarted. The flag is
            // cleared once both playlist and service exist, whether or not playback started;
            // otherwise it waits for onServiceConnected.
            if (this.refreshPending) {
                if (playlist != null &&
                        audioService != null) {
                    boolean playingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

                    if (audioService.isIdle() ||
                            (audioService.isPaused() && !playingPlaylist))
                        playTrack(0);
                    refreshPending = false;
                }
            }
        }
    }

    private void postTrackInfo(final AudioItem item, final StreamInfo info) {
        // The task and pending item are cleared at once, so a later onSaveInstanceState does not
        // record the finished lookup as pending. The dialog work is posted to the main thread
        // because this is called from task listener callbacks.
        trackInfoTask = null;
        pendingTrackItem = null;
        if (handler != null)
            handler.post(new Runnable() {
                public void run() {
                    // Fills the fields and marks the dialog as showing before swapping the loading
                    // dialog for the info dialog, because onPrepareDialog only fills the info view
                    // while showingTrackInfo is true.
                    setTrackInfo(item, info);
                    showingTrackInfo = true;
                    removeDialog(DIALOG_LOADING_TRACK_INFO_ID);
                    showDialog(DIALOG_TRACK_INFO_ID);
                }
            });
    }

    private void setTrackInfo(AudioItem item, StreamInfo info) {
        // Non-empty stream info adds a status block; otherwise the title is the item's alone and
        // the status text is empty so onPrepareDialog hides it. Artist, album and year are reset
        // to "" on both paths, so those rows stay hidden after a lookup.
        if (info != null && info != StreamInfo.empty()) {
            String separator = System.getProperty("line.separator");
            // A song title goes under the item title after a blank line: item "Station" with song
            // "Tune" gives "Station", two line separators, then "Tune".
            if (info.getSongTitle().length() > 0)
                trackTitle = item.getTitle() + separator + separator + info.getSongTitle();
            else
                trackTitle = item.getTitle();
            // One line each for online or offline (any non-zero status counts as online), current
            // and unique listeners, peak, maximum and bitrate, joined with the platform line
            // separator.
            trackShoutcast = new StringBuilder()
                    .append(info.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(separator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())))
                    .append(separator)
                    .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(info.getPeakListeners())))
                    .append(separator)
                    .append(getString(R.string.metadata_max_listeners, Integer.valueOf(info.getMaxListeners())))
                    .append(separator)
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(info.getBitrate())))
                    .toString();
        } else {
            trackTitle = item.getTitle();
            trackShoutcast = "";
        }
        trackArtist = "";
        trackAlbum = "";
        trackYear = "";
        trackDescription = item.getDescription();
    }

    private void setShuffleMode(ShuffleMode shuffleMode, String message) {
        // Applies the mode to this screen's playlist and to the service's playlist, which may be
        // the same object, then stores its name under PLAYLIST_MODE in the shared AudioActivity
        // preferences; commit writes synchronously. A null or empty message, as the options menu
        // passes, changes the mode without a toast.
        if (playlist != null)
            playlist.setShuffleMode(shuffleMode);
        Playlist audioServicePlaylist = null;
        if (audioService != null)
            audioServicePlaylist = audioService.getPlaylist();
        if (audioServicePlaylist != null)
            audioServicePlaylist.setShuffleMode(shuffleMode);
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev260045.app472730.AudioActivity", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0)
            showToast(message);
    }

    private void setRepeatMode(RepeatMode repeatMode, String message) {
        // Unlike shuffle, repeat is set on the service itself as well as on this playlist. The
        // stored REPEAT_MODE name is what the repeat toggle in onClick reads to pick the next
        // mode, so it has to match the mode set here.
        if (audioService != null)
            audioService.setRepeatMode(repeatMode);
        if (playlist != null)
            playlist.setRepeatMode(repeatMode);
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev260045.app472730.AudioActivity", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0)
            showToast(message);
    }

    private void updatePlayPauseButtons(boolean playing) {
        // The pause button is shown only when the caller says playing and the service holds this
        // playlist; otherwise the play button shows. When both views exist, exactly one of them is
        // visible after the call. Views are looked up on first use and cached.
        playing = playing && isServicePlayingPlaylist();

        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
            if (playing)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);

        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
            if (playing)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
    }

    boolean isCached(String uri) {
        // True only when the cache service is bound, the uri is non-empty and a file exists at the
        // path the service maps it to; an unbound service reports the uri as not cached.
        return audioCacheService != null && uri != null && uri.length() > 0 &&
                new File(audioCacheService.getFilePath(uri)).exists();
    }

    private boolean isDifferentFromLastBad7Html(String uri) {
        // A null uri returns false, so a live item without a uri goes straight to empty info like
        // a repeated stream.
        boolean value = uri != null && !uri.equals(lastBad7Html);
        return value;
    }

    private void playTrack(int index) {
        // Marks the index current, hands the playlist to the service with auto-start off, then
        // sends the play intent carrying the index. The list adapter must be set and the index in
        // range, since the item is read from the adapter; a null item or unbound service leaves
        // only the index change.
        if (playlist != null)
            playlist.setCurrentIndex(index);
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null &&
                audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.updatePlaylist();
            audioService.setAutoStart(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra(BROADCAST_PREFIX + "extra.TRACK_INDEX", index);
            startService(intent);

            // Dropping the cached title view makes refreshPlaybackUi read the now-playing text
            // again, since it only sets the title while that view is unset.
            trackTitleView = null;

            // When not yet bound, the play intent is also used to bind unless a bind is already
            // pending, and the UI refresh then comes from onServiceConnected.
            if (!serviceBound) {
                if (!serviceBinding) {
                    serviceBinding = true;
                    bindService(intent, audioConnection, BIND_AUTO_CREATE);
                }
            } else
                refreshPlaybackUi();
        }
    }

    // Keeps the service's playlist and the newly loaded one on the same current track.
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Does nothing without a bound service or a new playlist. When the service's playlist does
        // not match this screen's playlist field, the current track is carried over only if it is
        // the same playlist as the new one by isSamePlaylist; otherwise it returns early and the
        // service keeps its own playlist.
        if (audioService != null && newPlaylist != null) {
            Playlist audioPlaylist = audioService.getPlaylist();
            if (audioPlaylist != null) {
                Playlist.reset();
                if (!audioPlaylist.matches((Object) playlist)) {
                    if (!audioPlaylist.isSamePlaylist(newPlaylist))
                        return;
                    // The service's index is used only if it points at the item the service
                    // reports as current. Otherwise that item is looked up in the new playlist,
                    // first as an item and then by uri: a current item at index 3 whose uri now
                    // sits at index 5 makes 5 current. No match leaves the new playlist's index
                    // unchanged.
                    int currentTrack = audioPlaylist.getCurrentIndex();
                    if (currentTrack == -1 ||
                            !AudioItem.isSame(audioPlaylist.getItem(currentTrack), audioService.getCurrentItem())) {
                        AudioItem currentTrackItem = audioService.getCurrentItem();
                        if (currentTrackItem != null) {
                            currentTrack = newPlaylist.indexOf(currentTrackItem);
                            if (currentTrack == -1)
                                currentTrack = newPlaylist.indexOf(currentTrackItem.getUri());
                        } else {
                            currentTrack = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(currentTrack))
                        newPlaylist.setCurrentIndex(currentTrack);
                }
                // The playback state is copied whenever the service had a playlist; the new
                // playlist then replaces it in the service, also when the service had none.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.updatePlaylist();
        }
    }

    private void showToast(String message) {
        // One Toast is created lazily and its text replaced, so messages do not stack; empty text
        // shows nothing.
        if (message != null && message.length() > 0) {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    private String getSoundTypeName(int settingType) {
        // Maps the three RingtoneManager types to display names; any other value throws
        // IllegalArgumentException.
        String result;
        switch (settingType) {
            case RingtoneManager.TYPE_RINGTONE:
                result = getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                result = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM:
                result = getString(R.string.alarm_sound);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + settingType);
        }
        return result;
    }

    private void setCurrentTime(String text) {
        // The time view is found on first use and cached for later calls.
        if (currentTimeView == null)
            currentTimeView = (TextView) findViewById(R.id.time_current);

        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    final void setTrackTitle(String text) {
        // statusText is stored even when the view is missing, so onSaveInstanceState keeps the
        // last title and the receivers can compare against it.
        statusText = text;

        if (trackTitleView == null)
            trackTitleView = (TextView) findViewById(R.id.track_title);

        if (trackTitleView != null)
            trackTitleView.setText(text);
    }

    final void expandPlaylist() {
        // Builds a playlist from the folder, makes it the manager's current playlist, then asks
        // the manager to expand it from the four resource arrays and save the result to the JSON
        // file. The spinner stays until a PLAYLIST_EXPANDED or ERROR_EXPANDING broadcast hides it.
        // If nothing can be built, a toast appears and the list is redrawn with the existing
        // playlist.
        Intent intent = new Intent(BROADCAST_PREFIX + "Radio103599.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio103599_PlaylistManager.class);

        PlaylistExpander expander = new PlaylistExpander(this);
        Playlist plxSourcePlaylist = expander.setFolder("Radio103599/radio_playlist_472730_260045_103599").setLoadMode(ExpandMode.AUTOMATIC).setShuffleMode(this.getShuffleMode()).setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
        if (plxSourcePlaylist != null) {
            Radio103599_PlaylistManager.setCurrentPlaylist(plxSourcePlaylist);
            intent.putExtra(BROADCAST_PREFIX + "PlaylistManager.extra.FILES_RES_ID", com.mivorio.dev260045.app472730.R.array.Radio103599_track_files);
            intent.putExtra(BROADCAST_PREFIX + "PlaylistManager.extra.TITLES_RES_ID", com.mivorio.dev260045.app472730.R.array.Radio103599_track_titles);
            intent.putExtra(BROADCAST_PREFIX + "PlaylistManager.extra.DESCRIPTIONS_RES_ID", com.mivorio.dev260045.app472730.R.array.Radio103599_track_descriptions);
            intent.putExtra(BROADCAST_PREFIX + "PlaylistManager.extra.TRACK_TYPES_RES_ID", com.mivorio.dev260045.app472730.R.array.Radio103599_track_types);
            intent.putExtra(BROADCAST_PREFIX + "PlaylistManager.extra.FILENAME", "Radio103599_playlist.json");
            intent.putExtra(BROADCAST_PREFIX + "PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            this.showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListView(getListView());
        }
    }

    final ShuffleMode getShuffleMode() {
        // Precedence: this screen's playlist, then the service's play order, then SEQUENTIAL when
        // neither exists.
        ShuffleMode shuffleMode = null;
        if (shuffleMode == null) {
            if (playlist != null)
                shuffleMode = playlist.getShuffleMode();
            else if (audioService != null)
                shuffleMode = audioService.getPlayOrder();
            else
                shuffleMode = ShuffleMode.SEQUENTIAL;
        }
        return shuffleMode;
    }

    private void savePlaybackState() {
        // Records the first visible row and its pixel offset from the top (0 when the list has no
        // children) so updateListView can put the list back where it was, plus the playback state
        // and current index when a playlist exists.
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();

        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt(KEY_LIST_INDEX, index);
                editor.putInt(KEY_LIST_TOP, top);
                if (playlist != null) {
                    editor.putString(KEY_PLAYER_STATE, playlist.getPlaybackState().name());
                    editor.putInt(KEY_CURRENT_TRACK, playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    final boolean isServicePlayingPlaylist() {
        // Gate for the receivers and controls: true only when the service is bound, a playlist
        // exists and the service's playlist is the same playlist.
        boolean result = audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
        return result;
    }

    private void stopProgressIndicator() {
        // Acts only when the time view exists; it stops blinking and forces the time visible in
        // case blinking stopped while the view was hidden.
        if (progressIndicator != null && currentTimeView != null) {
            progressIndicator.stopBlinking();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private boolean isTelephonyAvailable() {
        // Only a reported PHONE_TYPE_NONE counts as no telephony; a missing TelephonyManager is
        // treated as available.
        TelephonyManager telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        boolean result = telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        return result;
    }

    private Intent createShareIntent() {
        // Text comes from the service's now-playing line unless it is empty or the no_track
        // message, followed by the current item's uri when that item shows it. Without a track in
        // the service, the playlist's current item is described by getListeningText. If both give
        // nothing, listening_to is filled with the theme name.
        String text = "";
        String line = "";
        String message;
        if (audioService != null && audioService.hasTrack()) {
            line = audioService.getNowPlayingText();
            if (line != null && line.length() > 0 &&
                    !line.equals(getString(R.string.no_track)))
                text = getString(R.string.listening_to, line);
            AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null &&
                    currentItem.isShowUri()) {
                if (text.length() > 0)
                    text += " ";
                text += currentItem.getUri();
            }
        } else if (playlist != null &&
                playlist.getCurrentIndex() != -1) {
            AudioItem item = playlist.getCurrentItem();
            text = getListeningText(item);
        }
        if (text.length() == 0)
            text = getString(R.string.listening_to, ActivityUtils.getThemeName(this, themeId));
        message = text;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        return intent;
    }

    private void showRefreshProgress() {
        // Without a menu item yet, the request is remembered and onCreateOptionsMenu starts the
        // progress once it creates the refresh item.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else
            startProgressWhenReady = true;
    }

    private void resetSeekBar() {
        // Finds the seek bar on first use and rewinds both it and the time text to zero, as the
        // Stopped broadcast needs.
        if (seekBar == null)
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null)
            seekBar.setProgress(0);
        setCurrentTime("0:00");
    }

    final void hideRefreshProgress() {
        // Clearing the flag too stops a later onCreateOptionsMenu from restarting a spinner that
        // has already finished.
        if (refreshMenuItem != null)
            refreshMenuItem.setActionView(null);
        startProgressWhenReady = false;
    }

    final void refreshPlaybackUi() {
        // Acts only when the service holds this screen's playlist. With a track, the title is set
        // only when no title view is cached yet, and the time shows the position, or 0:00 when the
        // service reports -1.
        boolean serviceActive = (audioService != null);
        if (serviceActive && isServicePlayingPlaylist()) {
            if (audioService.hasTrack()) {
                if (trackTitleView == null)
                    setTrackTitle(audioService.getNowPlayingText());
                int currentPosition = audioService.getPosition();
                if (currentPosition != -1)
                    setCurrentTime(TimeFormat.format(currentPosition));
                else
                    setCurrentTime("0:00");

                // While playing, earlier updater posts are removed from both the handler and the
                // time view before one new post, so a single one-second chain runs.
                if (audioService.isPlaying())
                    if (currentTimeView != null) {
                        if (handler != null)
                            handler.removeCallbacks(positionUpdater);
                        currentTimeView.removeCallbacks(positionUpdater);
                        currentTimeView.postDelayed(positionUpdater, 1000);
                    }
            } else {
                setCurrentTime("0:00");
            }
            // Buttons follow the service's real playing state, with or without a track.
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    final void savePlaylist() {
        // The SAVE intent carries only the filename, so the playlist itself is passed by making it
        // the manager's current playlist first.
        Intent intent = new Intent(BROADCAST_PREFIX + "Radio103599.PlaylistManager.action.SAVE", null, this, Radio103599_PlaylistManager.class);
        intent.putExtra(BROADCAST_PREFIX + "PlaylistManager.extra.FILENAME", "Radio103599_playlist.json");
        Radio103599_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    private void startProgressIndicator() {
        if (progressIndicator != null)
            progressIndicator.startBlinking();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    public void onClick(View view) {
        // Play hands the playlist to the service and plays its current index (0 without a
        // playlist) with player type 3, as the bind in onStart does. Pause and stop only send the
        // service's own actions.
        if (view != null) {
            int viewId = view.getId();

            if (viewId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.updatePlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra(BROADCAST_PREFIX + "extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
                    intent.putExtra(BROADCAST_PREFIX + "extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, Radio103599.this, audioService.getClass()));
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, Radio103599.this, audioService.getClass()));
                }
            } else if (viewId == R.id.prev) {
                // When the service plays this playlist it rewinds; otherwise only the playlist's
                // current item moves back and the rows are redrawn, without starting playback.
                if (isServicePlayingPlaylist())
                    startService(new Intent(audioService.getRewindAction(), null, Radio103599.this, audioService.getClass()));
                else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else
                    Toast.makeText(Radio103599.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            } else if (viewId == R.id.next) {
                // Same rule as prev: the service skips, or the playlist advances with a MANUAL
                // reason and nothing plays.
                if (isServicePlayingPlaylist())
                    startService(new Intent(audioService.getSkipAction(), null, Radio103599.this, audioService.getClass()));
                else if (playlist != null) {
                    playlist.advance(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else
                    Toast.makeText(Radio103599.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            } else if (viewId == R.id.indicator_shuffle_box) {
                // Toggles between the two modes; any mode other than SEQUENTIAL switches back to
                // SEQUENTIAL.
                if (getShuffleMode() == ShuffleMode.SEQUENTIAL)
                    setShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                else
                    setShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            } else if (viewId == R.id.indicator_repeat_box) {
                // The next repeat mode comes from the stored REPEAT_MODE name, OFF when none is
                // stored: OFF goes to ONE_TRACK, ONE_TRACK to ALL_TRACKS and ALL_TRACKS back to
                // OFF. A stored name that is not a RepeatMode constant makes valueOf throw.
                RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev260045.app472730.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
                switch (repeatMode) {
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

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // The item id is the row position that onCreateContextMenu used, so indexOffset is added
        // back to get the playlist index. The group id picks the action, and an id of -1 or an
        // unknown group goes to the default handler.
        int itemId = item.getItemId();
        boolean result = true;

        if (itemId != -1) {
            int index = itemId + indexOffset;
            final int groupId = item.getGroupId();

            switch (groupId) {
                case 1:    // Set as Ringtone
                    // Each sound action checks its flag again, matching what onCreateContextMenu
                    // added.
                    if (ringtoneEnabled)
                        setAsSound(index, RingtoneManager.TYPE_RINGTONE);
                    break;

                case 2:    // Set as Notification Sound
                    if (notificationEnabled)
                        setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    break;

                case 3:    // Set as Alarm Sound
                    if (alarmEnabled)
                        setAsSound(index, RingtoneManager.TYPE_ALARM);
                    break;

                case 4:    // Share
                {
                    Intent shareIntent = null;
                    // The shared text describes the chosen row rather than the playing track; an
                    // item that yields no text falls back to naming the theme.
                    if (shareEnabled) {
                        if (playlist != null) {
                            AudioItem selectedItem = playlist.getItem(index);
                            if (selectedItem != null) {
                                String text = getListeningText(selectedItem);
                                if (text.length() == 0)
                                    text = getString(R.string.listening_to, ActivityUtils.getThemeName(this, themeId));
                                shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    }
                    if (shareIntent != null)
                        startActivity(shareIntent);
                    break;
                }

                case 6: { // Get track info
                    if (playlist != null) {
                        final AudioItem item2 = playlist.getItem(index);
                        // Only records the item and opens the loading dialog; onPrepareDialog for
                        // that dialog starts the actual lookup.
                        if (item2 != null) {
                            item2.getSource().isLive();
                            pendingTrackItem = item2;
                            showDialog(DIALOG_LOADING_TRACK_INFO_ID);
                        }
                    }
                    break;
                }

                case 11: { // Add to cache, with auto play
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(index);
                        // Only downloadable items that are not live streams are cached. A bound
                        // cache service is called directly; otherwise a DOWNLOAD intent starts the
                        // service with the uri and AUTOPLAY true.
                        if (selectedItem != null &&
                                selectedItem.isDownloadable() &&
                                !selectedItem.getSource().isLive()) {
                            if (audioCacheService != null)
                                audioCacheService.startDownload(selectedItem.getUri(), false, true);
                            else {
                                Intent intent = new Intent("com.mivorio.dev260045.app472730.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra(BROADCAST_PREFIX + "extra.FROM_URI", selectedItem.getUri());
                                intent.putExtra(BROADCAST_PREFIX + "extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                }

                case 12: { // Add to cache
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(index);
                        // Same checks as the auto-play case, with AUTOPLAY false on the intent
                        // path.
                        if (selectedItem != null &&
                                selectedItem.isDownloadable() &&
                                !selectedItem.getSource().isLive()) {
                            if (audioCacheService != null)
                                audioCacheService.startDownload(selectedItem.getUri(), false, false);
                            else {
                                Intent intent = new Intent("com.mivorio.dev260045.app472730.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra(BROADCAST_PREFIX + "extra.FROM_URI", selectedItem.getUri());
                                intent.putExtra(BROADCAST_PREFIX + "extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                }

                case 13: { // Cancel downloading
                    // Cancelling needs the bound cache service; without it the selection is
                    // ignored.
                    if (playlist != null &&
                            audioCacheService != null) {
                        AudioItem selectedItem = playlist.getItem(index);
                        if (selectedItem != null) {
                            audioCacheService.cancelDownload(selectedItem.getUri());
                        }
                    }
                    break;
                }

                case 14:    // Play
                    // Play and auto-play from the menu both go through playTrack.
                    playTrack(index);
                    break;

                case 15:    // Auto-play
                    playTrack(index);
                    break;

                case 16:    // Pause
                {
                    boolean changing = false;
                    // Pause acts only on the row that is the current track of the playlist the
                    // service is playing; other rows are ignored.
                    if (audioService != null &&
                            playlist != null &&
                            playlist.isSamePlaylist(audioService.getPlaylist()))
                        if (playlist.isCurrentIndex(index))
                            changing = true;

                    if (changing) {
                        audioService.updatePlaylist();
                        audioService.setAutoStart(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    break;
                }

                case 17:    // Stop
                {
                    boolean changing = false;
                    // Stop follows the same rule as pause.
                    if (audioService != null &&
                            playlist != null &&
                            playlist.isSamePlaylist(audioService.getPlaylist()))
                        if (playlist.isCurrentIndex(index))
                            changing = true;

                    if (changing) {
                        audioService.updatePlaylist();
                        audioService.setAutoStart(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    break;
                }

                case 18: // Clear cache state
                {
                    // For the service's current track, playback is cleared as well as the cached
                    // progress; for another row only the cached progress is reset, and only with a
                    // bound cache service. Rows are redrawn when either happened.
                    if (audioService != null &&
                            playlist != null) {
                        boolean changing = false;
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                playlist.isCurrentIndex(index)) {
                            audioService.updatePlaylist();
                            audioService.setAutoStart(false);
                            audioService.clearPlayback();
                            if (audioCacheService != null)
                                audioCacheService.setProgress(playlist.getItemUri(index), 0);
                            changing = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItemUri(index), 0);
                            changing = true;
                        }
                        if (changing) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                }

                case 19:    // Delete file
                    // Deletion goes to the bound cache service or, when unbound, through a DELETE
                    // intent with the item's uri.
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(index);
                        if (selectedItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(selectedItem.getUri());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev260045.app472730.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra(BROADCAST_PREFIX + "extra.FROM_URI", selectedItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;

                default:
                    result = super.onContextItemSelected(item);
                    break;
            }
        } else
            result = super.onContextItemSelected(item);
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // The controls layout is inflated into the stub; setInflatedId(-1) keeps the inflated
        // view's own id. A failed inflate hides the stub.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(-1);
            View inflated = stub.inflate();
            if (inflated == null)
                stub.setVisibility(View.GONE);
            else {
                TextView trackTitle = (TextView) inflated.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    // Parsed at run time; an invalid colour string is caught and the default text
                    // colour stays.
                    String title = "#bebebe";
                    try {
                        int color = ColorParser.parse(title);
                        trackTitle.setTextColor(color);
                    } catch (IllegalArgumentException e) {
                        // Invalid color; keep default value
                    }
                }
            }
        }
        // Play, pause and stop send their clicks to onClick.
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);
        if (stopButton == null)
            stopButton = (ImageButton) findViewById(R.id.stop);
        if (stopButton != null)
            stopButton.setOnClickListener(this);
        // The theme is resolved once, and the action bar is set up with home-as-up from the shared
        // resolver and then themed.
        if (themeId == -1)
            themeId = ActivityUtils.getThemeId(this);
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            ActivityUtils.setupActionBar(bar, false, homeAsUpResolver.shouldUseHomeAsUp(this, "list"));

            ActivityUtils.applyTheme(this, bar, themeId);
        }
        ListView lv = getListView();
        // Long-presses on rows open the context menu built in onCreateContextMenu.
        registerForContextMenu(lv);

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            // ARGB 0x7f333333: a dark grey at about half opacity.
            frosting.setBackgroundColor(0x7f333333);
        }
        boolean pendingTrackInfo = false;
        // Restores the track info state. pendingTrackInfo is true when a lookup was in progress or
        // the dialog was showing, and it decides the reload age below. A saved statusText is put
        // back into the title view.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(KEY_SHOWING_TRACK_INFO);
            lastBad7Html = savedInstanceState.getString(KEY_LAST_BAD7_HTML);
            pendingTrackItem = savedInstanceState.getParcelable(KEY_GETTING_INFO_TRACK_ITEM);
            pendingTrackInfo = pendingTrackItem != null || showingTrackInfo;
            trackTitle = savedInstanceState.getString(KEY_INFO_TITLE);
            trackAlbum = savedInstanceState.getString(KEY_INFO_ALBUM);
            trackArtist = savedInstanceState.getString(KEY_INFO_ARTIST);
            trackYear = savedInstanceState.getString(KEY_INFO_YEAR);
            trackShoutcast = savedInstanceState.getString(KEY_INFO_SHOUTCAST);
            trackDescription = savedInstanceState.getString(KEY_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(KEY_INFO_SCROLL_Y, 0);
            statusText = savedInstanceState.getString(KEY_STATUS_TEXT);
            if (statusText != null)
                setTrackTitle(statusText);
            startProgressWhenReady = savedInstanceState.getBoolean(KEY_START_PROGRESS_WHEN_ACTION_READY);
            needRefreshAction = savedInstanceState.getBoolean(KEY_NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(KEY_PLAYLIST_IS_EXPANDABLE);
        }
        refreshPending = false;
        // With the manager idle, the screen decides whether the resources are expandable.
        // Expandable playlists are loaded through the manager, normally with a one-day maximum age
        // (24 × 60 × 60 × 1000 = 86,400,000 ms), and arrive by broadcast; others are built
        // synchronously here and shown at once.
        if (!Radio103599_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, com.mivorio.dev260045.app472730.R.array.Radio103599_track_types, com.mivorio.dev260045.app472730.R.array.Radio103599_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;

                // Reload without a maximum age while track info is being shown or fetched
                loadPlaylist((showingTrackInfo || pendingTrackInfo) ? 0 : (24L * 60 * 60 * 1000));
            } else {
                playlist =
                        new PlaylistExpander(this).setFolder("Radio103599/radio_playlist_472730_260045_103599")
                                .setResources(this, com.mivorio.dev260045.app472730.R.array.Radio103599_track_files, com.mivorio.dev260045.app472730.R.array.Radio103599_track_titles, com.mivorio.dev260045.app472730.R.array.Radio103599_track_descriptions, com.mivorio.dev260045.app472730.R.array.Radio103599_track_types)
                                .setLoadMode(ExpandMode.AUTOMATIC)
                                .setShuffleMode(this.getShuffleMode())
                                .setRepeatMode(RepeatMode.OFF)
                                .setOwner(this.getClass().getName())
                                .build();
                updateListView(lv);
            }
        } else {
            // While the manager is busy, the expandable flag is recomputed only on a fresh start,
            // since a restored Bundle already carries it; the playlist then arrives through the
            // manager's broadcast.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, com.mivorio.dev260045.app472730.R.array.Radio103599_track_types, com.mivorio.dev260045.app472730.R.array.Radio103599_track_files);
                needRefreshAction = playlistExpandable;
            }
            // A running expansion shows the spinner now, or as soon as the options menu exists.
            if (Radio103599_PlaylistManager.isExpanding(this))
                this.showRefreshProgress();
        }
        // Volume keys adjust music volume while this screen is in front.
        setVolumeControlStream(android.media.AudioManager.STREAM_MUSIC);
        ActivityTracker.attach(this, (LinearLayout) findViewById(com.mivorio.dev260045.app472730.R.id.contentLayout));
        ThemeHelper.apply(this);
        // The display rotation is recorded at creation.
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null)
            rotation = display.getRotation();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // menuInfo is cast to AdapterContextMenuInfo, as supplied for the ListView registered in
        // onCreate. Entries use the row position as item id and the action as group id, matching
        // the cases in onContextItemSelected.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        int index = info.position + indexOffset;
        if (playlist != null &&
                playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            // Track info is offered only for a real item; the sound and share entries depend on
            // their flags, and the ringtone entry also on a phone radio.
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else
                menu.setHeaderTitle(R.string.audio_context_menu_title);

            if (ringtoneEnabled && isTelephonyAvailable())
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            if (notificationEnabled)
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            if (alarmEnabled)
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            if (shareEnabled)
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
        }
    }

    @Override
    protected Dialog onCreateDialog(int dialogId) {
        Dialog dialog;

        switch (dialogId) {
            case DIALOG_PROGRESS_ID:
                dialog = DialogFactory.create(this);
                break;

            case DIALOG_TRACK_INFO_ID: {
                // The inflated view is kept in trackInfoView so onPrepareDialog and
                // onSaveInstanceState can reach its fields and scroll view. Both OK and cancel
                // clear showingTrackInfo so the dialog is not shown again after recreation.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        showingTrackInfo = false;
                                    }
                                }
                        )
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface arg0) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            }
            case DIALOG_LOADING_TRACK_INFO_ID: {
                final ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage((getString(R.string.getting_track_info)));
                progressDialog.setIndeterminate(true);
                // Cancelling stops the lookup and forgets the pending item, so nothing is saved as
                // pending.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialogInterface) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                        }
                        pendingTrackItem = null;
                    }
                });
                break;
            }
            default:
                dialog = super.onCreateDialog(dialogId);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // With shareInMenu the share item gets a provider preloaded with the current share text;
        // the intent is built once here, when the menu is created.
        if (shareInMenu) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(this.createShareIntent());
                }
            }
        } else
            menu.removeItem(R.id.share);
        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item is kept only when needRefreshAction is set; a spinner requested before
        // the menu existed starts now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady)
                showRefreshProgress();
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        AudioService currentAudioService = this.audioService;
        // Cancels any running lookup and releases the service reference and the background images.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;
        this.audioService = null;
        if (backgroundView != null) {
            backgroundView.setImageDrawable(null);
            backgroundView.setBackgroundDrawable(null);
            backgroundView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View view, int position, long id) {
        // Row position plus indexOffset gives the playlist index; a negative result is ignored,
        // otherwise tapping a row plays it.
        int index = indexOffset;
        index += position;
        if (index >= 0)
            playTrack(index);
        super.onListItemClick(l, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled cases set result to true so the item stops here; the rest fall through to
        // ActivityUtils.handleOptionsItem and then the default handling. The shuffle items leave
        // result false, so they continue down that chain after changing the mode, and repeat items
        // count as handled only with a playlist.
        boolean result = false;

        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                result = true;
                break;
            case R.id.refresh:
                // The scroll position is saved before expanding, because updateListView restores
                // it from preferences when the expanded playlist arrives.
                savePlaybackState();
                expandPlaylist();
                result = true;
                break;
            case R.id.share:
                startActivity(this.createShareIntent());
                result = true;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(ShuffleMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService currentService = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = true;
                break;
            default:
                break;
        }
        return result || ActivityUtils.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        // Saving on pause keeps the stored scroll position current for the next updateListView.
        savePlaybackState();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int dialogId, Dialog dialog) {
        super.onPrepareDialog(dialogId, dialog);
        // Each of the five sections is shown only when its text is non-empty; otherwise its
        // heading, divider and text are hidden, so the dialog shows only what the lookup found.
        // The title row falls back to track_has_no_title.
        if (dialogId == DIALOG_TRACK_INFO_ID) {
            if (showingTrackInfo &&
                    trackInfoView != null) {
                TextView text = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (text != null) {
                    if (trackTitle != null &&
                            trackTitle.length() > 0)
                        text.setText(trackTitle);
                    else
                        text.setText(getString(R.string.track_has_no_title));
                }
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                text = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackArtist != null &&
                        trackArtist.length() > 0) {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
                    if (text != null) {
                        text.setText(trackArtist);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (text != null)
                        text.setVisibility(View.GONE);
                }
                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                text = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackAlbum != null &&
                        trackAlbum.length() > 0) {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
                    if (text != null) {
                        text.setText(trackAlbum);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (text != null)
                        text.setVisibility(View.GONE);
                }
                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                text = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackYear != null &&
                        trackYear.length() > 0) {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
                    if (text != null) {
                        text.setText(trackYear);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (text != null)
                        text.setVisibility(View.GONE);
                }
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackShoutcast != null &&
                        trackShoutcast.length() > 0) {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
                    if (text != null) {
                        text.setText(trackShoutcast);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (text != null)
                        text.setVisibility(View.GONE);
                }
                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                text = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackDescription != null &&
                        trackDescription.length() > 0) {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
                    if (text != null) {
                        text.setText(trackDescription);
                        text.setVisibility(View.VISIBLE);

                        // The saved scroll position is applied in a post so it runs after the new
                        // text is laid out, then reset to 0 so later openings start at the top. It
                        // is applied only when a description is shown.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null)
                            scrollView.post(new Runnable() {
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                    trackInfoScrollY = 0;
                                }
                            });
                    }
                } else {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (text != null)
                        text.setVisibility(View.GONE);
                }
            }
        } else if (dialogId == DIALOG_LOADING_TRACK_INFO_ID) {
            // The lookup starts here, when the loading dialog is prepared, so whenever that dialog
            // is prepared with a saved pending item the lookup runs again.
            final AudioItem item = pendingTrackItem;
            if (item != null) {
                // Live streams are queried with StreamInfoTask. Other tracks go through a metadata
                // task whose listener always reports empty stream info when it finishes.
                if (item.getSource().isLive()) {
                    // Avoid getting track info more than once per stream URI
                    if (isDifferentFromLastBad7Html(item.getUri())) {
                        pendingTrackItem = item;
                        PlaybackListener listener = new PlaybackListener() {
                            public void onStreamInfo(StreamInfo info) {
                                // A null or empty answer records the uri in lastBad7Html, so the
                                // next request for that stream skips the lookup.
                                if (info == null || info == StreamInfo.empty())
                                    lastBad7Html = item.getUri();
                                postTrackInfo(item, info);
                            }

                            public void onError(String url, int code) {
                            }
                        };

                        // The task is kept in trackInfoTask so cancel and onDestroy can stop it.
                        StreamInfoTask task = new StreamInfoTask(listener);
                        trackInfoTask = task;
                        task.execute(item.getUri());
                    } else
                        postTrackInfo(item, StreamInfo.empty());
                } else {
                    pendingTrackItem = item;
                    MetadataListener2 listener = new MetadataListener2() {
                        public void onMetadataLoaded(TrackInfo track) {
                            postTrackInfo(item, StreamInfo.empty());
                        }
                    };

                    if (item.isAsset()) {
                        MetadataLoadTask task = new MetadataLoadTask(listener);
                        trackInfoTask = task;
                        try {
                            // Asset paths are relative to the playlist folder: folder "F" and uri
                            // "track.mp3" open "F/track.mp3"; a null or empty folder leaves the
                            // uri as it is.
                            String localPath = item.getUri();
                            String audioFolder = (playlist != null) ? playlist.getFolder() : null;
                            if (audioFolder != null &&
                                    !"".equals(audioFolder))
                                localPath = audioFolder + "/" + localPath;
                            task.execute(getAssets().openFd(localPath));
                        } catch (IOException error) {
                            // A missing asset ends the lookup with empty info, so the loading
                            // dialog still gives way to the info dialog.
                            error.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            if (handler != null)
                                handler.post(new Runnable() {
                                    public void run() {
                                        postTrackInfo(item, StreamInfo.empty());
                                    }
                                });
                        }
                    } else {
                        // Non-asset tracks are read by uri through TrackMetadataTask.
                        TrackMetadataTask task = new TrackMetadataTask(listener);
                        trackInfoTask = task;
                        task.execute(new String[]{item.getUri()});
                    }
                }
            } else {
                // With no pending item, for example after a cancel, the loading dialog is removed
                // on a later pass of the main loop rather than from inside onPrepareDialog.
                if (handler != null)
                    handler.post(new Runnable() {
                        public void run() {
                            removeDialog(DIALOG_LOADING_TRACK_INFO_ID);
                        }
                    });
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists react to a restart: an EXPANDED status triggers a new
        // expansion, a SAVED one a reload with a one-day maximum age, and other statuses leave the
        // playlist as it is.
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus loadStatus = Radio103599_PlaylistManager.getStatus(this);

            if (loadStatus == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else if (loadStatus == PlaylistStatus.SAVED)
                loadPlaylist(24L * 60 * 60 * 1000);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Held until onResume, when it is applied to the list view.
        listState = savedInstanceState.getParcelable(KEY_LIST_STATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            // Applied once and cleared so later resumes keep the current scroll.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list state is always saved; the dialog scroll position only while the info dialog is
        // showing, and the pending item only while one is set, so onCreate reads null otherwise.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable(KEY_LIST_STATE, listState);
        if (pendingTrackItem != null)
            outState.putParcelable(KEY_GETTING_INFO_TRACK_ITEM, pendingTrackItem);
        outState.putString(KEY_LAST_BAD7_HTML, lastBad7Html);
        outState.putBoolean(KEY_SHOWING_TRACK_INFO, showingTrackInfo);
        if (showingTrackInfo &&
                trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(KEY_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        outState.putString(KEY_INFO_TITLE, trackTitle);
        outState.putString(KEY_INFO_ALBUM, trackAlbum);
        outState.putString(KEY_INFO_ARTIST, trackArtist);
        outState.putString(KEY_INFO_YEAR, trackYear);
        outState.putString(KEY_INFO_SHOUTCAST, trackShoutcast);
        outState.putString(KEY_INFO_DESCRIPTION, trackDescription);
        outState.putBoolean(KEY_START_PROGRESS_WHEN_ACTION_READY, startProgressWhenReady);
        outState.putBoolean(KEY_NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(KEY_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        outState.putString(KEY_STATUS_TEXT, statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        ActivityUtils.updateActionBar(getSupportActionBar(), themeId);
        playbackMode = PodcastPreferences.getDefaultPlayMode(this);
        // Binds with the START action and player type 3 unless already bound or binding. Receivers
        // are registered only while their field is null, so repeated onStart calls do not register
        // twice; onStop unregisters them and sets the fields back to null.
        if (!serviceBound &&
                !serviceBinding) {
            serviceBinding = true;
            Intent intent = new Intent("com.mivorio.dev260045.app472730.audio.action.START", null, this, AudioService.class);
            intent.putExtra(BROADCAST_PREFIX + "extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter((BROADCAST_PREFIX + "broadcast.STATE_CHANGED"));
            filter.addAction((BROADCAST_PREFIX + "broadcast.NOW_PLAYING_TEXT_CHANGED"));
            filter.addAction((BROADCAST_PREFIX + "broadcast.POSITION_CHANGED"));
            filter.addAction((BROADCAST_PREFIX + "broadcast.TRACK_CHANGED"));
            filter.addAction((BROADCAST_PREFIX + "broadcast.ERROR"));
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
                registerReceiver(audioServiceReceiver, filter);
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter((BROADCAST_PREFIX + "SetRingtoneService.RINGTONE_SET"));
            filter.addAction((BROADCAST_PREFIX + "SetRingtoneService.ERROR"));
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null)
                registerReceiver(setRingtoneReceiver, filter);
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter((BROADCAST_PREFIX + "Radio103599.PlaylistManager.broadcast.PLAYLIST_LOADED"));
            filter.addAction((BROADCAST_PREFIX + "Radio103599.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"));
            filter.addAction((BROADCAST_PREFIX + "Radio103599.PlaylistManager.broadcast.PLAYLIST_SAVED"));
            filter.addAction((BROADCAST_PREFIX + "Radio103599.PlaylistManager.broadcast.PLAYLIST_EXPANDED"));
            filter.addAction((BROADCAST_PREFIX + "Radio103599.PlaylistManager.broadcast.ERROR"));
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null)
                registerReceiver(playlistManagerReceiver, filter);
        }
        // When the service is already bound this syncs the controls now; otherwise
        // refreshPlaybackUi does nothing and onServiceConnected repeats it.
        refreshPlaybackUi();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // An expandable playlist is saved unless the manager is already saving. Then the cache
        // sync task is cancelled, the audio service unbound, the receivers unregistered and the
        // position updates removed from both places they may be posted.
        if (playlistExpandable) {
            if (!Radio103599_PlaylistManager.isSaving(this))
                savePlaylist();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // A bind still in progress is undone here too, so its callback does not later mark the
        // service bound.
        if (serviceBound || serviceBinding) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        if (handler != null) {
            handler.removeCallbacks(positionUpdater);
        }
        if (currentTimeView != null) {
            currentTimeView.removeCallbacks(positionUpdater);
        }
        // The cached title view and seek bar are dropped so the next use looks them up again, and
        // the spinner is ended.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService currentService = audioService;
    }

}
