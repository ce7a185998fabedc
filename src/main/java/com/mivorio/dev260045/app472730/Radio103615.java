/*
 * An Android list screen that shows a radio playlist and drives a separately running audio service
 * through intents, mirroring that service's state on its own title, clock, seek bar and play/pause
 * buttons. Playlists come from a playlist manager service: the screen sends LOAD, EXPAND or SAVE
 * intents, and the manager answers with broadcasts that PlaylistManagerReceiver handles by
 * installing the list, handing it to the audio service and redrawing the rows. Playback broadcasts
 * go to AudioServiceReceiver, which acts only while the service is playing this screen's own
 * playlist. Binding and receiver registration happen in onStart and are undone in onStop. Scroll
 * position and play modes persist in shared preferences, and track-info dialog state survives
 * rotation through the instance bundle.
 */
package com.mivorio.dev260045.app472730;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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

public class Radio103615 extends SherlockListActivity implements View.OnClickListener {
    /**
     * File name the playlist manager uses for this screen's playlist; it is sent with every LOAD,
     * EXPAND and SAVE intent.
     */
    static final String DEFAULT_PLAYLIST_FILE = "Radio103615_playlist.json";
    /**
     * Folder set on every playlist built here; for asset tracks it also prefixes the item URI when
     * onPrepareDialog opens the file to read metadata.
     */
    private static final String DEFAULT_PLAYLIST_FOLDER = "Radio103615/radio_playlist_472730_260045_103615";
    /**
     * Shared by all instances; onCreate asks it whether the action bar should show the home-as-up
     * affordance.
     */
    private static HomeAsUpResolver sWidgetHelper = new HomeAsUpResolver();

    private static boolean sFirstLaunch = true;

    /**
     * Keys used for certain key preferences
     */
    private static final String PREF_KEY_PLAYLIST_MODE = "PLAYLIST_MODE";
    /**
     * Both mode keys are written to the shared preferences file named after AudioActivity, not to
     * this activity's own preferences. The repeat key is also read back by the repeat indicator
     * toggle in onClick to pick the next mode.
     */
    private static final String PREF_KEY_REPEAT_MODE = "REPEAT_MODE";

    /**
     * Structure of UI elements
     */
    private boolean needRefreshAction;
    /**
     * Set when refresh progress is requested before the options menu exists; onCreateOptionsMenu
     * starts the progress once refreshMenuItem is found, and hideRefreshProgress clears the
     * request.
     */
    private boolean progressWhenReady;
    /**
     * Null while the refresh item is absent from the menu or not yet created; showRefreshProgress
     * and hideRefreshProgress check it before swapping the action view.
     */
    private MenuItem refreshMenuItem;
    /**
     * List scroll state taken from the restore bundle and applied once in onResume, then cleared
     * so a later resume does not jump back to it.
     */
    private Parcelable listState;

    /**
     * Displaying track's info
     */
    boolean needsSync;
    /**
     * True from onRetainNonConfigurationInstance until the next onPause resets it.
     */
    private boolean configChanging;
    /**
     * View of the track info dialog, kept from onCreateDialog so onPrepareDialog can fill it and
     * onSaveInstanceState can read its scroll offset.
     */
    private View trackInfoView;
    private ImageView frostingImage;
    /**
     * True while the track info dialog is meant to be visible; saved across rotation, cleared by
     * the dialog's OK and cancel handlers, and checked by onPrepareDialog before it fills the
     * dialog.
     */
    boolean showingTrackInfo;
    /**
     * URL compared with a live stream's URI before its info is fetched; a match skips the fetch
     * and shows the dialog with empty info. Being volatile, a write from any thread is visible to
     * reads on the main thread.
     */
    volatile String lastBadHtml;
    /**
     * Item whose track info is being fetched: set by the context menu before dialog 3 opens, saved
     * across rotation, and cleared when the info is shown, when a fetch fails or when the progress
     * dialog is cancelled.
     */
    AudioItem pendingTrackItem;
    private boolean playlistExpandable;
    /**
     * The running metadata or stream-info task, held so that cancelling the progress dialog or
     * destroying the activity can cancel it.
     */
    AsyncTask<?, ?, ?> infoTask;
    /**
     * Cancelled and dropped in onStop.
     */
    private CacheStatusTaskB2 backgroundTask;
    /**
     * -1 means not yet read; onCreate fills it from ActivityUtils.getThemeId, and it is then
     * passed to the theme helpers and used in the fallback share text.
     */
    int lastTextColor = -1;

    /**
     * Saved state of displayed track's info when in middle of an orientation change
     */
    String trackInfoTitle;
    /**
     * These fields hold what the track info dialog shows: setTrackInfo writes them,
     * onPrepareDialog reads them, and they go through the instance bundle so the dialog can be
     * rebuilt after rotation.
     */
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the info dialog, saved in onSaveInstanceState and applied once, then reset
     * to 0, by the runnable posted in onPrepareDialog.
     */
    int trackInfoScrollY;

    /**
     * Structure of UI elements
     */
    private TextView trackTitleView;
    /**
     * The control views are looked up lazily with findViewById on first use, so a null field just
     * means not yet found or cleared in onStop.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Also hosts the seekUpdater callbacks; onStop removes them from this view.
     */
    TextView currentTimeView;
    /**
     * Cleared in onStop and looked up again when a Stopped broadcast arrives.
     */
    SeekBar seekBar;
    /**
     * Last text given to setTrackTitle, kept even when no title view exists so it can be saved and
     * reapplied after rotation; compared with the no_track string to decide whether to blank the
     * title.
     */
    String statusText;
    /**
     * One Toast is reused by showToast, so a new message replaces the text of the current toast
     * instead of queueing another.
     */
    private Toast toast = null;

    /**
     * Options menu settings
     */
    private boolean ringtoneEnabled;
    /**
     * These flags gate the matching context menu entries; each entry is added in
     * onCreateContextMenu and acted on in onContextItemSelected only while its flag is true.
     */
    private boolean notificationEnabled;
    private boolean alarmEnabled;
    /**
     * The only one of these flags that starts true, so the share entry is offered by default.
     */
    private boolean shareEnabled = true;
    /**
     * Chooses between attaching a ShareActionProvider to the share menu item and removing that
     * item.
     */
    private boolean shareProviderEnabled;

    /**
     * Playback settings and state
     */
    private PlaybackMode playerMode = PlaybackMode.STREAM;

    /**
     * General playback objects
     */
    AudioService audioService;
    boolean audioServiceBound;
    /**
     * When null, downloads and deletions are sent as intents to AudioCacheService instead of
     * direct calls, and cancel and progress-reset actions do nothing.
     */
    AudioCacheService audioCacheService;
    ServiceBinder cacheServiceBinder;
    boolean stateFlag;
    /**
     * The list this screen shows; replaced when the playlist manager reports a load or an
     * expansion, and compared with the service's playlist to decide whether broadcasts and
     * transport buttons apply to this screen.
     */
    Playlist playlist;
    /**
     * Created together with the activity on the main thread, so runnables posted to it run on the
     * main looper.
     */
    private final Handler uiHandler = new Handler();

    /**
     * Player service variables
     */
    boolean serviceBound;
    /**
     * Set when bindService is called and cleared in onStop, so onStart and playTrackAt never issue
     * a second bind while one is still pending.
     */
    private boolean serviceBinding;
    /**
     * Added to list positions to turn them into playlist indices in list clicks, context menu
     * creation and context menu actions.
     */
    private int listOffset;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * -1 until onCreate reads the default display's rotation.
     */
    private int displayRotation = -1;

    /**
     * Handles connection to the audio service
     */
    private ServiceConnection playerConnection = new AudioServiceConnectionB(this);

    private ServiceConnection playlistConnection = new CacheServiceConnectionB(this);

    /**
     * Shown while playback is paused, hidden again when playback goes on
     */
    ProgressIndicator actionBarProgress = new ProgressIndicator(new ProgressListener(this));

    /**
     * Refreshes the playback position while playing
     */
    Runnable seekUpdater = new Runnable() {
        // Each run calls updatePlaybackUi, which reposts this runnable one second later while the
        // service is playing, so the clock ticks without a separate timer thread.
        public void run() {
            updatePlaybackUi();
        }
    };

    /**
     * Handles receiving audio service state and UI change messages
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        /**
         * The activity this receiver updates; every handler reaches the UI and the service through
         * it.
         */
        final Radio103615 radio;

        public AudioServiceReceiver(Radio103615 radio) {
            this.radio = radio;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            /**
             * Only handle messages if the service is for this list
             */
            if (!radio.isPlaybackActive())
                return;

            // A STATE_CHANGED broadcast must carry a state name matching a PlaybackState constant;
            // valueOf throws IllegalArgumentException for any other string and
            // NullPointerException when the extra is missing.
            if ("com.mivorio.dev260045.app472730.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev260045.app472730.extra.STATE");

                switch (PlaybackState.valueOf(stateName)) {
                    // Preparing shows the now-playing text, shows the pause control, stops the
                    // paused blinking and zeroes the seek bar and clock, so a new track starts at
                    // 0:00.
                    case Preparing:
                        if (radio.audioService != null) {
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        }
                        radio.updatePlayPauseButtons(true);
                        if (radio.actionBarProgress != null && radio.currentTimeView != null) {
                            radio.actionBarProgress.stopBlinking();
                            radio.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setCurrentTimeText("0:00");
                        break;

                    case Stopped:
                        // seekBar may have been cleared by onStop, so it is looked up again before
                        // being reset.
                        if (radio.seekBar == null) {
                            radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
                        }
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setCurrentTimeText("0:00");
                        radio.updatePlayPauseButtons(false);
                        if (radio.actionBarProgress != null && radio.currentTimeView != null) {
                            radio.actionBarProgress.stopBlinking();
                            radio.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // On stop the title is blanked unless it already shows the no-track text,
                        // which is left in place.
                        if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            radio.setTrackTitle("");
                        }
                        break;

                    case Playing:
                        // Playing starts the clock refresh loop through updatePlaybackUi and stops
                        // any blinking that Paused started.
                        radio.updatePlaybackUi();
                        radio.updatePlayPauseButtons(true);
                        if (radio.actionBarProgress != null && radio.currentTimeView != null) {
                            radio.actionBarProgress.stopBlinking();
                            radio.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;

                    case Paused:
                        // Paused shows the play button and starts blinking; each of the other
                        // handled states stops the blinking again.
                        radio.updatePlayPauseButtons(false);
                        if (radio.actionBarProgress != null) {
                            radio.actionBarProgress.startBlinking();
                        }
                        break;

                    default:
                        break;
                }

                // Every state change redraws the rows, since row appearance can depend on playback
                // state.
                BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev260045.app472730.broadcast.POSITION_CHANGED".equals(action)) {
                // Both branches update the clock; the seek bar moves only when one is attached. A
                // missing position extra reads as 0 and shows as the formatted zero time.
                if (radio.seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev260045.app472730.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(position);
                    radio.setCurrentTimeText(TimeFormat.format(position));
                } else {
                    int position = intent.getIntExtra("com.mivorio.dev260045.app472730.extra.SEEK_POSITION", 0);
                    radio.setCurrentTimeText(TimeFormat.format(position));
                }
            } else if ("com.mivorio.dev260045.app472730.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.mivorio.dev260045.app472730.extra.NOW_PLAYING_TEXT");
                // An empty or missing text shows the no-track string. A non-empty text is replaced
                // by an empty string while the service is stopped and the title is not the
                // no-track string, so a stopped player shows no leftover title.
                if (text == null || text.length() == 0) {
                    text = radio.getString(R.string.no_track);
                } else {
                    if (radio.audioService != null) {
                        /**
                         * Clear the text when the service is stopped
                         */
                        PlaybackState state = radio.audioService.getState();
                        if (state == PlaybackState.Stopped && radio.statusText != null
                                && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            text = "";
                        }
                    }
                }
                radio.setTrackTitle(text);
            } else if ("com.mivorio.dev260045.app472730.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev260045.app472730.broadcast.ERROR".equals(action)) {
                // An error message replaces the title; a broadcast without a message changes
                // nothing.
                String msg = intent.getStringExtra("com.mivorio.dev260045.app472730.extra.ERROR_MESSAGE");
                if (msg != null) {
                    radio.setTrackTitle(msg);
                }
            }
        }

    }

    /**
     * Handles receiving messages from audio cache service
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        Radio103615 radio;

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Handles receiving messages from set ringtone service
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        final Radio103615 radio;

        public SetRingtoneReceiver(Radio103615 radio) {
            this.radio = radio;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev260045.app472730.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.mivorio.dev260045.app472730.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Handles receiving messages from Radio103615_PlaylistManager.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        final Radio103615 radio;

        public PlaylistManagerReceiver(Radio103615 radio) {
            this.radio = radio;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isSame = true;
            String action = intent.getAction();
            if ("com.mivorio.dev260045.app472730.Radio103615.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Evaluated before playlist is replaced, so it compares the service's list with
                // the old local one. Because && binds tighter than ||, isSame turns false when
                // there is no service or when the service holds a different list, and stays true
                // when the service has no playlist at all. A false value also keeps the later
                // audioService calls from running when the service is null.
                if (radio.audioService == null || radio.audioService.getPlaylist() != null
                        && !radio.audioService.getPlaylist().isSamePlaylist(radio.playlist)) {
                    isSame = false;
                }

                /**
                 * Look for playlist from manager for this list
                 */
                RepeatMode repeat = RepeatMode.OFF;
                // Repeat is reset to OFF on the installed list, while shuffle comes from
                // getPlaylistMode, which at this point reads the old local list first, then the
                // service, then defaults to SEQUENTIAL.
                ShuffleMode mode = radio.getPlaylistMode();
                // The manager publishes the loaded list through a static accessor, not in the
                // broadcast; a null result leaves the screen unchanged.
                Playlist localList = Radio103615_PlaylistManager.getCurrentPlaylist();
                if (localList != null) {
                    radio.playlist = localList;
                    radio.playlist.setRepeatMode(repeat);
                    radio.playlist.setShuffleMode(mode);
                    // Merging can move the new list's current index to the track the service is
                    // playing and hands the list to the service.
                    radio.mergePlaylist(radio.playlist);

                    /**
                     * Show playlist
                     */
                    radio.updateListAdapter(radio.getListView());

                    /**
                     * Make sure file is saved so it loads quickly next time - may have changed as
                     * result of merge
                     */
                    radio.savePlaylist();

                    // When the service was already on this screen's list, it receives the new
                    // object and is told to refresh from it.
                    if (isSame) {
                        radio.audioService.setPlaylist(radio.playlist);
                        radio.audioService.updatePlaylist();
                    }

                    /**
                     * Reset playback state
                     */
                    radio.updatePlaybackUi();
                    // After a reload onto a paused service, the blinking that marks the paused
                    // state is restarted, matching what a Paused broadcast does.
                    if (radio.audioService != null && radio.isPlaybackActive()
                            && radio.audioService.getState() == PlaybackState.Paused) {
                        if (radio.actionBarProgress != null) {
                            radio.actionBarProgress.startBlinking();
                        }
                    }
                }
            } else if ("com.mivorio.dev260045.app472730.Radio103615.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // With no saved list available, the list is rebuilt from resources instead; that
                // answer arrives later as PLAYLIST_EXPANDED.
                radio.expandPlaylist();
            } else if ("com.mivorio.dev260045.app472730.Radio103615.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same comparison as for PLAYLIST_LOADED. This path does not send a save itself,
                // since expandPlaylist already asked for SAVE_AFTER_EXPANDING, and it hides the
                // refresh progress even when no list was published.
                if (radio.audioService == null || radio.audioService.getPlaylist() != null
                        && !radio.audioService.getPlaylist().isSamePlaylist(radio.playlist)) {
                    isSame = false;
                }

                /**
                 * Look for playlist from manager for this list
                 */
                RepeatMode repeat = RepeatMode.OFF;
                ShuffleMode mode = radio.getPlaylistMode();
                Playlist localList = Radio103615_PlaylistManager.getCurrentPlaylist();
                if (localList != null) {
                    radio.playlist = localList;
                    radio.playlist.setRepeatMode(repeat);
                    radio.playlist.setShuffleMode(mode);
                    radio.mergePlaylist(radio.playlist);

                    /**
                     * Show playlist
                     */
                    radio.updateListAdapter(radio.getListView());

                    if (isSame) {
                        radio.audioService.setPlaylist(radio.playlist);
                        radio.audioService.updatePlaylist();
                    }
                }
                radio.hideRefreshProgress();
            } else if ("com.mivorio.dev260045.app472730.Radio103615.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.mivorio.dev260045.app472730.Radio103615.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusString = intent.getStringExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    // The status extra must name a PlaylistStatus constant; only ERROR_EXPANDING
                    // has an effect here, ending the refresh progress.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch (status) {
                        case ERROR_EXPANDING:
                            radio.hideRefreshProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Installs or updates the adapter for the current playlist, restores the scroll position saved
     * by savePlaybackState, and, when needsSync is set, starts track 0 if the service is idle or
     * paused on another list. A null list view does nothing.
     */
    private void updateListAdapter(ListView list) {
        if (list == null)
            return;

        /**
         * Set adapter to show list of tracks
         */
        if (getListAdapter() == null) {
            // The first call creates the adapter; later calls swap the playlist into the existing
            // adapter object.
            setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio103615));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        /**
         * Put list back where it was, based on index and offset in list
         */
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            // Defaults of 0 put a first launch at the top. For example a saved index 7 and top -20
            // show row 7 with 20 pixels of it scrolled off above the list.
            int index = prefs.getInt("listIndex", 0);
            int offset = prefs.getInt("listTop", 0);
            ListView listView = getListView();
            listView.setSelectionFromTop(index, offset);
        }

        // needsSync is a one-shot flag: it is cleared whether or not a track was started.
        if (needsSync && playlist != null && audioService != null) {
            boolean isSame = playlist.isSamePlaylist(audioService.getPlaylist());
            if (audioService.isIdle() || (audioService.isPaused() && !isSame)) {
                playTrackAt(0);
            }
            needsSync = false;
        }
    }

    /**
     * Called by the fetch callbacks and the failure paths. The work is posted to uiHandler so the
     * dialog switch runs on the main thread: it fills the info fields, marks the dialog showing,
     * removes the progress dialog (id 3) and opens the info dialog (id 2). The pending item and
     * task are cleared first.
     */
    void showTrackInfo(final AudioItem item, final StreamInfo info) {
        infoTask = null;
        pendingTrackItem = null;
        if (uiHandler != null) {
            uiHandler.post(new Runnable() {
                public void run() {
                    setTrackInfo(item, info);
                    showingTrackInfo = true;
                    removeDialog(3);
                    showDialog(2);
                }
            });
        }
    }

    /**
     * Saves the state needed to (re)create the track info dialog
     */
    void setTrackInfo(AudioItem item, StreamInfo info) {
        // StreamInfo.empty() is compared by identity, so only that exact object, or null, counts
        // as having no stream info.
        if (info != null && info != StreamInfo.empty()) {
            String newline = System.getProperty("line.separator");
            // With a song title, the item title and the song title are separated by a blank line,
            // for example the station name, two line separators, then the song.
            if (info.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + newline + newline + info.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // A nonzero status selects the online string; listener counts and bitrate are
            // formatted through string resources, one per line.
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
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are blanked on every call, so onPrepareDialog hides those rows;
        // only title, stream statistics and description can appear.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Applies a shuffle mode both to the local list and to the service's list, which can be
     * different objects, then persists the mode's name under PLAYLIST_MODE. A non-empty message is
     * shown as a toast; null or empty shows nothing.
     */
    private void setPlaylistMode(ShuffleMode newMode, String message) {
        /**
         * Set on playlist of this list
         */
        if (playlist != null) {
            playlist.setShuffleMode(newMode);
        }

        /**
         * Set on playlist for service
         */
        Playlist pl = null;
        if (audioService != null) {
            pl = audioService.getPlaylist();
        }
        if (pl != null) {
            pl.setShuffleMode(newMode);
        }

        /**
         * Save in shared
         */
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev260045.app472730.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREF_KEY_PLAYLIST_MODE, newMode.name());
                // commit writes synchronously, so the stored mode is on disk before the toast
                // appears.
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Repeat mode goes to the service itself rather than to the service's playlist, and to the
     * local list. The stored name is what the repeat indicator in onClick reads to choose the next
     * mode.
     */
    private void setRepeatMode(RepeatMode newMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(newMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(newMode);
        }

        /**
         * Save in shared
         */
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev260045.app472730.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREF_KEY_REPEAT_MODE, newMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * A true argument, as passed for Preparing and Playing and from updatePlaybackUi when the
     * service is playing, shows the pause button and hides play, but only while isPlaybackActive
     * holds. Any other case shows play and hides pause.
     */
    private void updatePlayPauseButtons(boolean paused) {
        boolean playing = paused && isPlaybackActive();

        /**
         * Update buttons
         */
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when a cache service is connected, the URL is non-empty and the file path the
     * cache service maps it to exists on disk.
     */
    boolean isCached(String url) {
        return audioCacheService != null && url != null && url.length() > 0
                && new File(audioCacheService.getFilePath(url)).exists();
    }

    /**
     * False for null and for the URL recorded in lastBadHtml, so that URL is not queried again
     * while it stays recorded.
     */
    private boolean isNewTrackText(String url) {
        return (url != null && !url.equals(lastBadHtml));
    }

    /**
     * The local index is set before the service is checked, so the list reflects the choice even
     * with no service connected yet. The service then gets this list with auto-start off, and a
     * play intent carrying the track index is started.
     */
    void playTrackAt(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item == null || audioService == null) {
            return;
        }

        /**
         * Set service's playlist to this list
         */
        audioService.setPlaylist(playlist);
        audioService.updatePlaylist();
        audioService.setAutoStart(false);

        /**
         * Start playing new track
         */
        Intent action = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        action.putExtra("com.mivorio.dev260045.app472730.extra.TRACK_INDEX", index);
        startService(action);
        // Dropping the view reference makes updatePlaybackUi, which sets the title only when
        // trackTitleView is null, reapply the now-playing text.
        trackTitleView = null;

        // Without a bound service the play intent is also used to bind; serviceBinding keeps a
        // second bind from being issued before the first connects. When already bound, the UI
        // refreshes at once.
        if (!serviceBound) {
            if (!serviceBinding) {
                serviceBinding = true;
                bindService(action, playerConnection, BIND_AUTO_CREATE);
            }
        } else {
            updatePlaybackUi();
        }
    }

    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Maps the three RingtoneManager types to their display names; any other type throws
     * IllegalArgumentException, so callers must pass only these.
     */
    private String getRingtoneTypeName(int type) {
        String typeName = null;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                typeName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                typeName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return typeName;
    }

    /**
     * The clock view is looked up lazily; when the layout has none, the text is dropped.
     */
    void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Checks run in order and stop at the first failure with a toast: external storage mounted, a
     * playlist present, a valid index, a non-live item, and telephony for the ringtone type. The
     * work itself is handed to SetRingtoneService with the item, folder and type; its replies go
     * to SetRingtoneReceiver.
     */
    private void setAsRingtone(int position, int type) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
            return;
        }

        if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }

        AudioItem item = null;
        if (playlist.isValidIndex(position)) {
            item = playlist.getItem(position);
        }
        if (item == null) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return;
        }

        if (item.getSource().isLive()) {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
            return;
        }

        // Only TYPE_RINGTONE requires telephony; notification and alarm sounds are allowed on
        // devices without it.
        if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            return;
        }

        Intent sri = new Intent(this, SetRingtoneService.class);
        sri.putExtra("com.mivorio.dev260045.app472730.SetRingtoneService.AUDIO_ITEM", item);
        sri.putExtra("com.mivorio.dev260045.app472730.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
        sri.putExtra("com.mivorio.dev260045.app472730.SetRingtoneService.RINGTONE_TYPE", type);
        startService(sri);
    }

    /**
     * Asks the manager to load the saved playlist file, passing millis under the MAX_AGE_MILLISECS
     * extra; the answer comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long millis) {
        Intent intent = new Intent("com.mivorio.dev260045.app472730.Radio103615.PlaylistManager.action.LOAD", null,
                this, Radio103615_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", DEFAULT_PLAYLIST_FILE);
        intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.MAX_AGE_MILLISECS", millis);
        startService(intent);
    }

    /**
     * statusText is stored before the view lookup, so the text is kept for saving and later
     * reapplication even when no title view exists.
     */
    final void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Builds a playlist with the default folder, shuffle mode from getPlaylistMode and repeat OFF,
     * publishes it through setCurrentPlaylist, and asks the manager to expand it from the track
     * resource arrays and save it afterwards. The result arrives as PLAYLIST_EXPANDED, or as ERROR
     * with ERROR_EXPANDING.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev260045.app472730.Radio103615.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio103615_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistExpander(this)
                .setFolder(DEFAULT_PLAYLIST_FOLDER)
                .setLoadMode(ExpandMode.AUTOMATIC)
                .setShuffleMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();
        // If the builder yields nothing, no request is sent; a toast reports it and the list is
        // redrawn with whatever playlist is already held.
        if (newPlaylist != null) {
            Radio103615_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILES_RES_ID", R.array.Radio103615_track_files);
            intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio103615_track_titles);
            intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio103615_track_descriptions);
            intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio103615_track_types);
            intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", DEFAULT_PLAYLIST_FILE);
            intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    /**
     * Order of preference: the local list's mode, then the service's play order, then SEQUENTIAL
     * when neither object exists.
     */
    final ShuffleMode getPlaylistMode() {
        ShuffleMode mode = null;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getShuffleMode();
            } else if (audioService != null) {
                mode = audioService.getPlayOrder();
            } else {
                mode = ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Reconciles a new list with what the service is playing, then hands the new list to the
     * service. Nothing happens without a service or list. When the service's list does not match
     * the playlist field and is not the same playlist as the new one, the method returns early and
     * the service keeps its own list.
     */
    private void mergePlaylist(Playlist newPlaylist) {
        if (audioService == null || newPlaylist == null) {
            return;
        }

        /**
         * Get playlist from service if its active
         */
        Playlist servicePlaylist = audioService.getPlaylist();
        if (servicePlaylist != null) {
            /**
             * Compare serviceList and localList
             */
            Playlist.reset();
            if (!servicePlaylist.matches(playlist)) {
                if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                    return;
                }

                /**
                 * Get index of currently running track
                 */
                int index = servicePlaylist.getCurrentIndex();
                // The service's index is trusted only if it points at the service's current item.
                // Otherwise that item is searched in the new list, first as an item and then by
                // URI; for example index -1 with the current item found at position 4 moves the
                // new list to track 4. An index that stays -1 or out of range leaves the new
                // list's index alone.
                if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                    AudioItem item = audioService.getCurrentItem();
                    if (item != null) {
                        index = newPlaylist.indexOf(item);
                        if (index == -1) {
                            index = newPlaylist.indexOf(item.getUri());
                        }
                    } else {
                        index = -1;
                    }
                }
                if (newPlaylist.isValidIndex(index)) {
                    newPlaylist.setCurrentIndex(index);
                }
            }

            // Whenever the service has a list, the new list takes over the service's playback
            // state, even when the lists matched.
            newPlaylist.setPlaybackState(audioService.getState());
        }
        audioService.setPlaylist(newPlaylist);
        audioService.updatePlaylist();
    }

    /**
     * Records the first row on screen and its pixel offset, so updateListAdapter can restore the
     * scroll position, plus the list's playback state and current track. With no visible child, as
     * with an empty list, offset 0 is saved.
     */
    private void savePlaybackState() {
        ListView list = getListView();
        int index = list.getFirstVisiblePosition();
        View firstChild = getListView().getChildAt(0);
        int top = (firstChild == null ? 0 : firstChild.getTop());

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                /**
                 * Save in shared preferences so they're there on re-launch
                 */
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    /**
     * Gate for broadcasts and transport buttons: true only when both the service and the local
     * list exist and the service's list is the same playlist as this one.
     */
    final boolean isPlaybackActive() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * A null TelephonyManager counts as having phone service; only PHONE_TYPE_NONE reports none.
     */
    private boolean hasPhoneService() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Builds a plain-text send intent. With a service holding a track, the text is the
     * listening_to string around the now-playing title, unless that title is the no-track text,
     * followed by the item URI when the item allows showing it. Otherwise the local current item's
     * label is used, and if that is empty too, a fallback built from the theme name.
     */
    private Intent createShareIntent() {
        String shareText = "";
        if (audioService != null && audioService.hasTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                shareText = getString(R.string.listening_to, title);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isShowUri()) {
                if (shareText.length() > 0) {
                    // A space separates title and URI only when there is a title; with no title
                    // the URI is shared bare, without the listening_to wrapper.
                    shareText += " ";
                }
                shareText += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            shareText = buildTrackLabel(playlist.getCurrentItem());
        }
        if (shareText.length() == 0) {
            shareText = getString(R.string.listening_to, ActivityUtils.getThemeName(this, lastTextColor));
        }

        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_TEXT, shareText);
        return i;
    }

    /**
     * Swaps the refresh item for an indeterminate progress view; before the menu exists it only
     * sets progressWhenReady, which onCreateOptionsMenu acts on.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWhenReady = false;
        } else {
            /**
             * Flag that we should start progress once its ready
             */
            progressWhenReady = true;
        }
    }

    /**
     * Clears both the progress view and any pending request, so progress requested before the menu
     * was built is dropped as well.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressWhenReady = false;
    }

    /**
     * Refreshes title, clock and buttons from the service, and only for this screen's list. While
     * playing it reschedules itself through seekUpdater one second later; removing pending
     * callbacks first keeps a single chain even when this is called from several places.
     */
    final void updatePlaybackUi() {
        if (audioService == null) {
            return;
        }
        if (!isPlaybackActive()) {
            return;
        }

        /**
         * Show current position
         */
        if (audioService.hasTrack()) {
            /**
             * Show title of track
             */
            if (trackTitleView == null) {
                // The title is set only when the view reference was dropped, as playTrackAt and
                // onStop do, so ordinary ticks do not overwrite text such as an error shown by the
                // receiver.
                setTrackTitle(audioService.getNowPlayingText());
            }
            int position = audioService.getPosition();
            // A position of -1 from the service is shown as 0:00.
            if (position != -1) {
                setCurrentTimeText(TimeFormat.format(position));
            } else {
                setCurrentTimeText("0:00");
            }

            /**
             * Set up for next iteration
             */
            if (audioService.isPlaying() && currentTimeView != null) {
                currentTimeView.removeCallbacks(seekUpdater);
                currentTimeView.postDelayed(seekUpdater, 1000);
            }
        } else {
            setCurrentTimeText("0:00");
        }

        /**
         * Play/pause
         */
        updatePlayPauseButtons(audioService.isPlaying());
    }

    /**
     * The SAVE intent carries only the file name; the playlist itself is published through
     * setCurrentPlaylist just before the service is started.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev260045.app472730.Radio103615.PlaylistManager.action.SAVE", null,
                this, Radio103615_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", DEFAULT_PLAYLIST_FILE);
        Radio103615_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // ActivityTracker is told before the default back handling runs, which can finish the
        // activity.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the control buttons. Play hands this list to the service and plays its current
     * index; pause and stop only send the service's actions. Prev and next go to the service when
     * it plays this list, and otherwise only move the local current index and redraw. Each service
     * action needs a connected service.
     */
    @Override
    public void onClick(View view) {
        if (view == null)
            return;

        Intent svc;
        switch (view.getId()) {
            case R.id.play:
                if (audioService == null) {
                    return;
                }

                /**
                 * Set service's playlist to this list
                 */
                audioService.setPlaylist(playlist);
                audioService.updatePlaylist();

                // The play intent carries the local current index, or 0 when there is no playlist.
                svc = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                int trackIndex = (playlist != null ? playlist.getCurrentIndex() : 0);
                svc.putExtra("com.mivorio.dev260045.app472730.extra.TRACK_INDEX", trackIndex);
                svc.putExtra("com.mivorio.dev260045.app472730.extra.PLAYER_TYPE", 3);
                startService(svc);
                break;

            case R.id.pause:
                if (audioService == null) {
                    return;
                }

                svc = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(svc);
                break;

            case R.id.stop:
                if (audioService == null) {
                    return;
                }

                svc = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(svc);
                break;

            case R.id.prev:
                if (isPlaybackActive()) {
                    svc = new Intent(audioService.getRewindAction(), null, this, audioService.getClass());
                    startService(svc);
                } else if (playlist != null) {
                    // Without active playback, previous and advance only change the local index;
                    // nothing plays until play is pressed, which then sends the new index.
                    playlist.previous();

                    /**
                     * Redraw list
                     */
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                            .show();
                }
                break;

            case R.id.next:
                if (isPlaybackActive()) {
                    svc = new Intent(audioService.getSkipAction(), null, this, audioService.getClass());
                    startService(svc);
                } else if (playlist != null) {
                    playlist.advance(AdvanceReason.MANUAL);

                    /**
                     * Redraw list
                     */
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                            .show();
                }
                break;

            case R.id.indicator_shuffle_box:
                // Shuffle toggles between SEQUENTIAL and SHUFFLE based on the current effective
                // mode, with a toast naming the new state.
                if (getPlaylistMode() == ShuffleMode.SEQUENTIAL) {
                    setPlaylistMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
                break;

            case R.id.indicator_repeat_box:
                // Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF, starting from
                // the stored name, or OFF when none is stored. A stored string that is not a
                // RepeatMode name makes valueOf throw.
                switch (RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev260045.app472730.AudioActivity", MODE_PRIVATE)
                        .getString(PREF_KEY_REPEAT_MODE, RepeatMode.OFF.name()))) {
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
                break;
        }
    }

    /**
     * Long-press actions. Group ids pick the action: 1 to 3 set ringtone, notification and alarm
     * sounds, 4 shares one track, 6 shows track info, 11 and 12 download with and without
     * autoplay, 13 cancels a download, 14 and 15 play, 16 and 17 pause and stop, 18 resets, 19
     * deletes the cached copy.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // An item id of -1 is passed on to the default handling.
        if (item.getItemId() == -1) {
            return super.onContextItemSelected(item);
        }

        // Item ids are the list positions set in onCreateContextMenu; adding listOffset turns them
        // back into playlist indices.
        int index = listOffset + item.getItemId();
        switch (item.getGroupId()) {
            case 1:
                // Each of these groups returns true even when its flag is off, so the selection is
                // consumed without any action.
                if (ringtoneEnabled) {
                    setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                }
                return true;

            case 2:
                if (notificationEnabled) {
                    setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                }
                return true;

            case 3:
                if (alarmEnabled) {
                    setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                }
                return true;

            case 4:
                if (shareEnabled) {
                    /**
                     * Share one track
                     */
                    Intent i = null;
                    if (playlist != null) {
                        AudioItem playerItem = playlist.getItem(index);
                        if (playerItem != null) {
                            // An empty label falls back to the theme-based text, as in
                            // createShareIntent.
                            String shareText = buildTrackLabel(playerItem);
                            if (shareText.length() == 0) {
                                shareText = getString(R.string.listening_to, ActivityUtils.getThemeName(this, lastTextColor));
                            }

                            i = new Intent(Intent.ACTION_SEND);
                            i.setType("text/plain");
                            i.putExtra(Intent.EXTRA_TEXT, shareText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (i != null) {
                        startActivity(i);
                    }
                }
                return true;

            case 6:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        // The item is remembered before dialog 3 opens, because onPrepareDialog
                        // for that dialog starts the fetch for pendingTrackItem.
                        pendingTrackItem = audioItem;
                        showDialog(3);
                    }
                }
                return true;

            case 11:
                if (playlist != null) {
                    /**
                     * Download the item and play it once it is cached
                     */
                    AudioItem fromPlaylist = playlist.getItem(index);
                    // Only downloadable, non-live items are queued. With a connected cache service
                    // the call is direct; otherwise the same request goes out as a DOWNLOAD intent
                    // with AUTOPLAY true.
                    if (fromPlaylist != null && fromPlaylist.isDownloadable() && !fromPlaylist.getSource().isLive()) {
                        if (audioCacheService != null) {
                            audioCacheService.startDownload(fromPlaylist.getUri(), false, true);
                        } else {
                            Intent cmd = new Intent("com.mivorio.dev260045.app472730.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            cmd.putExtra("com.mivorio.dev260045.app472730.extra.FROM_URI", fromPlaylist.getUri());
                            cmd.putExtra("com.mivorio.dev260045.app472730.extra.AUTOPLAY", true);
                            startService(cmd);
                        }
                    }
                }
                return true;

            case 12:
                if (playlist != null) {
                    /**
                     * Download the item without playing it
                     */
                    AudioItem fromPlaylist = playlist.getItem(index);
                    // Same as group 11, but the intent path sends AUTOPLAY false and the direct
                    // call passes false as its last argument.
                    if (fromPlaylist != null && fromPlaylist.isDownloadable() && !fromPlaylist.getSource().isLive()) {
                        if (audioCacheService != null) {
                            audioCacheService.startDownload(fromPlaylist.getUri(), false, false);
                        } else {
                            Intent cmd = new Intent("com.mivorio.dev260045.app472730.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            cmd.putExtra("com.mivorio.dev260045.app472730.extra.FROM_URI", fromPlaylist.getUri());
                            cmd.putExtra("com.mivorio.dev260045.app472730.extra.AUTOPLAY", false);
                            startService(cmd);
                        }
                    }
                }
                return true;

            case 13:
                // Cancelling needs a connected cache service; there is no intent path for it.
                if (playlist != null && audioCacheService != null) {
                    AudioItem fromPlaylist = playlist.getItem(index);
                    if (fromPlaylist != null) {
                        audioCacheService.cancelDownload(fromPlaylist.getUri());
                    }
                }
                return true;

            case 14:
                // Groups 14 and 15 both play the item at the selected index.
                playTrackAt(index);
                return true;

            case 15:
                playTrackAt(index);
                return true;

            case 16:
                /**
                 * Pause this item only if this is currently running track on a playlist that
                 * service is working with
                 */
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                    // Pause acts only when this row is the current track of the list the service
                    // is playing; for any other row the selection is consumed without effect.
                    audioService.updatePlaylist();
                    audioService.setAutoStart(false);
                    Intent cmd = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(cmd);
                }
                return true;

            case 17:
                /**
                 * Stop this item only if this is currently running track on a playlist that service
                 * is working with
                 */
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                    // Stop follows the same rule as pause: only the current track of the service's
                    // list is stopped.
                    audioService.updatePlaylist();
                    audioService.setAutoStart(false);
                    Intent cmd = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(cmd);
                }
                return true;

            case 18:
                if (audioService != null && playlist != null) {
                    boolean changed;
                    // If the row is the service's current track, playback is cleared and its cache
                    // progress set to 0; for other rows only the cache progress is set to 0, which
                    // needs a cache service. Rows are redrawn only when something changed.
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        /**
                         * Stop service if currently running the item
                         */
                        audioService.updatePlaylist();
                        audioService.setAutoStart(false);
                        audioService.clearPlayback();
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItemUri(index), 0);
                        }
                        changed = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getItemUri(index), 0);
                        changed = true;
                    } else {
                        changed = false;
                    }

                    if (changed) {
                        /**
                         * Notify that list has changed so that availability is updated promptly
                         */
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                return true;

            case 19:
                /**
                 * Delete cached item
                 */
                if (playlist != null) {
                    AudioItem fromPlaylist = playlist.getItem(index);
                    if (fromPlaylist != null) {
                        // Deletion goes straight to a connected cache service, or otherwise as a
                        // DELETE intent carrying the item URI.
                        if (audioCacheService != null) {
                            audioCacheService.deleteItem(fromPlaylist.getUri());
                        } else {
                            /**
                             * Send intent to service to finish job
                             */
                            Intent cmd = new Intent("com.mivorio.dev260045.app472730.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            cmd.putExtra("com.mivorio.dev260045.app472730.extra.FROM_URI", fromPlaylist.getUri());
                            startService(cmd);
                        }
                    }
                }
                return true;
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Sets up the layout and controls, restores dialog and title state after rotation, and starts
     * obtaining a playlist: through the manager when the resources are expandable, otherwise built
     * at once from resource arrays.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The controls layout is inflated into the stub; if inflation yields no view, the stub is
        // hidden.
        setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(-1);
            View view = stub.inflate();
            if (view != null) {
                TextView textView = (TextView) view.findViewById(R.id.track_title);
                if (textView != null) {
                    try {
                        /**
                         * Sets default text color to light gray
                         */
                        int presetGray = ColorParser.parse("#bebebe");
                        // If parsing throws, the assignment is skipped and the layout's own text
                        // color stays.
                        textView.setTextColor(presetGray);
                    }
                    catch (IllegalArgumentException e) {
                    }
                }
            } else {
                stub.setVisibility(View.GONE);
            }
        }

        // Each button found here gets this activity as its click listener, routing it to onClick.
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

        // The theme id is read only while lastTextColor still holds its -1 default.
        if (lastTextColor == -1) {
            lastTextColor = ActivityUtils.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActivityUtils.setupActionBar(actionBar, false, sWidgetHelper.shouldUseHomeAsUp(this, "list"));
            ActivityUtils.applyTheme(this, actionBar, lastTextColor);
        }

        ListView list = getListView();
        // Registering the list makes long presses open the menu built in onCreateContextMenu.
        registerForContextMenu(list);

        View mainView = findViewById(R.id.background_frosting);
        if (mainView != null) {
            mainView.setBackgroundColor(0x7f333333);
        }

        /**
         * Check for state preserved during pause (like rotation)
         */
        if (savedInstanceState != null) {
            // These keys match those written in onSaveInstanceState; a fresh start skips this
            // block and the fields keep their defaults.
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            // A restored title is reapplied at once, before any service broadcast arrives.
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            // Refresh and expandability flags come back too, so onCreateOptionsMenu rebuilds the
            // same refresh item and restarts a pending progress.
            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        needsSync = false;

        /**
         * Load playlist - this action sends intent to service and result is processed by
         * onReceive() handler
         */
        if (!Radio103615_PlaylistManager.isLoadingOrExpanding(this)) {
            // With the manager idle, expandable resources mean the list comes from the manager
            // through loadPlaylist with the refresh action enabled; otherwise the list is built
            // directly from the resource arrays and shown at once.
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio103615_track_types, R.array.Radio103615_track_files);
            if (playlistExpandable) {
                // The maximum age passed is one day, 1000 * 60 * 60 * 24 = 86,400,000 ms, but 0
                // when a track info dialog is showing or a fetch is pending.
                needRefreshAction = true;
                /**
                 * If track info was requested then don't let the saved playlist expire
                 */
                loadPlaylist(!showingTrackInfo && !(pendingTrackItem != null) ? 1000 * 60 * 60 * 24 : 0);
            } else {
                /**
                 * Use playlist from resources
                 */
                playlist = new PlaylistExpander(this)
                        .setFolder(DEFAULT_PLAYLIST_FOLDER)
                        .setResources(this, R.array.Radio103615_track_files, R.array.Radio103615_track_titles, R.array.Radio103615_track_descriptions, R.array.Radio103615_track_types)
                        .setLoadMode(ExpandMode.AUTOMATIC)
                        .setShuffleMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();

                /**
                 * Show playlist
                 */
                updateListAdapter(list);
            }
        } else {
            // While the manager is still loading or expanding, no new request is sent; its result
            // reaches PlaylistManagerReceiver once onStart registers it. Expandability is
            // recomputed only on a fresh start, since a restore already read it from the bundle.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio103615_track_types, R.array.Radio103615_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio103615_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        /**
         * Confine volume changes to media
         */
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.attach(this, (LinearLayout) findViewById(R.id.contentLayout));

        ThemeHelper.apply(this);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * The menu item id is the raw list position, and onContextItemSelected adds listOffset again
     * to get the index. With no playlist or an invalid index, only what the superclass added
     * remains.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + listOffset;

        if (playlist == null || !playlist.isValidIndex(index)) {
            return;
        }

        AudioItem item = playlist.getItem(index);
        if (item != null) {
            menu.setHeaderTitle(item.getTitle());

            // Track info is offered only for a real item; the ringtone entry also needs telephony,
            // matching the check in setAsRingtone.
            menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        if (ringtoneEnabled && hasPhoneService()) {
            menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
        }
        if (notificationEnabled) {
            menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
        }
        if (alarmEnabled) {
            menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
        }
        if (shareEnabled) {
            menu.add(4, info.position, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * Dialog ids: 0 comes from DialogFactory, 2 is the track info dialog and 3 the progress dialog
     * shown while info is fetched; any other id goes to the default handling.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        ProgressDialog dialog;
        switch (id) {
            case 0:
                return DialogFactory.create(this);

            case 2:
                LayoutInflater factory = LayoutInflater.from(this);
                View view = factory.inflate(R.layout.audio_track_info, null);
                // Each creation replaces the kept view, as happens when the dialog is rebuilt
                // after rotation.
                trackInfoView = view;

                return new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(view)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int whichButton) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialogInterface) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();

            case 3:
                dialog = new ProgressDialog(this);
                dialog.setMessage(getString(R.string.getting_track_info));
                dialog.setIndeterminate(true);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    // Cancelling the progress dialog cancels the running fetch and forgets the
                    // pending item.
                    public void onCancel(DialogInterface dialogInterface) {
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                        }
                        pendingTrackItem = null;
                    }
                });
                return dialog;
        }

        return super.onCreateDialog(id);
    }

    /**
     * Inflates the list menu, then the default menu. The share item gets a ShareActionProvider
     * loaded with createShareIntent, or is removed. The refresh item is kept only when
     * needRefreshAction is set, and a progress requested earlier through progressWhenReady starts
     * now that the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareProviderEnabled) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
                showRefreshProgress();
            }
        } else {
            // With no refresh item, refreshMenuItem stays null, so later show and hide calls only
            // touch the flag.
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any info fetch and drops references to the pending item, the service and the
     * frosting image's drawables.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingTrackItem = null;
        audioService = null;

        if (frostingImage != null) {
            frostingImage.setImageDrawable(null);
            frostingImage.setBackgroundDrawable(null);
            frostingImage = null;
        }
    }

    /**
     * Negative indices are ignored; the default handling runs for every click.
     */
    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        int index = listOffset + position;
        if (index >= 0) {
            playTrackAt(index);
        }
        super.onListItemClick(list, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        boolean handled = false;
        switch (itemId) {
            case R.id.stop:
                if (audioService != null) {
                    Intent svc = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(svc);
                }
                handled = true;
                break;

            case R.id.refresh:
                // The scroll position is saved before re-expanding so the rebuilt list can return
                // to it in updateListAdapter.
                savePlaybackState();
                expandPlaylist();
                handled = true;
                break;

            case R.id.share:
                Intent intent = createShareIntent();
                startActivity(intent);
                handled = true;
                break;

            // Shuffle items leave handled false, so after changing the mode they still go to
            // ActivityUtils.handleOptionsItem and the default handling.
            case R.id.shuffle_mode_on:
                setPlaylistMode(ShuffleMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(ShuffleMode.SEQUENTIAL, null);
                break;

            // Repeat items count as handled only when a playlist exists; otherwise they fall
            // through like unknown items.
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

            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
                        .show();
                handled = true;
                break;

            default:
                break;
        }

        // Items not handled above go first to ActivityUtils, then to the superclass.
        if (!handled) {
            /**
             * Use default handler if not handled above
             */
            if (!ActivityUtils.handleOptionsItem(this, item)) {
                handled = super.onOptionsItemSelected(item);
            } else {
                handled = true;
            }
        }

        return handled;
    }

    /**
     * Saves scroll position and playback state on every pause, so updateListAdapter can restore
     * them later; configChanging is reset here.
     */
    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        savePlaybackState();

        configChanging = false;
    }

    /**
     * For dialog 2, fills the view from the trackInfo fields and hides each row whose value is
     * empty. For dialog 3, starts the fetch whose result ends in showTrackInfo.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        TextView text = null;

        switch (id) {
            case 2:
                // Nothing is filled when the dialog is not meant to be showing.
                if (!showingTrackInfo) {
                    return;
                }

                if (trackInfoView != null) {
                    /**
                     * Set title
                     */
                    text = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (text != null) {
                        // The title row is always shown, with a placeholder string when the title
                        // is empty.
                        if (trackInfoTitle == null || trackInfoTitle.length() == 0) {
                            text.setText(getString(R.string.track_has_no_title));
                        } else {
                            text.setText(trackInfoTitle);
                        }
                    }

                    View heading;
                    View pos;

                    /**
                     * Set artist if any
                     */
                    heading = trackInfoView.findViewById(R.id.artist_heading);
                    pos = trackInfoView.findViewById(R.id.artist_line);
                    text = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    // Each optional row has a heading, a separator line and a text; all three are
                    // hidden together when the value is null or empty, and shown together
                    // otherwise.
                    if (trackInfoArtist == null || trackInfoArtist.length() == 0) {
                        /**
                         * Hide track info that isn't there
                         */
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (pos != null) {
                            pos.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    } else {
                        /**
                         * Show track info that is there
                         */
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (pos != null) {
                            pos.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoArtist);
                            text.setVisibility(View.VISIBLE);
                        }
                    }

                    /**
                     * Set album if any
                     */
                    heading = trackInfoView.findViewById(R.id.album_heading);
                    pos = trackInfoView.findViewById(R.id.album_line);
                    text = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum == null || trackInfoAlbum.length() == 0) {
                        /**
                         * Hide track info that isn't there
                         */
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (pos != null) {
                            pos.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    } else {
                        /**
                         * Show track info that is there
                         */
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (pos != null) {
                            pos.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoAlbum);
                            text.setVisibility(View.VISIBLE);
                        }
                    }

                    /**
                     * Set year if any
                     */
                    heading = trackInfoView.findViewById(R.id.year_heading);
                    pos = trackInfoView.findViewById(R.id.year_line);
                    text = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear == null || trackInfoYear.length() == 0) {
                        /**
                         * Hide track info that isn't there
                         */
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (pos != null) {
                            pos.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    } else {
                        /**
                         * Show track info that is there
                         */
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (pos != null) {
                            pos.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoYear);
                            text.setVisibility(View.VISIBLE);
                        }
                    }

                    /**
                     * Set shoutcast if any
                     */
                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    pos = trackInfoView.findViewById(R.id.shoutcast_line);
                    text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast == null || trackInfoShoutcast.length() == 0) {
                        /**
                         * Hide track info that isn't there
                         */
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (pos != null) {
                            pos.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    } else {
                        /**
                         * Show track info that is there
                         */
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (pos != null) {
                            pos.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoShoutcast);
                            text.setVisibility(View.VISIBLE);
                        }
                    }

                    /**
                     * Set description if any
                     */
                    heading = trackInfoView.findViewById(R.id.description_heading);
                    pos = trackInfoView.findViewById(R.id.description_line);
                    text = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription == null || trackInfoDescription.length() == 0) {
                        /**
                         * Hide track info that isn't there
                         */
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (pos != null) {
                            pos.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    } else {
                        /**
                         * Show track info that is there
                         */
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (pos != null) {
                            pos.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoDescription);
                            text.setVisibility(View.VISIBLE);

                            /**
                             * Position scroll bar at "saved" position
                             */
                            final ScrollView scrollview = ((ScrollView) trackInfoView.findViewById(R.id.scrollview));
                            if (scrollview != null) {
                                scrollview.post(new Runnable() {
                                    public void run() {
                                        // Posting waits until layout, since heights read 0 before
                                        // it. The offset is clamped to the bottom: with a saved
                                        // 500, a visible height of 300 and content of 700, 800
                                        // exceeds 700, so it scrolls to 400. The saved value is
                                        // used once.
                                        int scrollViewHeight = scrollview.getHeight();
                                        int scrollChildHeight = scrollview.getChildAt(0).getMeasuredHeight();
                                        if (trackInfoScrollY + scrollViewHeight > scrollChildHeight) {
                                            scrollview.scrollTo(0, scrollChildHeight - scrollViewHeight);
                                        } else {
                                            scrollview.scrollTo(0, trackInfoScrollY);
                                        }
                                        trackInfoScrollY = 0;
                                    }
                                });
                            }
                        }
                    }
                }
                break;

            case 3:
                final AudioItem playbackItem = pendingTrackItem;
                if (playbackItem != null) {
                    // Live streams fetch stream info unless the URI equals lastBadHtml, in which
                    // case the dialog opens with empty info. Other items read metadata from the
                    // asset file when isAsset holds, otherwise from the URI.
                    if (playbackItem.getSource().isLive()) {
                        String url = playbackItem.getUri();
                        if (isNewTrackText(url)) {
                            /**
                             * Fetch the stream info; the task shows the info dialog when finished
                             */
                            pendingTrackItem = playbackItem;
                            StreamInfoListener callback = new StreamInfoListener(this, playbackItem);
                            StreamInfoTask streamInfoTask = new StreamInfoTask(callback);
                            infoTask = streamInfoTask;
                            streamInfoTask.execute(playbackItem.getUri());
                        } else {
                            showTrackInfo(playbackItem, StreamInfo.empty());
                        }
                    } else {
                        pendingTrackItem = playbackItem;

                        /**
                         * Invoke using asset file if its "local", else using URL
                         */
                        TrackInfoCallbackB callback = new TrackInfoCallbackB(this, playbackItem);
                        if (playbackItem.isAsset()) {
                            MetadataLoadTask trackInfoTask = new MetadataLoadTask(callback);
                            infoTask = trackInfoTask;
                            try {
                                String url = playbackItem.getUri();
                                String folder = (playlist != null) ? playlist.getFolder() : null;
                                if (folder != null && !"".equals(folder)) {
                                    // Asset paths are relative to the playlist folder: folder
                                    // "radio" and URI "a.mp3" open "radio/a.mp3". A missing or
                                    // empty folder uses the URI as is.
                                    url = folder + "/" + url;
                                }
                                AssetFileDescriptor afd = this.getAssets().openFd(url);
                                trackInfoTask.execute(afd);
                            } catch (IOException e) {
                                e.printStackTrace();
                                // When the asset cannot be opened, the task is dropped and the
                                // dialog opens with empty info instead.
                                infoTask = null;
                                pendingTrackItem = null;
                                if (uiHandler != null) {
                                    uiHandler.post(new Runnable() {
                                        public void run() {
                                            showTrackInfo(playbackItem, StreamInfo.empty());
                                        }
                                    });
                                }
                            }
                        } else {
                            TrackMetadataTask trackInfoTask = new TrackMetadataTask(callback);
                            infoTask = trackInfoTask;
                            trackInfoTask.execute(new String[] { playbackItem.getUri() });
                        }
                    }
                } else {
                    // With no pending item there is nothing to fetch, so the progress dialog is
                    // removed and the failure told. This is posted so it runs after prepare returns.
                    if (uiHandler != null) {
                        uiHandler.post(new TrackInfoErrorToastB(this));
                    }
                }

                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only expandable lists react: an EXPANDED status reruns expansion, while SAVED reloads the
     * file with a one-day maximum age.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Radio103615_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(1000 * 60 * 60 * 24);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Only held here; applied in onResume once the list is ready.
        listState = state.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        /**
         * Restore list state saved in onSaveInstanceState()
         */
        if (listState != null) {
            // Cleared after use so later resumes keep the current scroll position.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Writes list state and dialog fields under the keys onCreate reads back. The pending item is
     * saved only when present, and the scroll offset only while the info dialog shows.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo) {
            /**
             * Remember scroll position of the track info
             */
            if (trackInfoView != null) {
                View v = trackInfoView.findViewById(R.id.scrollview);
                if (v != null) {
                    // Read from the live view now, because the recreated dialog's onPrepareDialog
                    // uses it to scroll back.
                    trackInfoScrollY = v.getScrollY();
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
        outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds to the audio service with a START intent and registers three receivers, each guarded
     * by a null check so repeated starts never register twice; onStop undoes both. The final
     * refresh does nothing until the service is connected.
     */
    @Override
    protected void onStart() {
        super.onStart();

        ActivityTracker.onStart(this);

        ActivityUtils.updateActionBar(getSupportActionBar(), lastTextColor);

        /**
         * Get stored playback mode
         */
        playerMode = PodcastPreferences.getDefaultPlayMode(this);

        /**
         * Bind to the audio service
         */
        if (!serviceBound && !serviceBinding) {
            // serviceBinding is set before bindService so playTrackAt will not bind again while
            // this request is pending.
            serviceBinding = true;
            Intent intent = new Intent("com.mivorio.dev260045.app472730.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev260045.app472730.extra.PLAYER_TYPE", 3);
            bindService(intent, playerConnection, BIND_AUTO_CREATE);
        }

        /**
         * Receiving messages from audio service that depend on its state
         */
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app472730.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev260045.app472730.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev260045.app472730.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev260045.app472730.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev260045.app472730.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        /**
         * Receiving messages from set ringtone service
         */
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app472730.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev260045.app472730.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        /**
         * Receiving messages from playlist manager
         */
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app472730.Radio103615.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev260045.app472730.Radio103615.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev260045.app472730.Radio103615.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev260045.app472730.Radio103615.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev260045.app472730.Radio103615.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        /**
         * Update UI to reflect latest information from service
         */
        updatePlaybackUi();
    }

    /**
     * Saves an expandable list unless the manager is already saving or expanding, cancels the
     * background task, unbinds, unregisters the receivers, stops clock updates and drops view
     * references so they are looked up again after a restart.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable && !Radio103615_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (backgroundTask != null) {
            backgroundTask.cancel(true);
            backgroundTask = null;
        }

        // Unbinding also covers a pending bind, since bindService has already been called whenever
        // serviceBinding is set.
        if (serviceBound || serviceBinding) {
            unbindService(playerConnection);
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

        if (currentTimeView != null) {
            currentTimeView.removeCallbacks(seekUpdater);
        }

        /**
         * Get rid of dependencies
         */
        trackTitleView = null;
        // With these references cleared, the views are looked up again on next use, and a null
        // title view makes updatePlaybackUi reapply the now-playing text.
        seekBar = null;

        // The menu may be rebuilt on return, so any progress state and pending request are cleared
        // here.
        hideRefreshProgress();

        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Formats the title of a track.
     * @param item The track.
     * @return The "listening to" text for the track, or "" when there is no label.
     */
    private String buildTrackLabel(AudioItem item) {
        // Builds a title with optional details: "Song" with artist "A", no album and year "1999"
        // becomes "Song (A, 1999)". The URI follows when isShowUri holds.
        String trackLabel = "";
        // A null item gives "", so callers can fall back to the app name.
        if (item == null) {
            return "";
        }

        String trackTitle = item.getTitle();
        if (trackTitle != null && trackTitle.length() > 0) {
            trackLabel = trackTitle;
            String trackArtist = item.getArtist();
            String trackAlbum = item.getAlbum();
            String trackYear = item.getYear();
            boolean hasArtist = trackArtist != null && trackArtist.length() > 0;
            boolean hasAlbum = trackAlbum != null && trackAlbum.length() > 0;
            boolean hasYear = trackYear != null && trackYear.length() > 0;
            // Parentheses appear only when at least one of artist, album or year is present; for
            // example album and year alone give "Song (Album, 2001)".
            if (hasArtist || hasAlbum || hasYear) {
                trackLabel += " (";
                if (hasArtist) {
                    trackLabel += trackArtist;
                    if (hasAlbum) {
                        trackLabel += ", " + trackAlbum;
                    }
                    if (hasYear) {
                        trackLabel += ", " + trackYear;
                    }
                } else if (hasAlbum) {
                    trackLabel += trackAlbum;
                    if (hasYear) {
                        trackLabel += ", " + trackYear;
                    }
                } else if (hasYear) {
                    trackLabel += trackYear;
                }
                trackLabel += ")";
            }
            if (item.isShowUri()) {
                if (trackLabel.length() > 0) {
                    trackLabel += " ";
                }
                trackLabel += item.getUri();
            }
        } else {
            // Untitled items use the URI, whether or not isShowUri is set.
            String trackUrl = item.getUri();
            if (trackUrl != null && trackUrl.length() > 0) {
                trackLabel = item.getUri();
            }
        }

        // A non-empty label is wrapped in the listening_to string; an empty one stays empty.
        return trackLabel.length() > 0 ? getString(R.string.listening_to, trackLabel) : "";
    }

}
