/*
 * Shows a radio playlist as a list and controls playback of it through a bound AudioService. It
 * also offers actions on each track: ringtone, notification or alarm sound, share, track info, and
 * cache download or delete. When the resource arrays describe an expandable playlist, the list is
 * loaded or expanded through Radio103564_PlaylistManager and the results come back through
 * Radio103564$PlaylistManagerReceiver. Otherwise the list is built from the arrays right away.
 * Playback events reach the screen through Radio103564$AudioServiceReceiver, which calls the
 * package-private helpers and fields here. onStart binds the service and registers the receivers,
 * and onStop undoes both, so the service and the cached views are only used between those two
 * calls.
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

public class Radio103564 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Folder given to every PlaylistExpander here. It is also the fallback asset folder in
     * onPrepareDialog, where a track's location is built as folder + "/" + file.
     */
    private static final String PLAYLIST_NAME = "Radio103564/radio_playlist_472730_260045_103564";

    private static boolean sFirstRun = true;
    private static HomeAsUpResolver homeAsUpResolver = new HomeAsUpResolver();

    private Radio103564$PlaylistManagerReceiver playlistManagerReceiver;
    private CancelableTask trackInfoLoadTask;
    private View trackInfoView;
    /**
     * Vertical scroll of the track info dialog. It is saved only while that dialog is showing and
     * restored in onCreate, with 0 as the default.
     */
    int trackInfoScrollY;
    /**
     * The trackInfo* strings are filled by setTrackInfo, shown by onPrepareDialog for dialog 2,
     * and kept across recreation through the saved instance state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Track whose info is being fetched. The context menu's track info action sets it,
     * onPrepareDialog for dialog 3 reads it, and showTrackInfo clears it. It is saved as
     * GettingTrackInfo so that a recreated activity knows a fetch was pending.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * The running metadata or stream info task, cancelled in onDestroy.
     */
    AsyncTask trackInfoTask;
    /**
     * isNewHtml compares a live stream's URI against this value; a URI equal to it skips the
     * stream info fetch and shows empty info. It is kept across recreation under LastBad7Html.
     */
    volatile String lastBadHtml;
    /**
     * True when the resource arrays describe an expandable playlist. It selects the manager path
     * in onCreate and enables reloading in onRestart and saving in onStop.
     */
    private boolean playlistExpandable;
    boolean restorePending;
    private boolean wasRetained;
    private Parcelable listState;
    private MenuItem refreshMenuItem;
    /**
     * Set when progress is requested before the refresh menu item exists. onCreateOptionsMenu then
     * shows the progress once it has found the item.
     */
    private boolean progressWhenReady;
    /**
     * Keeps the refresh item in the options menu; when false, onCreateOptionsMenu removes it.
     */
    private boolean refreshPending;
    boolean showingTrackInfo;
    /**
     * Added to list positions to get playlist indices in the click and context menu handlers.
     */
    private int listOffset;
    Playlist playlist;
    CancelableTask backgroundTask;
    SeekBar seekBar;
    TextView timeCurrentView;
    private TextView trackTitleView;
    private ImageView albumArtView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Last text passed to setTrackTitle, kept even when the view is missing. The receivers compare
     * it with the no_track string, and it is restored in onCreate.
     */
    String statusText;
    AudioService audioService;
    private Radio103564$AudioServiceReceiver audioServiceReceiver;
    boolean audioCacheBound;
    AudioCacheService audioCacheService;
    private Radio103564$SetRingtoneReceiver ringtoneReceiver;
    /**
     * -1 means the theme has not been resolved yet; onCreate then asks ActivityUtils for it.
     */
    int themeId = -1;
    private PlaybackMode playerMode = PlaybackMode.STREAM;
    private Toast statusToast = null;
    /**
     * audioServiceBinding is set before bindService is called, so onStart and playTrack do not
     * bind twice while a connection is pending. onStop unbinds when either flag is set and clears
     * both.
     */
    boolean audioServiceBound = false;
    private boolean audioServiceBinding = false;
    private boolean ringtoneEnabled = false;
    private boolean notificationSoundEnabled = false;
    private boolean alarmSoundEnabled = false;
    private boolean shareEnabled = true;
    private boolean showShareAction = false;
    boolean showingDialog = false;
    /**
     * Created on the activity's thread, so runnables posted from task callbacks run in the UI's
     * message queue.
     */
    private final Handler uiHandler = new Handler();
    private int lastRotation = -1;
    private ServiceConnection audioServiceConnection = new SecondaryPlayerServiceConnection(this);
    private ServiceConnection audioCacheServiceConnection = new AudioCacheServiceConnection(this);
    /**
     * Blinks the time display while playback is paused; stopProgressIndicator makes the time
     * visible again.
     */
    ProgressIndicator progressBarHelper = new ProgressIndicator(new ProgressIndicatorListener(this));
    /**
     * Posted on the time view one second later by updatePlaybackUi and removed in onStop.
     */
    Runnable timeTicker = new TimeTickerRunnable(this);

    /**
     * Builds share text for an item. For example, title "Song", artist "A", no album and year
     * "1999" gives "Song (A, 1999)". With isShowUri set, a space and the URI are appended. With no
     * title, the bare URI is used. With neither, the result is "".
     */
    private String describeItem(final AudioItem item) {
        String msg = "";

        if (item != null) {
            String title = item.getTitle();
            if ((title != null) && (title.length() > 0)) {
                String artist = item.getArtist();
                final String album = item.getAlbum();
                final String yearStr = item.getYear();
                final boolean haveArtist = (artist != null) && (artist.length() > 0);
                final boolean haveAlbum = (album != null) && (album.length() > 0);
                final boolean haveYear = (yearStr != null) && (yearStr.length() > 0);
                // The parenthesis is added only when at least one of artist, album or year is
                // non-empty, and it lists them in that order, separated by ", ".
                if (haveArtist || haveAlbum || haveYear) {
                    title += " (";
                    if (haveArtist) {
                        title += artist;
                        if (haveAlbum) {
                            title += ", " + album;
                        }
                        if (haveYear) {
                            title += ", " + yearStr;
                        }
                    } else if (haveAlbum) {
                        title += album;
                        if (haveYear) {
                            title += ", " + yearStr;
                        }
                    } else if (haveYear) {
                        title += yearStr;
                    }
                    title += ")";
                }

                if (item.isShowUri()) {
                    if (title.length() > 0) {
                        title += " ";
                    }

                    title += item.getUri();
                }

                msg = title;
            } else {
                // A title-less item ignores artist, album, year and the isShowUri flag and is
                // described by its URI alone.
                title = item.getUri();
                if ((title != null) && (title.length() > 0)) {
                    msg = item.getUri();
                }
            }
        }

        // A non-empty text is wrapped in listening_to; an empty msg stays "".
        msg = (msg.length() > 0) ? getString(R.string.listening_to, msg) : "";
        return msg;
    }

    /**
     * Checks run in a fixed order: external storage mounted, playlist present, valid index, not a
     * live stream, and, for TYPE_RINGTONE only, a phone radio. The first check that fails shows
     * its own toast. When all pass, SetRingtoneService gets the item, the playlist folder and the
     * type, and its result comes back as a broadcast to the ringtone receiver.
     */
    private void setAsRingtone(final int trackIndex, final int ringtoneType) {
        final String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                final AudioItem item = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;

                if (item != null) {
                    if (item.getSource().isLive()) {
                        Toast.makeText(Radio103564.this, getString(R.string.unable_to_set_live_stream, ringtoneLabel(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else if (!hasPhone() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(Radio103564.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        final Intent intent = new Intent(Radio103564.this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev260045.app472730.SetRingtoneService.AUDIO_ITEM", item);
                        final String audioFolder = playlist.getFolder();
                        intent.putExtra("com.mivorio.dev260045.app472730.SetRingtoneService.AUDIO_FOLDER", audioFolder);
                        intent.putExtra("com.mivorio.dev260045.app472730.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(Radio103564.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(Radio103564.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(Radio103564.this, getString(R.string.unable_to_set_no_external_storage, ringtoneLabel(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to read Radio103564_playlist.json, passing maxAgeMillisecs through
     * unchanged. The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the second one
     * makes the receiver expand the playlist instead.
     */
    private void loadPlaylist(final long maxAgeMillisecs) {
        final Intent intent = new Intent("com.mivorio.dev260045.app472730.Radio103564.PlaylistManager.action.LOAD", null, this, Radio103564_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", "Radio103564_playlist.json");
        intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
        startService(intent);
    }

    /**
     * The first call creates the PlaylistAdapter, and later calls only swap the playlist into it.
     * The scroll position is then restored from the listIndex/listTop values that savePosition
     * wrote, for example index 5 and top -30 puts row 5 thirty pixels above the list's top edge.
     */
    void updateList(final ListView list) {
        if (list != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio103564));
            } else {
                // Only swap the contents of the existing adapter
                final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                final int index = prefs.getInt("listIndex", 0);
                final int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            // Because && binds tighter than ||, track 0 is played when the service is idle, or
            // when it is paused on a different playlist. The flag is then cleared, so this happens
            // at most once.
            if (restorePending && (playlist != null) && (audioService != null)) {
                final boolean isPlayingSelectedPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isIdle() || audioService.isPaused() && !isPlayingSelectedPlaylist) {
                    playTrack(0);
                }

                restorePending = false;
            }
        }
    }

    /**
     * The task and pending item are cleared first, so onSaveInstanceState stops recording a fetch
     * in progress. The dialog update is posted to uiHandler rather than run on the caller's
     * thread.
     */
    void showTrackInfo(final AudioItem item, final StreamInfo info) {
        trackInfoTask = null;
        pendingTrackInfoItem = null;

        if (uiHandler != null) {
            uiHandler.post(new TrackLoadRunnableSecond(this, item, info));
        }
    }

    /**
     * A null info, or one that is the same object as StreamInfo.empty(), gives just the item's
     * title and no stream section. Otherwise the title becomes the item title, two line separators
     * and the song title. The stream section lists online or offline status (status 0 means
     * offline), listeners, peak, maximum and bitrate, one per line. Artist, album and year are
     * always blanked, so the dialog hides those sections.
     */
    void setTrackInfo(final AudioItem item, final StreamInfo info) {
        if (info != null && info != StreamInfo.empty()) {
            final String newline = System.getProperty("line.separator");
            if (info.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + newline + newline + info.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }

            trackInfoShoutcast = new StringBuilder()
                    .append(info.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                            info.getCurrentListeners(), info.getUniqueListeners()))
                    .append(newline)
                    .append(getString(R.string.metadata_peak_listeners, info.getPeakListeners()))
                    .append(newline)
                    .append(getString(R.string.metadata_max_listeners, info.getMaxListeners()))
                    .append(newline)
                    .append(getString(R.string.metadata_bitrate, info.getBitrate()))
                    .toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }

        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * The mode is set on both the activity's and the service's playlist, since they can be
     * separate objects. It is stored as PLAYLIST_MODE so later sessions start with it. The menu
     * passes null for msg, which shows no toast.
     */
    private void setPlaylistMode(final ShuffleMode newValue, final String msg) {
        if (playlist != null) {
            playlist.setShuffleMode(newValue);
        }

        final Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.setShuffleMode(newValue);
        }

        final SharedPreferences config = getSharedPreferences("com.mivorio.dev260045.app472730.AudioActivity", MODE_PRIVATE);
        if (config != null) {
            final SharedPreferences.Editor editor = config.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", newValue.name());
                editor.commit();
            }
        }

        if ((msg != null) && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * The mode is stored as REPEAT_MODE, which is what the repeat button in onClick reads to pick
     * the next mode in the cycle.
     */
    private void setRepeatMode(final RepeatMode newValue, final String msg) {
        if (audioService != null) {
            audioService.setRepeatMode(newValue);
        }

        if (playlist != null) {
            playlist.setRepeatMode(newValue);
        }

        final SharedPreferences config = getSharedPreferences("com.mivorio.dev260045.app472730.AudioActivity", MODE_PRIVATE);
        if (config != null) {
            final SharedPreferences.Editor editor = config.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", newValue.name());
                editor.commit();
            }
        }

        if ((msg != null) && (msg.length() > 0)) {
            showToast(msg);
        }
    }

    /**
     * The pause button is shown only when playing is true and the service is playing this
     * activity's playlist; in every other case the play button is shown. The buttons are looked up
     * lazily in case onCreate did not find them.
     */
    void updatePlayButtons(final boolean playing) {
        final boolean playerRunning = playing && isPlayingPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            if (playerRunning) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (playerRunning) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty, and a file exists at the
     * path the cache service gives for it.
     */
    boolean isCached(final String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * False for null and for the URI last recorded in lastBadHtml; onPrepareDialog uses it to
     * decide whether to fetch stream info.
     */
    boolean isNewHtml(final String html) {
        return (html != null) && !html.equals(lastBadHtml);
    }

    /**
     * Requires a list adapter, because the item is checked through it. The current index is set
     * even when no service is bound. Clearing trackTitleView makes updatePlaybackUi read the new
     * now-playing text, since it sets the title only when that view is not cached. If the service
     * is not bound yet, the same intent is used to bind it, once.
     */
    void playTrack(final int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }

        if (getListAdapter().getItem(trackIndex) != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.updatePlaylist();
            audioService.setAutoStart(false);
            final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev260045.app472730.extra.TRACK_INDEX", trackIndex);
            startService(intent);
            trackTitleView = null;
            if (!audioServiceBound) {
                if (!audioServiceBinding) {
                    audioServiceBinding = true;
                    bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                }
            } else {
                updatePlaybackUi();
            }
        }
    }

    /**
     * Pushes a newly loaded or expanded playlist to the service while keeping playback position.
     * When the service's list no longer matches the activity's current list and is a different
     * playlist from the new one, it returns without changing the service. When the service's list
     * is the same playlist as the new one, the index of the playing track is carried across. In
     * both remaining cases the service's playback state is copied onto the new list before the
     * list is handed over.
     */
    void mergePlaylist(final Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            final Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.reset();
                if (!servicePlaylist.matches(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }

                    // startIndex is either the index of the selected track, or -1
                    int startIndex = servicePlaylist.getCurrentIndex();
                    // The service's current index is kept only if it points at the item the
                    // service is playing. Otherwise the item is searched for in the new list, by
                    // item and then by URI. -1 means no match, and the new list's index is then
                    // left alone.
                    if (startIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(startIndex), audioService.getCurrentItem())) {
                        final AudioItem activeItem = audioService.getCurrentItem();
                        if (activeItem != null) {
                            startIndex = newPlaylist.indexOf(activeItem);
                            if (startIndex == -1) {
                                startIndex = newPlaylist.indexOf(activeItem.getUri());
                            }
                        } else {
                            startIndex = -1;
                        }
                    }

                    if (newPlaylist.isValidIndex(startIndex)) {
                        newPlaylist.setCurrentIndex(startIndex);
                    }
                }

                newPlaylist.setPlaybackState(audioService.getState());
            }

            audioService.setPlaylist(newPlaylist);
            audioService.updatePlaylist();
        }
    }

    /**
     * A single Toast is reused, so a new message replaces the one showing instead of queueing
     * behind it. Empty or null text is ignored.
     */
    private void showToast(final String text) {
        if (text != null && text.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (statusToast != null) {
                statusToast.setText(text);
                statusToast.show();
            }
        }
    }

    /**
     * Only the three RingtoneManager types are accepted; any other value throws
     * IllegalArgumentException.
     */
    private String ringtoneLabel(final int ringtoneType) {
        String result;

        switch (ringtoneType) {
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
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return result;
    }

    void setTimeText(final String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }

        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * statusText is updated before the view lookup, so the text is kept for saved state even
     * before the controls exist.
     */
    final void setTrackTitle(final String name) {
        statusText = name;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(name);
        }
    }

    /**
     * The template carries the folder, modes and owner, and it is stored as the manager's current
     * playlist before the service starts. The track resources travel as intent extras. The
     * expanded list comes back through PLAYLIST_EXPANDED or an ERROR broadcast. If no template can
     * be built, the current list is shown again.
     */
    final void expandPlaylist() {
        final Intent intent = new Intent("com.mivorio.dev260045.app472730.Radio103564.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio103564_PlaylistManager.class);

        Playlist template = new PlaylistExpander(this).setFolder(PLAYLIST_NAME)
                .setLoadMode(ExpandMode.AUTOMATIC)
                .setShuffleMode(playlistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName())
                .build();
        if (template != null) {
            Radio103564_PlaylistManager.setCurrentPlaylist(template);
            intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILES_RES_ID", R.array.Radio103564_track_files);
            intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio103564_track_titles);
            intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio103564_track_descriptions);
            intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio103564_track_types);
            intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", "Radio103564_playlist.json");
            intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateList(getListView());
        }
    }

    /**
     * The first check is always true. The mode comes from the activity's playlist first, then from
     * the service's play order, then defaults to SEQUENTIAL.
     */
    final ShuffleMode playlistMode() {
        ShuffleMode result = null;

        if (result == null) {
            if (playlist != null) {
                result = playlist.getShuffleMode();
            } else {
                if (audioService != null) {
                    result = audioService.getPlayOrder();
                } else {
                    result = ShuffleMode.SEQUENTIAL;
                }
            }
        }

        return result;
    }

    /**
     * Stores the first visible row and its pixel offset, with 0 when no child exists, for
     * updateList to restore. It also stores the playlist's playback state and current index.
     */
    private void savePosition() {
        final int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        final int top = (v == null) ? 0 : v.getTop();
        final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putInt("listIndex", index);
                edit.putInt("listTop", top);
                if (playlist != null) {
                    edit.putString("playerState", playlist.getPlaybackState().name());
                    edit.putInt("currentTrack", playlist.getCurrentIndex());
                }
                edit.commit();
            }
        }
    }

    final boolean isPlayingPlaylist() {
        return (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Does nothing until the time view has been looked up, in which case the blinking is not
     * stopped.
     */
    void stopProgressIndicator() {
        if ((progressBarHelper != null) && (timeCurrentView != null)) {
            progressBarHelper.stopBlinking();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing TelephonyManager counts as having a phone. Only PHONE_TYPE_NONE blocks setting a
     * ringtone.
     */
    private boolean hasPhone() {
        final TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * The service's now-playing text is used unless it is the no_track placeholder, with the item
     * URI added when isShowUri is set. Without a service track, the playlist's current item is
     * described instead. If both give nothing, the text falls back to listening_to with the theme
     * name.
     */
    private Intent buildShareIntent() {
        String shareInfo = "";

        if ((audioService != null) && audioService.hasTrack()) {
            final String title = audioService.getNowPlayingText();
            if ((title != null) && (title.length() > 0) && !title.equals(getString(R.string.no_track))) {
                shareInfo = getString(R.string.listening_to, title);
            }

            final AudioItem item = audioService.getCurrentItem();
            if ((item != null) && item.isShowUri()) {
                if (shareInfo.length() > 0) {
                    shareInfo += " ";
                }

                shareInfo += item.getUri();
            }
        } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            shareInfo = describeItem(playlist.getCurrentItem());
        }

        if (shareInfo.length() == 0) {
            shareInfo = getString(R.string.listening_to, ActivityUtils.getThemeName(this, themeId));
        }

        final Intent result = new Intent(Intent.ACTION_SEND);
        result.setType("text/plain");
        result.putExtra(Intent.EXTRA_TEXT, shareInfo);
        return result;
    }

    /**
     * When the refresh item does not exist yet, the request is remembered, and onCreateOptionsMenu
     * replays it.
     */
    private void showProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWhenReady = false;
        } else {
            progressWhenReady = true;
        }
    }

    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }

        if (seekBar != null) {
            seekBar.setProgress(0);
        }

        setTimeText("0:00");
    }

    final void hideProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }

        progressWhenReady = false;
    }

    /**
     * Runs only while the service plays this activity's playlist. A position of -1 shows 0:00. The
     * ticker is removed before it is posted, so at most one tick is pending at a time.
     */
    final void updatePlaybackUi() {
        if ((audioService != null) && isPlayingPlaylist()) {
            if (audioService.hasTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int currentPosition = audioService.getPosition();
                if (currentPosition != -1) {
                    setTimeText(TimeFormat.format(currentPosition));
                } else {
                    setTimeText("0:00");
                }

                if (audioService.isPlaying() && timeCurrentView != null) {
                    timeCurrentView.removeCallbacks(timeTicker);
                    timeCurrentView.postDelayed(timeTicker, 1000L);
                }
            } else {
                setTimeText("0:00");
            }

            updatePlayButtons(audioService.isPlaying());
        }
    }

    /**
     * The playlist is handed over through the manager's static current playlist before the service
     * starts, because the intent carries only the file name.
     */
    final void savePlaylist() {
        final Intent intent = new Intent("com.mivorio.dev260045.app472730.Radio103564.PlaylistManager.action.SAVE", null, this, Radio103564_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", "Radio103564_playlist.json");
        Radio103564_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    void startProgressIndicator() {
        if (progressBarHelper != null) {
            progressBarHelper.startBlinking();
        }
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

    /**
     * Play sends the playlist's current index, or 0 without a playlist, with PLAYER_TYPE 3. Prev
     * and next go through the service only when it is playing this list. Otherwise they just move
     * the local current index and redraw the rows.
     */
    @Override
    public void onClick(final View button) {
        if (button != null) {
            final int id = button.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.updatePlaylist();

                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev260045.app472730.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev260045.app472730.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getRewindAction(), null, this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.previous();

                        final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getSkipAction(), null, this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.advance(AdvanceReason.MANUAL);

                        final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                if (playlistMode() == ShuffleMode.SEQUENTIAL) {
                    setPlaylistMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // The cycle uses the stored REPEAT_MODE, with OFF when nothing is stored: OFF goes
                // to ONE_TRACK, ONE_TRACK to ALL_TRACKS, and ALL_TRACKS back to OFF. A stored name
                // that is not a RepeatMode constant makes valueOf throw.
                final RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev260045.app472730.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
                final RepeatMode nextState;
                switch (repeatMode) {
                    case OFF:
                        nextState = RepeatMode.ONE_TRACK;
                        setRepeatMode(nextState, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        nextState = RepeatMode.ALL_TRACKS;
                        setRepeatMode(nextState, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        nextState = RepeatMode.OFF;
                        setRepeatMode(nextState, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(final android.view.MenuItem item) {
        boolean result;

        final int id = item.getItemId();
        // An id of -1 is passed to the superclass. Other ids are the list positions that
        // onCreateContextMenu used as item ids, and the group id picks the action.
        if (id == -1) {
            result = super.onContextItemSelected(item);
        } else {
            // id is a list position; add listOffset to get the track index
            final int trackIndex = listOffset + id;
            switch (item.getGroupId()) {
                case 1: // ringtone
                    if (ringtoneEnabled) {
                        setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2: // notification sound
                    if (notificationSoundEnabled) {
                        setAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3: // alarm sound
                    if (alarmSoundEnabled) {
                        setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4: { // share
                    if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            final AudioItem audioItem = playlist.getItem(trackIndex);
                            if (audioItem != null) {
                                String shareInfo = describeItem(audioItem);

                                if (shareInfo.length() == 0) {
                                    shareInfo = getString(R.string.listening_to, ActivityUtils.getThemeName(this, themeId));
                                }

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, shareInfo);
                            } else {
                                Toast.makeText(Radio103564.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(Radio103564.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                }
                case 6: { // track info
                    AudioItem item2 = playlist != null ? playlist.getItem(trackIndex) : null;
                    if (item2 != null) {
                        item2.getSource().isLive();
                        pendingTrackInfoItem = item2;
                        // Dialog 3 is the progress dialog, and onPrepareDialog for it starts the
                        // fetch for pendingTrackInfoItem.
                        showDialog(3);
                    }
                    break;
                }
                // Live streams and items that cannot be downloaded are skipped. The last argument
                // to startDownload, and the AUTOPLAY extra when the cache service is not bound,
                // make the track play when the download is done.
                case 11: { // download and play
                    final AudioItem audioItem = playlist != null ? playlist.getItem(trackIndex) : null;
                    if (audioItem != null) {
                        if (audioItem.isDownloadable() && !audioItem.getSource().isLive()) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(audioItem.getUri(), false, true);
                            } else {
                                final Intent cacheIntent = new Intent("com.mivorio.dev260045.app472730.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.mivorio.dev260045.app472730.extra.FROM_URI", audioItem.getUri());
                                cacheIntent.putExtra("com.mivorio.dev260045.app472730.extra.AUTOPLAY", true);
                                startService(cacheIntent);
                            }
                        }
                    }

                    break;
                }
                case 12: { // download only
                    final AudioItem audioItem = playlist != null ? playlist.getItem(trackIndex) : null;
                    if (audioItem != null) {
                        if (audioItem.isDownloadable() && !audioItem.getSource().isLive()) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(audioItem.getUri(), false, false);
                            } else {
                                final Intent cacheIntent = new Intent("com.mivorio.dev260045.app472730.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.mivorio.dev260045.app472730.extra.FROM_URI", audioItem.getUri());
                                cacheIntent.putExtra("com.mivorio.dev260045.app472730.extra.AUTOPLAY", false);
                                startService(cacheIntent);
                            }
                        }
                    }

                    break;
                }
                case 13: // cancel download
                    if (playlist != null && audioCacheService != null) {
                        final AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                case 14:
                    playTrack(trackIndex);
                    break;
                case 15:
                    playTrack(trackIndex);
                    break;
                case 16: // pause
                    // Pause and stop are sent only when this list is the service's and the chosen
                    // row is its current track.
                    if (audioService != null) {
                        if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                            audioService.updatePlaylist();
                            audioService.setAutoStart(false);
                            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;
                case 17: // stop
                    if (audioService != null) {
                        if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                            audioService.updatePlaylist();
                            audioService.setAutoStart(false);
                            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                        }
                    }

                    break;
                // Clears the service's playback when the chosen track is the current one, and
                // resets the cached progress to 0 when the cache service is bound. The rows are
                // redrawn only if at least one of these happened.
                case 18: {
                    boolean handled = false;

                    if (audioService != null && playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                            audioService.updatePlaylist();
                            audioService.setAutoStart(false);
                            audioService.clearPlayback();
                            handled = true;
                        }

                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItemUri(trackIndex), 0);
                            handled = true;
                        }

                        if (handled) {
                            final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                case 19: { // delete download
                    final AudioItem audioItem = playlist != null ? playlist.getItem(trackIndex) : null;
                    if (audioItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteItem(audioItem.getUri());
                        } else {
                            final Intent cacheIntent = new Intent("com.mivorio.dev260045.app472730.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.mivorio.dev260045.app472730.extra.FROM_URI", audioItem.getUri());
                            startService(cacheIntent);
                        }
                    }

                    break;
                }
                default:
                    // Unknown groups return the superclass's answer directly and skip the result =
                    // true below.
                    return super.onContextItemSelected(item);
            }

            result = true;
        }

        return result;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        final ViewStub controls = (ViewStub) findViewById(R.id.music_controls);
        if (controls != null) {
            controls.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated controls keep the id given in their layout.
            controls.setInflatedId(-1);
            final View controlsView = controls.inflate();
            if (controlsView == null) {
                controls.setVisibility(View.GONE);
            } else {
                final TextView trackTitleView = (TextView) controlsView.findViewById(R.id.track_title);
                if (trackTitleView != null) {
                    try {
                        // If the colour cannot be parsed, the title keeps the colour from its
                        // layout.
                        trackTitleView.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException ex) {
                        // keep the colour from the layout
                    }
                }
            }
        }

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

        if (themeId == -1) {
            themeId = ActivityUtils.getThemeId(this);
        }

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActivityUtils.setupActionBar(actionBar, false, homeAsUpResolver.shouldUseHomeAsUp(this, "list"));
            ActivityUtils.applyTheme(this, actionBar, themeId);
        }

        ListView list = getListView();

        registerForContextMenu(list);

        final View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7F333333);
        }

        boolean trackInfoPending;
        // Restores track info, status text and menu flags saved by onSaveInstanceState. A pending
        // fetch or an open info dialog counts as track info pending.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            String html = "got mLastBad7Html: " + lastBadHtml;
            pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            trackInfoPending = pendingTrackInfoItem != null || showingTrackInfo;

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshPending = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoPending = false;
        }

        restorePending = false;
        // While the manager is already loading or expanding, no new request is made. Its result
        // reaches the receiver once that receiver is registered in onStart.
        if (Radio103564_PlaylistManager.isLoadingOrExpanding(this)) {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio103564_track_types, R.array.Radio103564_track_files);
                refreshPending = playlistExpandable;
            }

            if (Radio103564_PlaylistManager.isExpanding(this)) {
                showProgress();
            }
        } else {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio103564_track_types, R.array.Radio103564_track_files);

            if (playlistExpandable) {
                refreshPending = true;
                // 86400000 ms is one day. It is used as the age limit unless track info is
                // pending, in which case 0 is passed.
                loadPlaylist(!showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
            } else {
                // A list that cannot be expanded is built straight from the resource arrays and
                // shown at once, without the manager.
                PlaylistExpander expander = new PlaylistExpander(this);
                playlist = expander.setFolder(PLAYLIST_NAME).setResources(this, R.array.Radio103564_track_files, R.array.Radio103564_track_titles,
                        R.array.Radio103564_track_descriptions, R.array.Radio103564_track_types).setLoadMode(ExpandMode.AUTOMATIC)
                        .setShuffleMode(playlistMode()).setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName()).build();
                updateList(list);
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.attach(this, (LinearLayout) findViewById(R.id.contentLayout));
        ThemeHelper.apply(this);

        final Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View optionsMenuView, final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, optionsMenuView, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        // Item ids are list positions and the group ids 1, 2, 3, 4 and 6 select the action in
        // onContextItemSelected. Nothing is added for an index outside the playlist, and the
        // ringtone entry also needs a phone.
        final int trackIndex = listOffset + info.position;
        if ((playlist != null) && (playlist.isValidIndex(trackIndex))) {
            final AudioItem audioItem = playlist.getItem(trackIndex);

            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled && hasPhone()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }

            if (notificationSoundEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmSoundEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog;

        // Dialog 2 shows the collected track info; dialog 3 is the indeterminate progress shown
        // while the info is fetched.
        switch (id) {
            case 0:
                dialog = DialogFactory.create(this);
                break;
            case 2: {
                final LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.track_info_dialog_title);
                builder.setView(trackInfoView);
                builder.setPositiveButton(android.R.string.ok, new TrackInfoOkListener103564(this));
                builder.setOnCancelListener(new TrackInfoCancelListener103564(this));

                dialog = builder.create();
                break;
            }
            case 3: {
                final ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new TrackInfoProgressCancelListener103564(this));
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // The share provider gets an intent built at menu creation, so its text reflects the track
        // playing at that time.
        if (showShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item is kept only when refreshPending is set, and a deferred progress
        // request is applied now that the item exists.
        if (refreshPending) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
                showProgress();
            }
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
        final AudioService service = audioService;
        // A running track info task is cancelled so it does not post results to a destroyed
        // activity.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        pendingTrackInfoItem = null;
        audioService = null;

        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    @Override
    protected void onListItemClick(final ListView list, final View view, final int pos, final long id) {
        final int trackIndex = listOffset + pos;
        // Negative indices are ignored; every other index is passed to playTrack.
        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }

        super.onListItemClick(list, view, pos, id);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }

                handled = true;
                break;
            // The scroll position is saved first, so updateList can restore it when the expanded
            // list arrives.
            case R.id.refresh:
                savePosition();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                startActivity(buildShareIntent());
                handled = true;
                break;
            // The shuffle items leave handled false, so ActivityUtils and the superclass still see
            // them.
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
            case R.id.goto_current_track:
                if (playlist != null) {
                    final AudioService service = audioService;
                }

                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            default:
                break;
        }

        if (!handled) {
            handled = ActivityUtils.handleOptionsItem(this, item);
        }

        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        // The position is saved on every pause, so updateList can restore the scroll on the next
        // load.
        savePosition();
        wasRetained = false;
    }

    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Each section (artist, album, year, stream, description) shows its heading, line and text
        // only when its string is non-empty; otherwise all three are GONE. A missing or empty
        // title shows track_has_no_title.
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                final TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if ((trackInfoTitle == null) || (trackInfoTitle.length() == 0)) {
                        titleText.setText(getString(R.string.track_has_no_title));
                    } else {
                        titleText.setText(trackInfoTitle);
                    }
                }

                final View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
                final View artistLineView = trackInfoView.findViewById(R.id.artist_line);
                final TextView artistNameText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.VISIBLE);
                    }

                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.VISIBLE);
                    }

                    if (artistNameText != null) {
                        artistNameText.setText(trackInfoArtist);
                        artistNameText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.GONE);
                    }

                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.GONE);
                    }

                    if (artistNameText != null) {
                        artistNameText.setVisibility(View.GONE);
                    }
                }

                final View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
                final View albumLineView = trackInfoView.findViewById(R.id.album_line);
                final TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                    if (albumHeadingView != null) {
                        albumHeadingView.setVisibility(View.VISIBLE);
                    }

                    if (albumLineView != null) {
                        albumLineView.setVisibility(View.VISIBLE);
                    }

                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeadingView != null) {
                        albumHeadingView.setVisibility(View.GONE);
                    }

                    if (albumLineView != null) {
                        albumLineView.setVisibility(View.GONE);
                    }

                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }

                final View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
                final View yearLineView = trackInfoView.findViewById(R.id.year_line);
                final TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                    if (yearHeadingView != null) {
                        yearHeadingView.setVisibility(View.VISIBLE);
                    }

                    if (yearLineView != null) {
                        yearLineView.setVisibility(View.VISIBLE);
                    }

                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeadingView != null) {
                        yearHeadingView.setVisibility(View.GONE);
                    }

                    if (yearLineView != null) {
                        yearLineView.setVisibility(View.GONE);
                    }

                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }

                final View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                final View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
                final TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                    if (shoutcastHeadingView != null) {
                        shoutcastHeadingView.setVisibility(View.VISIBLE);
                    }

                    if (shoutcastLineView != null) {
                        shoutcastLineView.setVisibility(View.VISIBLE);
                    }

                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeadingView != null) {
                        shoutcastHeadingView.setVisibility(View.GONE);
                    }

                    if (shoutcastLineView != null) {
                        shoutcastLineView.setVisibility(View.GONE);
                    }

                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }

                final View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
                final View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
                final TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                    if (descriptionHeadingView != null) {
                        descriptionHeadingView.setVisibility(View.VISIBLE);
                    }

                    if (descriptionLineView != null) {
                        descriptionLineView.setVisibility(View.VISIBLE);
                    }

                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);

                        final ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scroller != null) {
                            // Posted so that the scroll is applied after the description has been
                            // laid out.
                            scroller.post(new DescriptionScrollRunnable(this, scroller));
                        }
                    }
                } else {
                    if (descriptionHeadingView != null) {
                        descriptionHeadingView.setVisibility(View.GONE);
                    }

                    if (descriptionLineView != null) {
                        descriptionLineView.setVisibility(View.GONE);
                    }

                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            final AudioItem item = pendingTrackInfoItem;
            if (item != null) {
                // A live stream is queried with StreamInfoTask unless its URI equals lastBadHtml,
                // in which case empty info is shown at once.
                if (item.getSource().isLive()) {
                    if (isNewHtml(item.getUri())) {
                        pendingTrackInfoItem = item;
                        StreamInfoCallback103564 callback = new StreamInfoCallback103564(this, item);
                        final StreamInfoTask task = new StreamInfoTask(callback);
                        trackInfoTask = task;
                        task.execute(item.getUri());
                    } else {
                        showTrackInfo(item, StreamInfo.empty());
                    }
                } else {
                    pendingTrackInfoItem = item;
                    TrackInfoCallback103564 callback = new TrackInfoCallback103564(this, item);
                    // Asset items are opened from the playlist folder, or from PLAYLIST_NAME
                    // before any playlist exists. On IOException the pending state is cleared and
                    // a failure runnable is posted, so the progress dialog does not wait forever.
                    if (item.isAsset()) {
                        final MetadataLoadTask task = new MetadataLoadTask(callback);
                        trackInfoTask = task;

                        try {
                            String fileName = item.getUri();

                            final String trackLocation;
                            // Until the playlist has loaded, the folder every playlist here is
                            // built with is used.
                            final String audioFolder = playlist != null ? playlist.getFolder() : PLAYLIST_NAME;
                            if ((audioFolder == null) || "".equals(audioFolder)) {
                                trackLocation = fileName;
                            } else {
                                trackLocation = audioFolder + "/" + fileName;
                            }

                            task.execute(getAssets().openFd(trackLocation));
                        } catch (final IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;

                            if (uiHandler != null) {
                                uiHandler.post(new TrackInfoFailureRunnable(this, item));
                            }
                        }
                    } else {
                        // Items that are neither live streams nor assets have their metadata read
                        // from the URI by TrackMetadataTask.
                        final TrackMetadataTask loader = new TrackMetadataTask(callback);
                        trackInfoTask = loader;
                        loader.execute(new String[]{item.getUri()});
                    }
                }
            } else {
                // With no pending item, for example after recreation without one, the track info
                // state is cleared through the UI handler.
                if (uiHandler != null) {
                    uiHandler.post(new ClearTrackInfoRunnable(this));
                }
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
        // Only an expandable list is refreshed on restart: an EXPANDED status triggers a new
        // expansion, and a SAVED status reloads the file with a one-day age limit.
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            final PlaylistStatus status = Radio103564_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                // 24 * 3600 * 1000 = 86,400,000 ms, computed in int arithmetic, which is well
                // within range.
                final long oneDay = 24 * 3600 * 1000;
                loadPlaylist(oneDay);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The list state is kept until onResume, which applies it.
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
    public Object onRetainNonConfigurationInstance() {
        wasRetained = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list state is stored both in the bundle and in listState itself.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }

        outState.putString("LastBad7Html", lastBadHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll is read only while the info dialog is open; otherwise the bundle has no
        // TrackInfoScrollY and onCreate falls back to 0.
        if (showingTrackInfo && (trackInfoView != null)) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        outState.putBoolean("NeedRefreshAction", refreshPending);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        ActivityTracker.onStart(this);

        ActivityUtils.updateActionBar(getSupportActionBar(), themeId);

        playerMode = PodcastPreferences.getDefaultPlayMode(this);

        // Binds with the START action and PLAYER_TYPE 3 unless a binding already exists or is
        // pending.
        if (!audioServiceBound && !audioServiceBinding) {
            audioServiceBinding = true;
            Intent intent = new Intent("com.mivorio.dev260045.app472730.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev260045.app472730.extra.PLAYER_TYPE", 3);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only while its field is null. onStop unregisters
        // it and nulls the field, so a repeated onStart never registers it twice.
        if (audioServiceReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app472730.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev260045.app472730.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev260045.app472730.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev260045.app472730.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev260045.app472730.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio103564$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app472730.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev260045.app472730.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio103564$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app472730.Radio103564.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev260045.app472730.Radio103564.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev260045.app472730.Radio103564.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev260045.app472730.Radio103564.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev260045.app472730.Radio103564.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio103564$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Refreshes the controls right away rather than waiting for the next broadcast.
        updatePlaybackUi();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable) {
            // The list is saved on stop unless the manager is already saving or expanding.
            if (!Radio103564_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        if (trackInfoLoadTask != null) {
            trackInfoLoadTask.cancel(true);
            trackInfoLoadTask = null;
        }

        if (audioServiceBound || audioServiceBinding) {
            unbindService(audioServiceConnection);
            audioServiceBound = false;
            audioServiceBinding = false;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        if (timeCurrentView != null) {
            timeCurrentView.removeCallbacks(timeTicker);
        }

        // The cached views are dropped, so the helpers look them up again after the next start.
        trackTitleView = null;
        seekBar = null;
        hideProgress();

        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        final AudioService service = audioService;
    }
}
