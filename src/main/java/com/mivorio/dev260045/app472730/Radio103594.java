/*
 * Shows one radio playlist as a list and drives a bound AudioService to play, pause, stop, skip
 * and repeat its tracks, keeping the title, elapsed time and play or pause button in step. The
 * playlist is either built at once from resource arrays or requested from
 * Radio103594_PlaylistManager, whose broadcasts reach receiver classes that call back into the
 * package-visible fields and static bridge helpers here. onStart binds the service and registers
 * the receivers; onStop saves, unbinds and unregisters. Track details flow from dialog 3 through a
 * background fetch to showTrackInfo, and dialog 2 renders the trackInfo fields, which survive
 * recreation through the saved instance state.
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

public class Radio103594 extends SherlockListActivity implements View.OnClickListener {
    static boolean debugEnabled = true;
    private static HomeAsUpResolver themeHelper = new HomeAsUpResolver();

    /**
     * -1 marks an unresolved theme; onCreate resolves it once through ActivityUtils.getThemeId,
     * and it also feeds the theme-name fallback of the share text.
     */
    int themeId = -1;
    /**
     * Replaced in each onStart from PodcastPreferences.
     */
    private PlaybackMode sourceType = PlaybackMode.STREAM;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Created lazily by showToast and reused, so each message updates the text of the same Toast
     * object.
     */
    private Toast toast = null;
    /**
     * serviceBound and serviceBinding together stop a second bindService: onStart and playTrack
     * bind only when both are false, and onStop unbinds when either is true and then clears both.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * Feature switches read by the context menu: the ringtone, notification and alarm entries each
     * appear only when their flag is set, share appears with shareEnabled, and shareMenuEnabled
     * decides whether the action bar keeps its share item.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = false;
    private Radio103594$PlaylistManagerReceiver playlistManagerReceiver;
    private Radio103594$AudioServiceReceiver audioReceiver;
    private Radio103594$SetRingtoneReceiver ringtoneReceiver;
    /**
     * Cancelled and dropped in onStop.
     */
    private CancelableTask metadataTask;
    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean configChanging;
    private final Handler mainHandler = new Handler();
    /**
     * Display rotation captured at the end of onCreate.
     */
    private int lastRotation = -1;
    /**
     * Package-visible because the playlist receiver replaces it with the manager's playlist; null
     * until a playlist is built or delivered.
     */
    Playlist playlist;
    /**
     * ListView state carried from onRestoreInstanceState to onResume, where it is applied once and
     * cleared.
     */
    private Parcelable savedListState;
    private ServiceConnection audioConnection = new TrackAudioConnection(this);

    private ServiceConnection cacheConnection = new TrackAudioCacheConnection(this);

    /**
     * When set, setupList may start track 0 once and then clears it; onCreate starts it false.
     */
    boolean pendingSync;
    AudioService audioService;
    AudioCacheService cacheService;
    /**
     * Drives blinking of the elapsed-time view: startTimeBlinking runs while paused and
     * stopTimeBlinking on the other states.
     */
    ProgressIndicator progressController = new ProgressIndicator(new CurrentTimeBlinker(this));

    /**
     * Posted on currentTimeView one second ahead by updateProgress and removed in onStop.
     */
    Runnable progressTicker = new ProgressUpdater22(this);

    boolean loadingFlag = false;

    boolean playTrackRequested;
    /**
     * The action bar refresh entry, null before the options menu exists and whenever refresh is
     * hidden.
     */
    private MenuItem refreshItem;
    private boolean needRefreshAction;
    /**
     * Records a spinner request made while refreshItem was null, so onCreateOptionsMenu can show
     * it later; saved across recreation.
     */
    private boolean progressPending;

    private View trackInfoView;
    /**
     * Private and never assigned in this class, so it stays 0 and list positions equal playlist
     * indexes; the click and context menu handlers still add it.
     */
    private int listOffset;
    /**
     * Track info dialog state: showingTrackInfo, the trackInfo strings, the scroll position and a
     * pending gettingTrackInfoItem are written to the Bundle in onSaveInstanceState and read back
     * in onCreate, so the dialog content survives recreation.
     */
    boolean showingTrackInfo;
    int trackInfoScrollY;
    AudioItem gettingTrackInfoItem;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The running metadata or stream-info fetch; cleared when its result is shown and cancelled in
     * onDestroy.
     */
    AsyncTask trackInfoTask;
    /**
     * Compared with a live stream's URI by isNewHtml; when equal, onPrepareDialog shows empty
     * stream info instead of starting a fetch.
     */
    volatile String lastTrackInfoHtml;
    /**
     * Whether the resource arrays describe a playlist the manager must expand; it chooses between
     * the manager path and the direct build in onCreate, and gates onRestart and the save in
     * onStop.
     */
    private boolean playlistExpandable;

    SeekBar seekBar;
    TextView currentTimeView;
    private TextView trackTitleView;
    /**
     * Last text given to setTrackTitle, kept even when the title view is missing, and compared
     * against R.string.no_track by the receivers.
     */
    String statusText;

    CacheStore cacheStore;
    private ImageView artView;

    static String formatTime(int seconds) {
        return TimeFormat.format(seconds);
    }

    /**
     * Builds "Title (Artist, Album, Year)". Empty parts are left out, and the parentheses are left
     * out when all three are empty. For example, title "Song" with album "A" and year "1999" gives
     * "Song (A, 1999)". Without a title, only the URI is used, or an empty string if there is
     * none. A non-empty result is passed through R.string.listening_to; a null item gives "".
     */
    private String nowPlayingText(AudioItem item) {
        String text = "";
        if (item != null) {
            String itemTitle = item.getTitle();
            if (itemTitle != null && itemTitle.length() > 0) {
                String itemArtist = item.getArtist();
                String itemAlbum = item.getAlbum();
                String itemYear = item.getYear();

                boolean hasArtist = itemArtist != null && itemArtist.length() > 0;
                boolean hasAlbum = itemAlbum != null && itemAlbum.length() > 0;
                boolean hasYear = itemYear != null && itemYear.length() > 0;

                text = itemTitle;

                // Artist comes first, then album, then year, joined by ", ": title "Song" with
                // artist "B" and year "2001" gives "Song (B, 2001)".
                if (hasArtist || hasAlbum || hasYear) {
                    text += " (";
                    if (hasArtist) {
                        text += itemArtist;
                        if (hasAlbum) {
                            text += ", " + itemAlbum;
                        }
                        if (hasYear) {
                            text += ", " + itemYear;
                        }
                    } else if (hasAlbum) {
                        text += itemAlbum;
                        if (hasYear) {
                            text += ", " + itemYear;
                        }
                    } else if (hasYear) {
                        text += itemYear;
                    }
                    text += ")";
                }

                // The URI follows the details after one space, so "Song (B)" becomes "Song (B)", a
                // space and the URI; the title is non-empty on this branch, so the space is always
                // added here.
                boolean includeUri = item.isShowUri();
                if (includeUri) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += item.getUri();
                }
            } else {
                String httpUrl = item.getUri();
                if (httpUrl != null && httpUrl.length() > 0) {
                    text = item.getUri();
                }
            }
        }

        return text.length() > 0 ? getString(R.string.listening_to, text) : "";
    }

    /**
     * Clears the in-flight markers before posting, so onSaveInstanceState stores no pending item
     * and onDestroy finds no task to cancel; the display itself runs later from mainHandler's
     * queue, on the thread that constructed the activity.
     */
    private void showTrackInfo(AudioItem item, StreamInfo info) {
        gettingTrackInfoItem = null;
        trackInfoTask = null;
        if (mainHandler != null) {
            mainHandler.post(new ShowTrackInfoAction(this, item, info));
        }
    }

    /**
     * Static bridge: the receivers are separate classes and cannot call the private setupList; the
     * other static helpers ending in For serve the same purpose for their private methods.
     */
    static void setupListFor(Radio103594 activity, ListView listView) {
        activity.setupList(listView);
    }

    // Fills the track info dialog fields from the stream metadata.
    static void applyStreamInfo(Radio103594 activity, AudioItem item, StreamInfo info) {
        // Reference comparison: only null or the very instance returned by StreamInfo.empty()
        // takes the else branch.
        if (info != null && info != StreamInfo.empty()) {
            String separator = System.getProperty("line.separator");
            // A non-empty song title goes two line separators below the item title, leaving one
            // blank line between them.
            if (info.getSongTitle().length() > 0) {
                activity.trackInfoTitle = item.getTitle() + separator + separator + info.getSongTitle();
            } else {
                activity.trackInfoTitle = item.getTitle();
            }
            // Status 0 counts as offline and any other value as online; the current and unique
            // listener, peak, maximum and bitrate lines follow, one per line.
            activity.trackInfoShoutcast = new StringBuilder()
                    .append(info.getStatus() != 0
                            ? activity.getString(R.string.metadata_status_online)
                            : activity.getString(R.string.metadata_status_offline))
                    .append(separator)
                    .append(activity.getString(R.string.metadata_current_listeners,
                            Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())))
                    .append(separator)
                    .append(activity.getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(info.getPeakListeners())))
                    .append(separator)
                    .append(activity.getString(R.string.metadata_max_listeners,
                            Integer.valueOf(info.getMaxListeners())))
                    .append(separator)
                    .append(activity.getString(R.string.metadata_bitrate,
                            Integer.valueOf(info.getBitrate())))
                    .toString();
        } else {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }
        // Always blanked here, so onPrepareDialog hides the artist, album and year sections for
        // stream info.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();
    }

    static boolean isSeekingEnabled() {
        return false;
    }

    /**
     * True only with a bound cache service, a non-empty URI and an existing file at the path the
     * service gives for that URI.
     */
    static boolean isCached(Radio103594 activity, String uri) {
        return activity.cacheService != null && uri != null && uri.length() > 0
                && new File(activity.cacheService.getFilePath(uri)).exists();
    }

    static void showTrackInfoFor(Radio103594 activity, AudioItem item, StreamInfo info) {
        activity.showTrackInfo(item, info);
    }

    // Hands the given playlist to the audio service, keeping the service's current track selected.
    static void syncServicePlaylist(Radio103594 activity, Playlist sharedPlaylist) {
        if (activity.audioService != null && sharedPlaylist != null) {
            // Without a service playlist, matching is skipped and the shared playlist is handed
            // over as it is.
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.reset();
                // When the service playlist does not match the activity's current one, the
                // handover still goes ahead only if it is the same playlist as the shared one;
                // otherwise the method returns and the service keeps its playlist.
                if (!servicePlaylist.matches(activity.playlist)) {
                    if (!servicePlaylist.isSamePlaylist(sharedPlaylist)) {
                        return;
                    }
                    // Keeps the service's index when the item there is the item the service plays;
                    // otherwise searches the shared playlist for that item, then for its URI.
                    // Example: service index 2 while the playing item sits at 5 in the shared list
                    // yields 5.
                    int sharedIndex = servicePlaylist.getCurrentIndex();
                    if (sharedIndex == -1
                            || !AudioItem.isSame(servicePlaylist.getItem(sharedIndex),
                            activity.audioService.getCurrentItem())) {
                        AudioItem currentSong = activity.audioService.getCurrentItem();
                        if (currentSong != null) {
                            sharedIndex = sharedPlaylist.indexOf(currentSong);
                            if (sharedIndex == -1) {
                                sharedIndex = sharedPlaylist.indexOf(currentSong.getUri());
                            }
                        } else {
                            sharedIndex = -1;
                        }
                    }

                    // An index of -1 or out of range leaves the shared playlist's own current
                    // index unchanged.
                    if (sharedPlaylist.isValidIndex(sharedIndex)) {
                        sharedPlaylist.setCurrentIndex(sharedIndex);
                    }
                }

                // Copies the service's playback state into the shared playlist.
                sharedPlaylist.setPlaybackState(activity.audioService.getState());
            }

            activity.audioService.setPlaylist(sharedPlaylist);
            activity.audioService.updatePlaylist();
        }
    }

    static void updatePlayButtonsFor(Radio103594 activity, boolean playing) {
        activity.updatePlayButtons(playing);
    }

    static boolean isTimeDisplayEnabled() {
        return true;
    }

    static boolean isNewHtmlFor(Radio103594 activity, String html) {
        return activity.isNewHtml(html);
    }

    static boolean isNowPlayingEnabled() {
        return true;
    }

    static int resetTrackInfoScroll(Radio103594 activity) {
        activity.trackInfoScrollY = 0;
        return 0;
    }

    static boolean isCacheEnabled() {
        return false;
    }

    static AudioItem clearGettingTrackInfoItem(Radio103594 activity) {
        activity.gettingTrackInfoItem = null;
        return null;
    }

    /**
     * The playlist receiver applies this to each delivered playlist, so a loaded or expanded
     * playlist starts with repeat OFF whatever REPEAT_MODE holds.
     */
    static RepeatMode defaultRepeatMode() {
        return RepeatMode.OFF;
    }

    static AsyncTask clearTrackInfoTask(Radio103594 activity) {
        activity.trackInfoTask = null;
        return null;
    }

    /**
     * Acts only when both the controller and the time view exist; currentTimeView is looked up
     * lazily by setTimeText, so before any time text has been set this call changes nothing.
     */
    static void stopTimeBlinking(Radio103594 activity) {
        if (activity.progressController != null && activity.currentTimeView != null) {
            activity.progressController.stopBlinking();
            activity.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    static void setTimeTextFor(Radio103594 activity, String time) {
        activity.setTimeText(time);
    }

    /**
     * Looks the seek bar up again after onStop has dropped it, then rewinds both it and the text
     * to 0:00.
     */
    static void resetSeekBar(Radio103594 activity) {
        if (activity.seekBar == null) {
            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        }
        if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
        }
        activity.setTimeText("0:00");
    }

    static void startTimeBlinking(Radio103594 activity) {
        if (activity.progressController != null) {
            activity.progressController.startBlinking();
        }
    }

    static void playFirstTrack(Radio103594 activity) {
        activity.playTrack(0);
    }

    static boolean clearPendingSync(Radio103594 activity) {
        activity.pendingSync = false;
        return false;
    }

    static CacheStore clearCacheStore(Radio103594 activity) {
        activity.cacheStore = null;
        return null;
    }

    /**
     * Sets the shuffle mode on the activity's playlist and separately on the service's playlist,
     * which may be a different object, then stores the mode name under PLAYLIST_MODE; commit
     * writes synchronously. A null or empty message shows no toast, which is how the options menu
     * calls it.
     */
    private void setPlayMode(ShuffleMode playMode, String toastMessage) {
        if (playlist != null) {
            playlist.setShuffleMode(playMode);
        }

        Playlist servicePlaylist =
                audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.setShuffleMode(playMode);
        }

        SharedPreferences ab =
                getSharedPreferences("com.mivorio.dev260045.app472730.AudioActivity", MODE_PRIVATE);
        if (ab != null) {
            SharedPreferences.Editor editor = ab.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playMode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Play hands the activity's playlist to the service and starts it at the current index, or 0
     * without a playlist. Prev and next send rewind or skip to the service only while it plays
     * this playlist; otherwise they just move the local playlist cursor and redraw the list. The
     * shuffle box toggles SEQUENTIAL and SHUFFLE; the repeat box steps the stored mode OFF,
     * ONE_TRACK, ALL_TRACKS and back to OFF.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }

        int viewId = view.getId();
        if (viewId == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.updatePlaylist();
                // An explicit intent aimed at the service's runtime class with the service's own
                // action string; PLAYER_TYPE 3 is the same value onStart uses when binding.
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra(
                        "com.mivorio.dev260045.app472730.extra.TRACK_INDEX",
                        playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.mivorio.dev260045.app472730.extra.PLAYER_TYPE", 3);
                startService(intent);
            }
        } else if (viewId == R.id.pause) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(intent);
            }
        } else if (viewId == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
        } else if (viewId == R.id.prev) {
            if (isPlayingPlaylist()) {
                Intent intent = new Intent(audioService.getRewindAction(), null, this, audioService.getClass());
                startService(intent);
            } else if (playlist != null) {
                playlist.previous();
                BaseAdapter adapter = (BaseAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(Radio103594.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (viewId == R.id.next) {
            if (isPlayingPlaylist()) {
                Intent intent = new Intent(audioService.getSkipAction(), null, this, audioService.getClass());
                startService(intent);
            } else if (playlist != null) {
                playlist.advance(AdvanceReason.MANUAL);
                BaseAdapter adapter = (BaseAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(Radio103594.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (viewId == R.id.indicator_shuffle_box) {
            if (getPlayMode() == ShuffleMode.SEQUENTIAL) {
                setPlayMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setPlayMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (viewId == R.id.indicator_repeat_box) {
            // Reads the stored mode rather than the playlist's, so the cycle continues from what
            // setRepeatMode last saved; a stored string that is not a RepeatMode name makes
            // valueOf throw.
            RepeatMode repeatMode = RepeatMode.valueOf(
                    getSharedPreferences("com.mivorio.dev260045.app472730.AudioActivity", MODE_PRIVATE)
                            .getString("REPEAT_MODE", RepeatMode.OFF.name()));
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

    /**
     * The item id holds the list position and the group id the action; the position plus
     * listOffset indexes the playlist. Groups 1, 2 and 3 set the track as ringtone, notification
     * or alarm with type codes 1, 2 and 4; 4 shares; 6 fetches track info; 11 and 12 download with
     * and without autoplay; 13 cancels a download; 14 and 15 play; 16 and 17 pause or stop only
     * the service's current track; 18 resets progress; 19 deletes the cached file.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int itemId = item.getItemId();
        boolean handled;
        // Item id -1 carries no position, so the call goes to the superclass.
        if (itemId != -1) {
            int position = listOffset + itemId;
            switch (item.getGroupId()) {
                case 1:
                    if (ringtoneEnabled) {
                        setAsRingtone(position, 1);
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        setAsRingtone(position, 2);
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        setAsRingtone(position, 4);
                    }
                    break;
                case 4:
                    if (shareEnabled) {
                        Intent shareIntent;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                // Falls back to the theme name when the item yields no now-playing
                                // text.
                                String message = nowPlayingText(audioItem);
                                if (message.length() == 0) {
                                    message = getString(R.string.listening_to,
                                            ActivityUtils.getThemeName(this, themeId));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                            } else {
                                Toast.makeText(Radio103594.this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                                shareIntent = null;
                            }
                        } else {
                            Toast.makeText(Radio103594.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            shareIntent = null;
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioItem.getSource().isLive();
                            // Only records the item and opens the progress dialog; onPrepareDialog
                            // for id 3 starts the actual fetch.
                            gettingTrackInfoItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSource().isLive()) {
                            // With a bound cache service the download starts directly; otherwise
                            // an explicit DOWNLOAD intent starts AudioCacheService with the URI
                            // and the autoplay flag. Live sources and items not marked
                            // downloadable are skipped.
                            if (cacheService != null) {
                                cacheService.startDownload(audioItem.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev260045.app472730.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev260045.app472730.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev260045.app472730.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSource().isLive()) {
                            if (cacheService != null) {
                                cacheService.startDownload(audioItem.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev260045.app472730.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev260045.app472730.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev260045.app472730.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 13:
                    if (playlist != null && cacheService != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.getUri());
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
                    // Acts only when this list is the service's playlist and the position is its
                    // current track; autostart is switched off before the pause command.
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.updatePlaylist();
                        audioService.setAutoStart(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.updatePlaylist();
                        audioService.setAutoStart(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    break;
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean changed;
                        // For the service's current track, playback is cleared as well as the
                        // cached progress; for any other track only the cache progress is zeroed,
                        // which needs the cache service. The list redraws only when something
                        // changed.
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.updatePlaylist();
                            audioService.setAutoStart(false);
                            audioService.clearPlayback();
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getItemUri(position), 0);
                            }
                            changed = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getItemUri(position), 0);
                            changed = true;
                        } else {
                            changed = false;
                        }
                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (cacheService != null) {
                                cacheService.deleteItem(audioItem.getUri());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev260045.app472730.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev260045.app472730.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    // Unknown groups return the superclass result directly, bypassing handled.
                    return super.onContextItemSelected(item);
            }
            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Applies the mode to the service and the playlist and stores its name under REPEAT_MODE,
     * which the repeat box in onClick reads to pick the next step.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        SharedPreferences ab =
                getSharedPreferences("com.mivorio.dev260045.app472730.AudioActivity", MODE_PRIVATE);
        if (ab != null) {
            SharedPreferences.Editor editor = ab.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * The pause button shows only while playing and while the service plays this playlist; in
     * every other case the play button shows instead. Both buttons are looked up lazily.
     */
    private void updatePlayButtons(boolean playing) {
        boolean isPlayMode = playing && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlayMode) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlayMode) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A null string is never new; any other value is new when it differs from lastTrackInfoHtml.
     */
    private boolean isNewHtml(String html) {
        return html != null && !html.equals(lastTrackInfoHtml);
    }

    /**
     * Sets the local current index before handing the playlist over, so the service receives the
     * chosen position. The item comes from the list adapter, so setupList must have run; without
     * an item or a service nothing is started.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.updatePlaylist();
            audioService.setAutoStart(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev260045.app472730.extra.TRACK_INDEX", index);
            startService(intent);

            // Dropping the cached title view makes the next updateProgress set the title from the
            // service again.
            trackTitleView = null;

            // When not yet bound and no bind is pending, this binds with the same play intent, and
            // progress updates after the connection completes. When bound, progress updates right
            // away.
            if (!serviceBound) {
                if (!serviceBinding) {
                    serviceBinding = true;
                    bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                }
            } else {
                updateProgress();
            }
        }
    }

    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null) {
                CharSequence text = message;
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * Looks up the time view on first use and does nothing if the layout has none.
     */
    private void setTimeText(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * Maps the type codes used by setAsRingtone to display names; any code other than 1, 2 or 4
     * throws IllegalArgumentException.
     */
    private String ringtoneTypeName(int ringtoneType) {
        String text;
        switch (ringtoneType) {
            case 1:
                text = getString(R.string.ringtone);
                break;
            case 2:
                text = getString(R.string.notification_sound);
                break;
            case 4:
                text = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return text;
    }

    /**
     * statusText is stored first so it is kept for onSaveInstanceState even without a title view;
     * the view is looked up again after onStop or playTrack drop it.
     */
    final void setTrackTitle(String title) {
        statusText = title;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * freshness is the largest accepted age, in milliseconds, of the saved playlist file: onCreate
     * passes 86,400,000 (24 hours) or 0, onRestart 86,400,000. The outcome comes back as the
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist(long freshness) {
        Intent intent = new Intent("com.mivorio.dev260045.app472730.Radio103594.PlaylistManager.action.LOAD", null,
                Radio103594.this, Radio103594_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", "Radio103594_playlist.json");
        intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.MAX_AGE_MILLISECS", freshness);
        startService(intent);
    }

    /**
     * Builds the playlist skeleton without resources and publishes it as the manager's current
     * playlist before sending EXPAND with the resource array ids, the save file name and
     * SAVE_AFTER_EXPANDING. The spinner shown here is hidden by the PLAYLIST_EXPANDED or ERROR
     * broadcast. If the builder returns null, a toast appears and the list is bound to whatever
     * playlist is already held.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev260045.app472730.Radio103594.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio103594_PlaylistManager.class);

        Playlist selectedPlaylist =
                new PlaylistExpander(Radio103594.this)
                        .setFolder("Radio103594/radio_playlist_472730_260045_103594")
                        .setLoadMode(ExpandMode.AUTOMATIC)
                        .setShuffleMode(getPlayMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();
        if (selectedPlaylist != null) {
            Radio103594_PlaylistManager.setCurrentPlaylist(selectedPlaylist);
            intent.putExtra(
                    "com.mivorio.dev260045.app472730.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio103594_track_files);
            intent.putExtra(
                    "com.mivorio.dev260045.app472730.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio103594_track_titles);
            intent.putExtra(
                    "com.mivorio.dev260045.app472730.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio103594_track_descriptions);
            intent.putExtra(
                    "com.mivorio.dev260045.app472730.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio103594_track_types);
            intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME",
                    "Radio103594_playlist.json");
            intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(
                    Radio103594.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG)
                    .show();
            setupList(getListView());
        }
    }

    /**
     * Prefers the playlist's shuffle mode, then the service's play order, and defaults to
     * SEQUENTIAL when neither exists.
     */
    final ShuffleMode getPlayMode() {
        ShuffleMode mode = null;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getShuffleMode();
            } else {
                mode =
                        audioService != null
                                ? audioService.getPlayOrder()
                                : ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Checks in order: external storage mounted, a playlist, a valid index, a non-live source and,
     * for type 1, a phone radio; each failure shows its own toast. Only then is SetRingtoneService
     * started with the item, the playlist folder and the type, and its replies go to the ringtone
     * receiver.
     */
    private void setAsRingtone(int position, int ringtoneType) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
                if (item != null) {
                    if (item.getSource().isLive()) {
                        Toast.makeText(
                                Radio103594.this,
                                getString(
                                        R.string.unable_to_set_live_stream,
                                        ringtoneTypeName(ringtoneType)),
                                Toast.LENGTH_LONG)
                                .show();
                    } else {
                        if (!hasPhone() && ringtoneType == 1) {
                            Toast.makeText(
                                    Radio103594.this,
                                    R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG)
                                    .show();
                        } else {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev260045.app472730.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.mivorio.dev260045.app472730.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getFolder());
                            intent.putExtra("com.mivorio.dev260045.app472730.SetRingtoneService.RINGTONE_TYPE",
                                    ringtoneType);
                            startService(intent);
                        }
                    }
                } else {
                    Toast.makeText(
                            Radio103594.this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG)
                            .show();
                }
            } else {
                Toast.makeText(Radio103594.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(
                    Radio103594.this,
                    getString(
                            R.string.unable_to_set_no_external_storage,
                            ringtoneTypeName(ringtoneType)),
                    Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Creates the adapter the first time and afterwards points the existing one at the current
     * playlist, then scrolls to the row and offset saveListState stored. Returns at once for a
     * null list view.
     */
    private void setupList(ListView listView) {
        if (listView == null) {
            return;
        }

        if (getListAdapter() == null) {
            setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio103594));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        SharedPreferences pref = getPreferences(MODE_PRIVATE);
        if (pref != null) {
            int listIndex = pref.getInt("listIndex", 0);
            int listTop = pref.getInt("listTop", 0);
            getListView().setSelectionFromTop(
                    listIndex, listTop);
        }

        // pendingSync starts track 0 at most once, when the service is idle or paused on another
        // playlist, and is cleared either way.
        if (pendingSync && playlist != null && audioService != null) {
            boolean playerActive = playlist.isSamePlaylist(audioService.getPlaylist());

            if (audioService.isIdle()) {
                playTrack(0);
            } else if (audioService.isPaused() && !playerActive) {
                playTrack(0);
            }

            pendingSync = false;
        }
    }

    /**
     * Publishes the playlist to the manager before the SAVE request, under the same file name
     * loadPlaylist reads.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev260045.app472730.Radio103594.PlaylistManager.action.SAVE", null,
                Radio103594.this, Radio103594_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", "Radio103594_playlist.json");
        Radio103594_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Stores the first visible row and its top offset in pixels, with 0 when the list has no
     * children, plus the playback state and current index; setupList reads listIndex and listTop
     * back.
     */
    private void saveListState() {
        int listIndex = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int listTop = view == null ? 0 : view.getTop();

        SharedPreferences ab = getPreferences(MODE_PRIVATE);
        if (ab != null) {
            SharedPreferences.Editor editor = ab.edit();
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

    /**
     * The receivers and updateProgress rely on this test: true only with a service, a playlist,
     * and the service holding the same playlist.
     */
    final boolean isPlayingPlaylist() {
        return audioService != null
                && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Without a TelephonyManager the device is treated as having a phone; otherwise
     * PHONE_TYPE_NONE means it has none.
     */
    private boolean hasPhone() {
        boolean hasPhone = false;
        TelephonyManager manager =
                (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (manager != null) {
            int type = manager.getPhoneType();
            hasPhone = type != TelephonyManager.PHONE_TYPE_NONE;
        } else {
            hasPhone = true;
        }
        return hasPhone;
    }

    /**
     * Text priority: the service's now-playing text unless it equals R.string.no_track, plus the
     * item's URI when the item is marked to show it; without a service track, the local current
     * item; when both yield nothing, the theme name.
     */
    private Intent buildShareIntent() {
        String message = "";
        if (audioService != null && audioService.hasTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null
                    && title.length() > 0
                    && !title.equals(getString(R.string.no_track))) {
                message = getString(R.string.listening_to, title);
            }

            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.isShowUri()) {
                if (message.length() > 0) {
                    message += " ";
                }
                message += audioItem.getUri();
            }
        } else {
            if (playlist != null && playlist.getCurrentIndex() != -1) {
                message = nowPlayingText(playlist.getCurrentItem());
            }
        }

        if (message.length() == 0) {
            message = getString(R.string.listening_to, ActivityUtils.getThemeName(this, themeId));
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        return shareIntent;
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

    /**
     * Lays out the list with the radio controls, wires the buttons, applies the theme, restores
     * dialog and status state from the Bundle, then picks the playlist source: a request to the
     * manager when the resources need expanding and no load is running, or a direct build from the
     * resource arrays otherwise.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        int layoutId = R.layout.radio_controls;
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(layoutId);
            // -1 is View.NO_ID, so the inflated layout keeps its own id.
            stub.setInflatedId(-1);
            View inflated = stub.inflate();
            if (inflated != null) {
                TextView text =
                        (TextView) inflated.findViewById(R.id.track_title);
                if (text != null) {
                    try {
                        // A colour that ColorParser rejects leaves the title's default colour.
                        text.setTextColor(ColorParser.parse("#bebebe"));
                    }
                    catch (IllegalArgumentException ex) {
                    }
                }
            } else {
                stub.setVisibility(View.GONE);
            }
        }

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(Radio103594.this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(Radio103594.this);
        }

        if (stopButton == null) {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(Radio103594.this);
        }

        if (themeId == -1) {
            themeId = ActivityUtils.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActivityUtils.setupActionBar(actionBar,
                    false, themeHelper.shouldUseHomeAsUp(this, "list"));
            ActivityUtils.applyTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);

        View frosting =
                findViewById(R.id.background_frosting);
        if (frosting != null) {
            // ARGB with alpha 0x7F, so the frosting is a roughly half-transparent dark grey.
            frosting.setBackgroundColor(0x7F333333);
        }

        boolean needSetup;

        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastTrackInfoHtml = savedInstanceState.getString("LastBad7Html");
            String message = "got mLastBad7Html: " + lastTrackInfoHtml;
            gettingTrackInfoItem =
                    savedInstanceState.getParcelable("GettingTrackInfo");
            // True when a fetch was pending or the dialog was showing; it makes the load below
            // pass a maximum age of 0.
            needSetup = gettingTrackInfoItem != null ? true : showingTrackInfo;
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
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            needSetup = false;
        }

        pendingSync = false;

        // When the manager is already loading, no new request is sent; on a first start the flags
        // are recomputed, and a running expansion shows the spinner.
        if (!Radio103594_PlaylistManager.isLoading(this)) {
            playlistExpandable =
                    Playlist.isExpandable(
                            this,
                            R.array.Radio103594_track_types,
                            R.array.Radio103594_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // 1000 * 60 * 60 * 24 = 86,400,000 ms, a one-day age limit; 0 when dialog state
                // must be restored.
                loadPlaylist(
                        !showingTrackInfo && !needSetup
                                ? 1000 * 60 * 60 * 24
                                : 0);
            } else {
                // Non-expandable resources are built straight into a playlist and bound to the
                // list, with no manager round trip.
                playlist =
                    new PlaylistExpander(this)
                            .setFolder("Radio103594/radio_playlist_472730_260045_103594")
                            .setResources(
                                    this,
                                    R.array.Radio103594_track_files,
                                    R.array.Radio103594_track_titles,
                                    R.array.Radio103594_track_descriptions,
                                    R.array.Radio103594_track_types)
                            .setLoadMode(ExpandMode.AUTOMATIC)
                            .setShuffleMode(getPlayMode())
                            .setRepeatMode(RepeatMode.OFF)
                            .setOwner(getClass().getName())
                        .build();
                setupList(listView);
            }
        } else {
            if (savedInstanceState == null) {
                playlistExpandable =
                        Playlist.isExpandable(
                                this,
                                R.array.Radio103594_track_types,
                                R.array.Radio103594_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio103594_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Volume keys then adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout content = (LinearLayout) findViewById(R.id.contentLayout);
        ActivityTracker.attach(this, content);

        ThemeHelper.apply(this);

        WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    /**
     * Items carry the list position as item id, without listOffset, which onContextItemSelected
     * adds back, and the action as group id. Entries are added only for a valid index; the
     * ringtone entry also needs a phone radio.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position + listOffset;

        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem audioItem = playlist.getItem(position);

            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(
                        6,
                        info.position,
                        0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled && hasPhone()) {
                menu.add(
                        1,
                        info.position,
                        0,
                        R.string.audio_context_menu_ringtone);
            }

            if (notificationEnabled) {
                menu.add(
                        2,
                        info.position,
                        0,
                        R.string.audio_context_menu_notification_sound);
            }

            if (alarmEnabled) {
                menu.add(
                        3,
                        info.position,
                        0,
                        R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled) {
                menu.add(
                        4,
                        info.position,
                        0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Managed dialogs: 0 comes from DialogFactory; 2 is the track info dialog, whose view is kept
     * in trackInfoView for onPrepareDialog and onSaveInstanceState; 3 is the indeterminate
     * progress shown while metadata loads.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 0:
                dialog = DialogFactory.create(this);
                break;

            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

                AlertDialog.Builder b1 = new AlertDialog.Builder(this);
                dialog =
                        b1.setTitle(R.string.track_info_dialog_title)
                                .setView(trackInfoView)
                                .setPositiveButton(android.R.string.ok, new TrackInfoOkListener103594(this))
                                .setOnCancelListener(new TrackInfoCancelListener103594(this))
                                .create();
                break;

            case 3:
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new LoadCancelListener(this));
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * The share item stays only with shareMenuEnabled, its provider seeded from buildShareIntent.
     * The refresh item stays only when needRefreshAction is set, and a spinner requested earlier
     * is shown now that refreshItem exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        int optionsMenuId = R.menu.radio_list_options_menu;
        inflater.inflate(optionsMenuId, menu);

        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider provider =
                        (ShareActionProvider) shareItem.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);

        super.onDestroy();

        AudioService service = audioService;

        // Cancelling with true may interrupt the running fetch; gettingTrackInfoItem is cleared
        // next so nothing stays pending.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        gettingTrackInfoItem = null;

        audioService = null;

        if (artView != null) {
            artView.setImageDrawable(null);
            artView.setBackgroundDrawable(null);
            artView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Maps the row to a playlist index and plays it; negative indexes are skipped.
        int trackIndex = listOffset + position;
        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * The stop, refresh, share and goto items, and the repeat items when a playlist exists, count
     * as handled; the shuffle items apply their mode but leave handled false, so
     * ActivityUtils.handleOptionsItem and then the superclass still see them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;

            case R.id.refresh:
                // Saves the scroll position before the expansion rebuilds the list, so setupList
                // can return to it.
                saveListState();
                expandPlaylist();
                handled = true;
                break;

            case R.id.share:
                startActivity(buildShareIntent());
                handled = true;
                break;

            case R.id.shuffle_mode_on:
                setPlayMode(ShuffleMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setPlayMode(ShuffleMode.SEQUENTIAL, null);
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
                    AudioService service = audioService;
                }
                // The toast shows on every path, with or without a playlist.
                Toast.makeText(Radio103594.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            default:
                break;
        }

        if (!handled) {
            if (ActivityUtils.handleOptionsItem(this, item)) {
                handled = true;
            } else {
                handled = super.onOptionsItemSelected(item);
            }
        }

        return handled;
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        // Saves scroll position and playback state each time the activity leaves the front.
        saveListState();
        configChanging = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // Each section, artist, album, year, stream status and description, is shown with its
        // heading and rule only for a non-empty string; an empty title falls back to
        // R.string.track_has_no_title.
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView header = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (header != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        header.setText(trackInfoTitle);
                    } else {
                        header.setText(getString(R.string.track_has_no_title));
                    }
                }

                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View hr = trackInfoView.findViewById(R.id.artist_line);
                TextView text = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (hr != null) {
                        hr.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoArtist);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (hr != null) {
                        hr.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.album_heading);
                hr = trackInfoView.findViewById(R.id.album_line);
                text = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (hr != null) {
                        hr.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoAlbum);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (hr != null) {
                        hr.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.year_heading);
                hr = trackInfoView.findViewById(R.id.year_line);
                text = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (hr != null) {
                        hr.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoYear);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (hr != null) {
                        hr.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                hr = trackInfoView.findViewById(R.id.shoutcast_line);
                text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (hr != null) {
                        hr.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoShoutcast);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (hr != null) {
                        hr.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.description_heading);
                hr = trackInfoView.findViewById(R.id.description_line);
                text = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (hr != null) {
                        hr.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoDescription);
                        text.setVisibility(View.VISIBLE);

                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so the scroll runs after the text has been laid out.
                            scrollView.post(new ScrollRunnable103594(this, scrollView));
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (hr != null) {
                        hr.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Dialog 3 starts the fetch: a live stream gets stream info only for a URI not already
            // in lastTrackInfoHtml, otherwise empty info is shown at once; an asset is read from
            // the app assets; any other source goes by URI to TrackMetadataTask.
            AudioItem item = gettingTrackInfoItem;
            if (item != null) {
                boolean isLiveStream = item.getSource().isLive();
                if (isLiveStream) {
                    String url = item.getUri();
                    if (isNewHtml(url)) {
                        gettingTrackInfoItem = item;
                        TrackInfoCallback103594 callback = new TrackInfoCallback103594(this, item);
                        StreamInfoTask task = new StreamInfoTask(callback);
                        trackInfoTask = task;
                        task.execute(new String[]{item.getUri()});
                    } else {
                        showTrackInfo(item, StreamInfo.empty());
                    }
                } else {
                    gettingTrackInfoItem = item;
                    TrackInfoListener103594 listener = new TrackInfoListener103594(this, item);
                    boolean isAsset = item.isAsset();
                    if (isAsset) {
                        MetadataLoadTask task = new MetadataLoadTask(listener);
                        trackInfoTask = task;
                        try {
                            String assetName = item.getUri();
                            String inAppPath = (playlist != null) ? playlist.getFolder() : null;
                            // A non-empty playlist folder is prefixed to the asset name: folder
                            // "F" and URI "a.mp3" open "F/a.mp3".
                            if (inAppPath != null && !"".equals(inAppPath)) {
                                assetName = inAppPath + "/" + assetName;
                            }
                            AssetFileDescriptor fd = getAssets().openFd(assetName);
                            task.execute(new AssetFileDescriptor[]{fd});
                        } catch (IOException io) {
                            io.printStackTrace();
                            trackInfoTask = null;
                            gettingTrackInfoItem = null;
                            if (mainHandler != null) {
                                mainHandler.post(new TrackInfoErrorRunnable103594(this, item));
                            }
                        }
                    } else {
                        TrackMetadataTask task = new TrackMetadataTask(listener);
                        trackInfoTask = task;
                        task.execute(new String[]{item.getUri()});
                    }
                }
            } else {
                // Without a recorded item, NoTrackRunnable is posted instead.
                if (mainHandler != null) {
                    mainHandler.post(new NoTrackRunnable(this));
                }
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
        // Only expandable playlists react: an EXPANDED status expands again, SAVED reloads with a
        // 24-hour age limit, and any other status does nothing.
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Radio103594_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else {
                if (status == PlaylistStatus.SAVED) {
                    loadPlaylist(1000 * 60 * 60 * 24);
                }
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        savedListState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Applies a list state saved by onRestoreInstanceState once, then forgets it.
        if (savedListState != null) {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }

        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys match those onCreate reads. The dialog scroll position is written only while the
        // info dialog shows with a view; otherwise no scroll key is stored and onCreate reads 0.
        super.onSaveInstanceState(outState);
        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", savedListState);
        if (gettingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
        }
        outState.putString("LastBad7Html", lastTrackInfoHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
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
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        ActivityTracker.onStart(this);

        ActivityUtils.updateActionBar(getSupportActionBar(), themeId);

        sourceType = PodcastPreferences.getDefaultPlayMode(this);

        // Binds the audio service with a START intent unless it is bound or binding; each receiver
        // below is registered once and released in onStop.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent intent = new Intent("com.mivorio.dev260045.app472730.audio.action.START", null,
                    Radio103594.this, AudioService.class);
            intent.putExtra("com.mivorio.dev260045.app472730.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app472730.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev260045.app472730.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev260045.app472730.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev260045.app472730.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev260045.app472730.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Radio103594$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app472730.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev260045.app472730.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio103594$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter =
                    new IntentFilter("com.mivorio.dev260045.app472730.Radio103594.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev260045.app472730.Radio103594.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev260045.app472730.Radio103594.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev260045.app472730.Radio103594.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev260045.app472730.Radio103594.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio103594$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Refreshes progress from whatever service is held when the activity becomes visible.
        updateProgress();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Saves an expandable playlist unless a save is already running.
        if (playlistExpandable && !Radio103594_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }

        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }

        // Unbinding needs either flag, since a pending bind also holds the connection.
        if (serviceBound || serviceBinding) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Stops the once-a-second tick.
        if (currentTimeView != null) {
            currentTimeView.removeCallbacks(progressTicker);
        }

        // Cached views are dropped so they are looked up again; a null trackTitleView also makes
        // the next updateProgress reset the title.
        trackTitleView = null;

        seekBar = null;

        hideRefreshProgress();
        ActivityTracker.onStop(this);
    }

    /**
     * Before the options menu has created refreshItem, the request is remembered in
     * progressPending and applied by onCreateOptionsMenu.
     */
    final void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Refreshes only while the service plays this playlist. The title is taken from the service
     * only when the title view reference was dropped, and a position of -1 shows 0:00. While
     * playing, the tick is removed and re-posted 1000 ms ahead, so at most one is queued and the
     * time advances once a second.
     */
    final void updateProgress() {
        if (audioService != null && isPlayingPlaylist()) {
            if (audioService.hasTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int time = audioService.getPosition();
                if (time != -1) {
                    setTimeText(TimeFormat.format(time));
                } else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    if (currentTimeView != null) {
                        currentTimeView.removeCallbacks(progressTicker);
                        currentTimeView.postDelayed(progressTicker, 1000L);
                    }
                }
            } else {
                setTimeText("0:00");
            }

            updatePlayButtons(audioService.isPlaying());
        }
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }
}
