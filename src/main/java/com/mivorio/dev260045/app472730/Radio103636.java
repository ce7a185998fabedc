/*
 * Shows a radio playlist in a list, drives a bound playback service with play, pause, stop, skip
 * and rewind intents, and mirrors that service's broadcasts in the play/pause buttons, track
 * title, time text and seek bar. The playlist is either built directly from resource arrays or
 * requested from a playlist manager service, which loads a saved JSON file or expands the list and
 * answers with broadcasts that PlaylistManagerReceiver applies to the activity. onStart binds the
 * service and registers three receivers, and onStop unbinds and unregisters them; the serviceBound
 * and bindPending flags keep each bind paired with one unbind. Track info is a two-step dialog
 * flow: DIALOG_PENDING starts an async load in onPrepareDialog, postTrackInfo hands the result to
 * the UI thread, and setTrackInfo fills the fields that DIALOG_TRACK_INFO renders. Dialog state,
 * the list scroll position and the status text are kept across recreation through the instance
 * state bundle and the activity's private preferences.
 */
package com.mivorio.dev260045.app472730;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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
import android.widget.ListAdapter;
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
 * Serves as the click listener that onCreate attaches to the play, pause and stop buttons; onClick
 * also has branches for the prev, next, shuffle and repeat view ids.
 */
public class Radio103636
        extends SherlockListActivity
        implements View.OnClickListener
{
    /**
     * Context menu group ids. onContextItemSelected switches on the group and reads the list row
     * from the item id. onCreateContextMenu in this class adds items only for SHOW_TRACK_INFO,
     * RINGTONE, NOTIFICATION, ALARM and SHARE, and the last four only when their enable flag is
     * set.
     */
    private static final int MENU_GROUP_RINGTONE = 1;
    private static final int MENU_GROUP_NOTIFICATION = 2;
    private static final int MENU_GROUP_ALARM = 3;
    private static final int MENU_GROUP_SHARE = 4;
    private static final int MENU_GROUP_SHOW_TRACK_INFO = 6;
    private static final int MENU_GROUP_DOWNLOAD_NETWORK = 11;
    private static final int MENU_GROUP_DOWNLOAD = 12;
    private static final int MENU_GROUP_CANCEL_DOWNLOAD = 13;
    private static final int MENU_GROUP_PLAY_FROM_NETWORK = 14;
    private static final int MENU_GROUP_PLAY_FROM_CACHE = 15;
    private static final int MENU_GROUP_PAUSE = 16;
    private static final int MENU_GROUP_STOP = 17;
    private static final int MENU_GROUP_FORCE_CLEAN_CACHE = 18;
    private static final int MENU_GROUP_DELETE_FROM_CACHE = 19;

    /**
     * Ids passed to showDialog. onCreateDialog builds each dialog, and onPrepareDialog fills
     * DIALOG_TRACK_INFO and starts the loading work for DIALOG_PENDING.
     */
    private static final int DIALOG_SETTINGS = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_PENDING = 3;

    /**
     * -1 means the theme has not been resolved yet; onCreate replaces it with
     * ActivityUtils.getThemeId, and the value is then used for action bar styling and the share
     * text fallback.
     */
    int playerType = -1;
    /**
     * Starts as STREAM and is refreshed in every onStart from
     * PodcastPreferences.getDefaultPlayMode.
     */
    private PlaybackMode sourceType = PlaybackMode.STREAM;

    /**
     * Set when bindService is issued from onStart or playTrack, so a second bind is not started
     * while the first one is outstanding; onStop clears it together with serviceBound.
     */
    private boolean bindPending;

    /**
     * Looked up lazily in the Stopped branch of AudioServiceReceiver and cleared in onStop; while
     * it is null, POSITION_CHANGED updates only the time text.
     */
    SeekBar seekBar;
    TextView timeCurrentView;

    private ImageView backgroundView;

    /**
     * Static, so every instance shares it; onCreate asks it whether the action bar for "list"
     * shows home-as-up.
     */
    private static HomeAsUpResolver homeAsUpResolver = new HomeAsUpResolver();
    /** Handed to AudioService.setAutoStart when the service connection syncs the playlist. */
    static boolean sAutoPlayEnabled = true;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * The activity's own playlist. It is replaced by PlaylistManagerReceiver when the manager
     * loads or expands a list, or built directly in onCreate when the playlist is not expandable;
     * many handlers check it for null first.
     */
    Playlist playlist;
    /**
     * The bound playback service, null until the connection delivers it and set back to null in
     * onDestroy, so every use is guarded by a null check.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;
    /**
     * Checked with bindPending in onStart, playTrack and onStop to decide whether to bind,
     * refresh, or unbind.
     */
    boolean serviceBound = false;
    /** True while the cache service is bound. */
    boolean autoPlayPending;

    /**
     * Each receiver is non-null only while registered: onStart creates and registers it when null,
     * and onStop unregisters and nulls it, so a start/stop pair registers each one exactly once.
     */
    private PlaylistManagerReceiver playlistReceiver;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;

    /**
     * Passed as the inflated id of the music controls stub in onCreate.
     */
    private static final int MUSIC_CONTROLS_STUB_ID = -1;

    /**
     * These three start false, so onCreateContextMenu adds no ringtone, notification or alarm
     * entries and onContextItemSelected ignores those groups.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;

    /**
     * Enables the per-row Share context menu entry and its handling.
     */
    private boolean shareEnabled = true;


    /**
     * While false, onCreateOptionsMenu removes the share action from the options menu.
     */
    private boolean shareVisible = false;

    /**
     * List scroll state taken from the saved bundle in onRestoreInstanceState and applied once in
     * onResume, then cleared so a later resume does not rewind the list.
     */
    private Parcelable listState;

    /**
     * The refresh item from the options menu, or null when the menu has not been created or the
     * item was removed. progressVisible records a spinner request that came before this item
     * existed, so onCreateOptionsMenu can apply it; it is also saved as
     * StartProgressWhenActionReady.
     */
    private MenuItem refreshMenuItem;
    private boolean progressVisible;

    /**
     * needRefreshAction keeps the refresh item in the options menu. playlistExpandable means the
     * playlist comes through the playlist manager, which also governs loading in onRestart and
     * saving in onStop.
     */
    private boolean needRefreshAction;
    private boolean playlistExpandable;
    /**
     * Set when the next list update should start playback if the service is stopped, or paused on another playlist.
     */
    boolean needsSync;

    /**
     * Added to list row positions to turn them into playlist indexes in onListItemClick,
     * onCreateContextMenu and onContextItemSelected.
     */
    private int listOffset;

    boolean hasHeader = false;
    /**
     * Set true in onRetainNonConfigurationInstance and reset to false in onPause.
     */
    private boolean retainingConfig;

    /**
     * -1 until onCreate reads the default display's rotation.
     */
    private int displayRotation = -1;

    /**
     * Cancelled with interruption and cleared in onStop.
     */
    private CacheRefreshTask4 trackInfoTask;
    /**
     * Compared with a live item's URI in onPrepareDialog: when they are equal the stream status
     * fetch is skipped and empty info is shown. It is saved and restored under the key
     * LastBad7Html, and because it is volatile a write on any thread is visible to readers on
     * other threads.
     */
    volatile String lastBadHtml;

    /**
     * pendingItem is the item whose track info is being gathered; the SHOW_TRACK_INFO menu action
     * sets it before showing DIALOG_PENDING, and postTrackInfo or a failed asset open clears it.
     * metadataLoader is the running load task, which onDestroy cancels.
     */
    AudioItem pendingItem;
    AsyncTask metadataLoader;

    /**
     * Inflated once in onCreateDialog for DIALOG_TRACK_INFO; onPrepareDialog fills it and
     * onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;
    /**
     * The trackInfo fields hold the dialog contents: setTrackInfo writes them, onPrepareDialog
     * shows every non-empty one and hides the section of each empty one, and all of them go
     * through the instance state bundle.
     */
    boolean showingTrackInfo;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Created with the no-argument constructor on the thread that builds the activity, so
     * runnables posted to it run on that thread's looper, which is where the views are touched.
     */
    private final Handler handler = new Handler();


    /**
     * Both connection objects receive this activity so that their callbacks can update its fields.
     */
    private ServiceConnection audioConnection = new PlaybackServiceConnection2(this);

    private ServiceConnection cacheConnection = new CacheServiceConnection9(this);

    /**
     * Blinks the time display: it starts when playback is paused and stops on Preparing, Playing
     * and Stopped.
     */
    ProgressIndicator progressTimer = new ProgressIndicator(new BlinkVisibilityTask(this));

    /**
     * Posted on timeCurrentView one second later by refreshNowPlaying while the service is
     * playing; any queued copy is removed before reposting and in onStop, so at most one is
     * pending.
     */
    Runnable positionUpdater = new ProgressUpdateTask(this);

    /**
     * Formats the now playing track with album/artist annotations if they exist.
     * 
     * @param item the audio item to format
     * 
     * @return the formatted title string
     */
    private String formatNowPlaying(AudioItem item) {
        // This returns the listening_to text around "title (artist, album, year)", with missing
        // parts left out. For example title "T" with only year "Y" gives "T (Y)". For a stream the
        // URI is appended after a space. With no title, the URI alone is used. When that is null
        // or empty too, "" is returned instead of the listening_to text.
        String nowPlaying = "";
        if (null != item) {
            nowPlaying = item.getTitle();
            if (null != nowPlaying && nowPlaying.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // The parts are joined in the order artist, album, year with ", " between them.
                // For example title "T" with artist "A" and year "Y" but no album gives "T (A,
                // Y)", and album "B" alone gives "T (B)".
                if (hasArtist || hasAlbum || hasYear) {
                    nowPlaying += " (";
                    if (hasArtist) {
                        nowPlaying += artist;
                        if (hasAlbum) {
                            nowPlaying += ", " + album;
                        }
                        if (hasYear) {
                            nowPlaying += ", " + year;
                        }
                    } else {
                        if (hasAlbum) {
                            nowPlaying += album;
                            if (hasYear) {
                                nowPlaying += ", " + year;
                            }
                        } else {
                            if (hasYear) {
                                nowPlaying += year;
                            }
                        }
                            
                    }
                    nowPlaying += ")";
                }
                if (item.isShowUri()) {
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }
                    nowPlaying += item.getUri();
                }
            } else {
                nowPlaying = item.getUri();
                if (null == nowPlaying || nowPlaying.length() <= 0) {
                    nowPlaying = "";
                } else {
                    nowPlaying = item.getUri();
                }
            }
        }
        return nowPlaying.length() > 0 ? getString(R.string.listening_to, nowPlaying) : "";
    }

    /**
     * Checks in order for mounted external storage, a playlist, a valid selected item, a non-live
     * source and, for TYPE_RINGTONE only, a phone radio. Each failed check shows a long toast and
     * stops there. Only when every check passes is SetRingtoneService started with the item, the
     * playlist folder and the type. ringtoneType must be one of the three RingtoneManager types,
     * because getRingtoneTypeName throws for any other value.
     */
    private void setAsRingtone(int position, int ringtoneType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    // A live stream has no finished file to use as a sound, so the toast names the
                    // requested sound type and nothing is started.
                    if (item.getSource().isLive()) {
                        final String what = getRingtoneTypeName(ringtoneType);
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, what),
                                Toast.LENGTH_LONG).show();
                    } else if (!hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
                    {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev260045.app472730.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev260045.app472730.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra("com.mivorio.dev260045.app472730.SetRingtoneService.RINGTONE_TYPE",
                                ringtoneType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            final String what = getRingtoneTypeName(ringtoneType);
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, what),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager service to load the saved JSON playlist, passing maxAgeMillis as
     * the maximum age extra; callers pass 86400000 ms, which is 24 hours, or 0.
     * PlaylistManagerReceiver applies the playlist on PLAYLIST_LOADED and falls back to
     * expandPlaylist on PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev260045.app472730.Radio103636.PlaylistManager.action.LOAD", null,
                this, Radio103636_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", "Radio103636_playlist.json");
        intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Creates or refreshes the list adapter and updates the list to the
     * current playlist.
     */
    private void updateListAdapter(ListView list) {
        // The first call creates the PlaylistAdapter; later calls hand the current playlist to the
        // existing adapter, so the list keeps one adapter for the activity's lifetime.
        if (list != null) {
            ListAdapter listAdapter = getListAdapter();
            if (listAdapter == null) {
                listAdapter = new PlaylistAdapter(this, 
                        playlist, R.layout.audio_list_row_radio103636);
                setListAdapter(listAdapter);
            } else {
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) listAdapter;
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
            // Restores the scroll position that savePlaylistState wrote. When nothing was saved
            // both values default to 0, which shows the first row at the top.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                ListView listView = getListView();
                listView.setSelectionFromTop(listIndex, listTop);
            }
            // needsSync is consumed only here and is cleared after one attempt, whether or not
            // playback started, so one list update triggers at most one automatic start.
            if (needsSync && playlist != null && audioService != null) {
                boolean playing = playlist.isSamePlaylist(audioService.getPlaylist());
                // && binds tighter than ||, so playback starts if the service is stopped, or if it
                // is paused and not already on this playlist. In both cases it starts at track
                // 0.
                boolean start = audioService.isIdle() || audioService.isPaused() && !playing;
                if (start) {
                    playTrack(0);
                }
                needsSync = false;
            }
        }
    }

    /**
     * Clears the loader and the pending item to mark the load finished, then posts item and info
     * through the handler as a PlaylistLoadTask, so the follow-up work runs on the handler's
     * thread and not on the caller's.
     */
    void postTrackInfo(AudioItem item, StreamInfo info) {
        metadataLoader = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new PlaylistLoadTask(this, item, info));
        }
    }

    /**
     * Fills the track info fields from the item and, if available, the
     * stream's status information.
     */
    void setTrackInfo(AudioItem item, StreamInfo info) {
        // The check is by reference, so only the shared StreamInfo.empty() instance counts as
        // empty; onPrepareDialog posts exactly that instance when it skips the fetch. With a song
        // title the dialog title becomes the item title, two line separators and the song title;
        // for example item "Radio" and song "Tune" give "Radio\n\nTune" where the separator is
        // "\n".
        if (info != null && info != StreamInfo.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (info.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + info.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // Builds five lines: online or offline (a status of 0 means offline), current and
            // unique listeners, peak listeners, maximum listeners and bitrate.
            trackInfoShoutcast = new StringBuilder()
                    .append(info.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(info.getCurrentListeners()),
                            Integer.valueOf(info.getUniqueListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(info.getPeakListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(info.getMaxListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(info.getBitrate())))
                    .toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are cleared for every item, so onPrepareDialog hides those three
        // sections and shows only title, stream status and description.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Hands the given playlist to the audio service, keeping the service's
     * current track selected in it.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Hands newPlaylist to the service. When the service holds no playlist, it is handed over
        // as is. When the service's playlist does not match this.playlist, the handover goes ahead
        // only if it is the same list as newPlaylist; then the service's track is carried into
        // newPlaylist. Otherwise the method returns and the service keeps its other playlist. Both
        // receiver callers assign newPlaylist to this.playlist before calling, so the match is
        // tested against the new list.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.reset();
                if (!servicePlaylist.matches((Object) playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service playlist's own index is used when it still points at the
                    // service's current item. Otherwise the item is searched for in newPlaylist,
                    // first as an item and then by URI. For example a stale index 3 whose item now
                    // sits at 5 gives 5, and an item found neither way gives -1, which leaves
                    // newPlaylist's own index unchanged.
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    if (trackIndex == -1 ||
                            !AudioItem.isSame(
                                    servicePlaylist.getItem(trackIndex),
                                    audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            trackIndex = newPlaylist.indexOf(item);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOf(item.getUri());
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // Copies the service's playback state onto the new playlist so that the list rows
                // can reflect it after the handover.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.updatePlaylist();
        }
    }

    /**
     * Applies the shuffle mode to both the activity's and the service's playlist and stores its
     * name as PLAYLIST_MODE in the shared AudioActivity preferences, using commit so the write is
     * finished before the method returns. A null or empty message shows no toast, which is how the
     * options menu changes the mode silently.
     */
    private void setPlaylistMode(ShuffleMode shuffleMode, String message) {
        if (playlist != null) {
            playlist.setShuffleMode(shuffleMode);
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setShuffleMode(shuffleMode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev260045.app472730.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Sets the repeat mode on the service and on the activity playlist and stores its name as
     * REPEAT_MODE. The repeat toggle in onClick reads that stored name back to choose the next
     * mode, so this write is what advances the cycle.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev260045.app472730.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Updates the play/pause buttons to show the state of the media player
     * controlled by this activity.
     * 
     * @param defaultPause
     *            if true, the player controlled by this activity is considered
     *            to be playing
     */
    private void updatePlayPauseButtons(boolean defaultPause) {
        // A true argument shows pause only if the service also holds this playlist; false shows
        // play regardless. One of the two buttons is visible and the other gone, whichever button
        // views exist in the layout.
        boolean playing = defaultPause;
        if (defaultPause) {
            playing = isPlayingThisPlaylist();
        }

        if (null == playButton) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (null != playButton) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (null == pauseButton) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (null != pauseButton) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }

    }

    /**
     * A null html gives false, so a live item with a null URI takes the empty-info path in
     * onPrepareDialog rather than starting a fetch.
     */
    boolean differsFromLastHtml(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and a file exists at the
     * path the cache service reports for it.
     */
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Needs the list adapter to be set, because the item is read from it before the service check.
     * When the service is available, the playlist is handed over with auto-start off and a play
     * intent carrying the track index is started. When the service is null, only the playlist's
     * current index changes.
     */
    void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        AudioItem selectedItem = (AudioItem) getListAdapter().getItem(trackIndex);
        if (selectedItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.updatePlaylist();
            audioService.setAutoStart(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev260045.app472730.extra.TRACK_INDEX", trackIndex);
            startService(intent);
            // Clearing the cached title view makes refreshNowPlaying write the title again, since
            // it sets the title only while that view is unset.
            trackTitleView = null;
            // If not yet bound and no bind is pending, the same play intent is used to bind. The
            // now-playing refresh then happens once the connection arrives.
            if (serviceBound) {
                refreshNowPlaying();
            } else if (!bindPending) {
                bindPending = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Reuses a single Toast, so a quick run of messages replaces the text on screen rather than
     * queueing separate toasts.
     */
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
     * Maps the three RingtoneManager types to their display names for toasts; any other value
     * throws IllegalArgumentException.
     */
    private String getRingtoneTypeName(int type) {
        String result = "";
        switch (type) {
            case RingtoneManager.TYPE_ALARM:
                result = getString(R.string.alarm_sound);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                result = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_RINGTONE:
                result = getString(R.string.ringtone);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return result;
    }

    /**
     * The view is looked up once and cached; when the layout has no time_current view the call
     * does nothing.
     */
    void setTimeText(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * trackTitleView caches the title view and is cleared in playTrack and onStop. statusText
     * keeps the last title text even when no view exists; it is saved as StatusText and compared
     * with the no_track string to tell a cleared title from a real one.
     */
    private TextView trackTitleView;
    String statusText;
    private Toast toast = null;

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
     * Builds a fresh playlist description with the playlist folder, automatic expand mode, the
     * current shuffle mode, repeat off and this class as owner, publishes it to the manager, and
     * starts an EXPAND request that carries the four resource array ids and asks for a save
     * afterwards. The local playlist shadows the field, which is replaced only when
     * PLAYLIST_EXPANDED arrives. The spinner shown here is hidden on PLAYLIST_EXPANDED or
     * ERROR_EXPANDING.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev260045.app472730.Radio103636.PlaylistManager.action.EXPAND", null,
                this.getApplicationContext(), Radio103636_PlaylistManager.class);
        Playlist playlist = new PlaylistExpander(this).setFolder("Radio103636/radio_playlist_472730_260045_103636")
            .setLoadMode(ExpandMode.AUTOMATIC).setShuffleMode(getPlaybackMode())
            .setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
        if (playlist != null) {
            Radio103636_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio103636_track_files);
            intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio103636_track_titles);
            intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio103636_track_descriptions);
            intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio103636_track_types);
            intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME",
                    "Radio103636_playlist.json");
            intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
    
            startService(intent);
            showProgressIndicator();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }
    
    /**
     * Takes the mode from the activity playlist, then from the service's play order, and otherwise
     * defaults to SEQUENTIAL. In onCreate's builder chain it runs before the field is assigned, so
     * on a first create it reads the service or the default.
     */
    final ShuffleMode getPlaybackMode() {
        ShuffleMode playbackMode = null;
        if (playbackMode == null) {
            if (playlist != null) {
                playbackMode = playlist.getShuffleMode();
            } else {
                if (audioService != null) {
                    playbackMode = audioService.getPlayOrder();
                } else {
                    playbackMode = ShuffleMode.SEQUENTIAL;
                }
            }
        }
        return playbackMode;
    }

    /**
     * Stores the first visible row and the pixel top of its view, which updateListAdapter restores
     * with setSelectionFromTop. For example row 12 scrolled up by 30 px saves listIndex 12 and
     * listTop -30, and an empty list saves 0 and 0. It also stores the playlist's playback state
     * name and current track.
     */
    private void savePlaylistState() {
        ListView list = getListView();
        int listIndex = list.getFirstVisiblePosition();
        View view = list.getChildAt(0);
        int listTop = view == null ? 0 : view.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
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
     * True whenever the service holds the same playlist as this activity, whether it is playing,
     * paused or stopped; it is false while either is null.
     */
    final boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * A null TelephonyManager counts as having a phone, so only a reported PHONE_TYPE_NONE blocks
     * ringtone actions.
     */
    private boolean hasPhoneService() {
        TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }
    
    /**
     * Chooses share text in this order: the service's now-playing text unless it equals the
     * no_track string, followed by the station URI when the item shows it; then the activity's
     * current item through formatNowPlaying; and as a last resort the theme name. The service
     * branch is taken whenever the service has a track, even one from another playlist.
     */
    private Intent createShareIntent() {
        String share = "";
        if (audioService != null && audioService.hasTrack()) {
            
            // Get share text for current session's track
                String current = audioService.getNowPlayingText();
                if (null != current && current.length() > 0
                        && !current.equals(getString(R.string.no_track))) {
                    share = getString(R.string.listening_to, current);
                }
                AudioItem item = audioService.getCurrentItem();
                if (item != null && item.isShowUri()) {
                    // Add current station
                    if (share.length() > 0) {
                        share += " ";
                    }
                    share += item.getUri();
                }
        } else {
            if (playlist != null) {
                if (playlist.getCurrentIndex() != -1) {
                    share = formatNowPlaying(playlist.getCurrentItem());
                }
            }
        }
        if (share.length() == 0) {
            share = getString(R.string.listening_to, ActivityUtils.getThemeName(this, playerType));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, share);
        return intent;
    }

    /**
     * When the refresh item exists, its action view becomes an indeterminate spinner. Otherwise
     * the request is remembered in progressVisible so that onCreateOptionsMenu can apply it once
     * the menu is built.
     */
    private void showProgressIndicator() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressVisible = false;
        } else {
            progressVisible = true;
        }
    }

    /**
     * Clears the spinner and the pending request, so a spinner asked for before the menu existed
     * will not appear later.
     */
    final void hideProgressIndicator() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressVisible = false;
    }

    /**
     * Does nothing unless the service holds this playlist. Position -1 from the service is shown
     * as "0:00", and while playing the position updater is re-armed for one second later so the
     * time keeps advancing.
     */
    final void refreshNowPlaying() {
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                if (position != -1) {
                    setTimeText(TimeFormat.format(position));
                } else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    if (timeCurrentView != null) {
                        timeCurrentView.removeCallbacks(positionUpdater);
                        timeCurrentView.postDelayed(positionUpdater, 1000);
                    }
                }
            } else {
                setTimeText("0:00");
            }
            boolean playing = audioService.isPlaying();
            updatePlayPauseButtons(playing);
        }
    }

    /**
     * The SAVE intent carries only the file name, so the playlist itself is handed to the manager
     * through setCurrentPlaylist before the service is started.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev260045.app472730.Radio103636.PlaylistManager.action.SAVE", null,
                this, Radio103636_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", "Radio103636_playlist.json");
        Radio103636_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * ActivityTracker sees the back press before the default handling finishes the activity.
     */
    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play hands the playlist to the service and starts at the playlist's current index, or at 0
     * when there is no playlist, with player type 3. Unlike playTrack it neither turns auto-start
     * off nor binds. Pause and stop send their service actions only when the service is present.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                // Start (play)
                if (null != audioService) {
                    audioService.setPlaylist(playlist);
                    audioService.updatePlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    int trackIndex = 0;
                    if (playlist != null) {
                        trackIndex = playlist.getCurrentIndex();
                    }
                    intent.putExtra("com.mivorio.dev260045.app472730.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev260045.app472730.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                // Pause
                if (null != audioService) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService
                            .getClass()));
                }
            } else if (id == R.id.stop) {
                // Stop
                if (null != audioService) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService
                            .getClass()));
                }
            } else if (id == R.id.prev) {
                // While the service holds this playlist, prev and next become service actions;
                // otherwise only the local playlist cursor moves and the list is redrawn to show
                // the new selection.
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getRewindAction(), null, this, audioService
                            .getClass()));
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                // Next
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getSkipAction(), null, this, audioService
                            .getClass()));
                } else {
                    if (playlist != null) {
                        playlist.advance(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL is switched to SEQUENTIAL, so the toggle moves
                // between exactly two states.
                ShuffleMode playbackMode = getPlaybackMode();
                if (playbackMode == ShuffleMode.SEQUENTIAL) {
                    setPlaylistMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, starting from the stored
                // name, which defaults to OFF. A stored name that is not a RepeatMode constant
                // makes valueOf throw.
                RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences(
                        "com.mivorio.dev260045.app472730.AudioActivity", MODE_PRIVATE)
                        .getString("REPEAT_MODE", RepeatMode.OFF.name()));
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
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
     * The item id carries the list row that onCreateContextMenu stored; -1 marks an item that is
     * not a row action and goes to the superclass. An unknown group returns the superclass result
     * straight from the switch, while every handled group returns true.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = false;
        int position = item.getItemId();
        if (position != -1) {
            position += listOffset;
            int group = item.getGroupId();
            switch (group) {
                case MENU_GROUP_RINGTONE:
                    if (ringtoneEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case MENU_GROUP_NOTIFICATION:
                    if (notificationEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case MENU_GROUP_ALARM:
                    if (alarmEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                // Builds a plain-text share for the selected row using formatNowPlaying, falling
                // back to the theme name when that text is empty; errors show a toast and start
                // nothing.
                case MENU_GROUP_SHARE:
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                String share = formatNowPlaying(audioItem);
                                if (share.length() == 0) {
                                    share = getString(R.string.listening_to,
                                            ActivityUtils.getThemeName(this, playerType));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, share);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    
                    break;
                case MENU_GROUP_PLAY_FROM_NETWORK:
                    playTrack(position);
                    break;
                case MENU_GROUP_PLAY_FROM_CACHE:
                    playTrack(position);
                    break;
                // Records the item and shows DIALOG_PENDING; the load itself starts in
                // onPrepareDialog, which reads pendingItem.
                case MENU_GROUP_SHOW_TRACK_INFO:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioItem.getSource().isLive();
                            pendingItem = audioItem;
                            showDialog(DIALOG_PENDING);
                        }
                    }
                    break;
                // Download items only when they are downloadable and not live. This group passes
                // true to startDownload and as the AUTOPLAY extra where DOWNLOAD passes false.
                // When the cache service is not bound, a DOWNLOAD intent starts it instead.
                case MENU_GROUP_DOWNLOAD_NETWORK:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isDownloadable()
                                && !audioItem.getSource().isLive()) {
                            AudioCacheService service = audioCacheService;
                            if (service != null) {
                                service.startDownload(audioItem.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev260045.app472730.AudioCache.action.DOWNLOAD",
                                        null, this.getApplicationContext(), 
                                        AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev260045.app472730.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev260045.app472730.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case MENU_GROUP_DOWNLOAD:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isDownloadable()
                                && !audioItem.getSource().isLive()) {
                            AudioCacheService service = audioCacheService;
                            if (service != null) {
                                service.startDownload(audioItem.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev260045.app472730.AudioCache.action.DOWNLOAD",
                                        null, this.getApplicationContext(), 
                                        AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev260045.app472730.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev260045.app472730.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                // Cancelling needs a bound cache service; unlike download and delete it has no
                // intent fallback.
                case MENU_GROUP_CANCEL_DOWNLOAD:
                    if (playlist != null) {
                        AudioCacheService service = audioCacheService;
                        if (service != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                service.cancelDownload(audioItem.getUri());
                            }
                        }
                    }
                    break;
                // Deletes the cached copy of the selected item, through the bound cache service
                // or, when it is unbound, through a DELETE intent.
                case MENU_GROUP_DELETE_FROM_CACHE:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            AudioCacheService service = audioCacheService;
                            if (service != null) {
                                service.deleteItem(audioItem.getUri());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev260045.app472730.AudioCache.action.DELETE",
                                        null,
                                        this.getApplicationContext(), 
                                        AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev260045.app472730.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                // Pause and stop act only when the selected row is the current track of a playlist
                // the service holds; rows for other tracks are ignored.
                case MENU_GROUP_PAUSE:
                    if (audioService != null && playlist != null) {
                        boolean receivedAction = playlist.isSamePlaylist(audioService.getPlaylist());
                        boolean selectedCurrent = false;
                        if (receivedAction) {
                            selectedCurrent = playlist.isCurrentIndex(position);
                        }
                        if (selectedCurrent) {
                            audioService.updatePlaylist();
                            audioService.setAutoStart(false);
                            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;
                case MENU_GROUP_STOP:
                    if (audioService != null && playlist != null) {
                        boolean receivedAction = playlist.isSamePlaylist(audioService.getPlaylist());
                        boolean selectedCurrent = false;
                        if (receivedAction) {
                            selectedCurrent = playlist.isCurrentIndex(position);
                        }
                        if (selectedCurrent) {
                            audioService.updatePlaylist();
                            audioService.setAutoStart(false);
                            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;
                // Resets the cache progress of the row's URI to 0. When the row is the service's
                // current track of this playlist, playback is cleared first; in both cases the
                // list is redrawn. Nothing happens without the playback service, and without the
                // cache service only a current-track row has any effect.
                case MENU_GROUP_FORCE_CLEAN_CACHE:
                    if (audioService != null && playlist != null) {
                        boolean receivedAction = playlist.isSamePlaylist(audioService.getPlaylist());
                        boolean selectedCurrent = false;
                        if (receivedAction) {
                            selectedCurrent = playlist.isCurrentIndex(position);
                        }
                        boolean refreshList = false;
                        if (selectedCurrent) {
                            audioService.updatePlaylist();
                            audioService.setAutoStart(false);
                            audioService.clearPlayback();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItemUri(position), 0);
                            }
                            refreshList = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItemUri(position), 0);
                            refreshList = true;
                        }
                        if (refreshList) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            result = true;
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    /**
     * Inflates the radio controls into their stub, wires the three transport buttons, applies the
     * theme and action bar, restores dialog and title state from the bundle, and then gets the
     * playlist from the manager or builds it directly.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.radio_controls);
            controlsStub.setInflatedId(MUSIC_CONTROLS_STUB_ID);
            View controls = controlsStub.inflate();
            if (controls == null) {
                controlsStub.setVisibility(View.GONE);
            } else {
                TextView statusView = (TextView) controls.findViewById(R.id.track_title);
                if (statusView != null) {
                    // A colour string that does not parse leaves the title with its default
                    // colour.
                    try {
                        int textColor = ColorParser.parse("#bebebe");
                        statusView.setTextColor(textColor);
                    } catch (IllegalArgumentException iae) {
                        // Ignore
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
        if (playerType == -1) {
            playerType = ActivityUtils.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            boolean navigationActive = false;
            ActivityUtils.setupActionBar(actionBar, navigationActive, homeAsUpResolver.shouldUseHomeAsUp(this, "list"));
            ActivityUtils.applyTheme(this, actionBar, playerType);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);

        View theBackground = findViewById(R.id.background_frosting);
        if (theBackground != null) {
            // ARGB colour with alpha 0x7F, so the background is about half transparent.
            theBackground.setBackgroundColor(0x7F333333);
        }
        boolean loadingItemInfo = false;
        // Reads back the keys that onSaveInstanceState writes. loadingItemInfo records that a
        // track info load or dialog was in progress.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            String debugMessage = "got mLastBad7Html: " + lastBadHtml;
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            loadingItemInfo = pendingItem != null || showingTrackInfo;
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
            progressVisible = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        needsSync = false;

        // When the manager is idle, an expandable playlist is loaded from its saved file: up to
        // 86400000 ms (24 hours) old normally, or with max age 0 when track info was in progress.
        // A playlist that is not expandable is built at once from the resource arrays.
        if (!Radio103636_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio103636_track_types,
                    R.array.Radio103636_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                long maxAgeMillis = !showingTrackInfo && !loadingItemInfo ?
                        86400000 : 0;
                loadPlaylist(maxAgeMillis);
            } else {
                playlist = new PlaylistExpander(this)
                    .setFolder("Radio103636/radio_playlist_472730_260045_103636")
                    .setResources(this,
                        R.array.Radio103636_track_files,
                        R.array.Radio103636_track_titles,
                        R.array.Radio103636_track_descriptions,
                        R.array.Radio103636_track_types)
                    .setLoadMode(ExpandMode.AUTOMATIC).setShuffleMode(getPlaybackMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(this.getClass().getName())
                        .build();
                updateListAdapter(listView);
            }
        } else {
            // When the manager is busy, a fresh start still works out whether the refresh action
            // applies, and an expansion in progress gets its spinner, which is held back until the
            // menu exists.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,  R.array.Radio103636_track_types,
                        R.array.Radio103636_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio103636_PlaylistManager.isExpanding(this)) {
                showProgressIndicator();
            }
        }
        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LinearLayout layout = (LinearLayout) findViewById(R.id.contentLayout);
        ActivityTracker.attach(this, layout);
        ThemeHelper.apply(this);
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Each item id is the raw row position; onContextItemSelected adds listOffset later. No items
     * are added unless the offset position is a valid playlist index, and the ringtone entry also
     * needs a phone radio.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        int position = info.position + listOffset;

        if (playlist != null) {
            if (playlist.isValidIndex(position)) {
                AudioItem audioItem = playlist.getItem(position);
                if (audioItem != null) {
                    menu.setHeaderTitle(audioItem.getTitle());
                    menu.add(MENU_GROUP_SHOW_TRACK_INFO, info.position, 0,
                            R.string.audio_context_menu_track_info);
                    
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                if (ringtoneEnabled && hasPhoneService()) {
                    menu.add(MENU_GROUP_RINGTONE, info.position, 0,
                            R.string.audio_context_menu_ringtone);
                }
                if (notificationEnabled) {
                    menu.add(MENU_GROUP_NOTIFICATION, info.position, 0,
                            R.string.audio_context_menu_notification_sound);
                }
                if (alarmEnabled) {
                    menu.add(MENU_GROUP_ALARM, info.position, 0,
                            R.string.audio_context_menu_alarm_sound);

                }

                if (shareEnabled) {
                    menu.add(MENU_GROUP_SHARE, info.position, 0,
                            R.string.audio_context_menu_share);
                }
            }
        }
    }

    /**
     * The framework calls this once per id and reuses the dialog afterwards, so the contents are
     * refreshed in onPrepareDialog. The pending dialog's cancel listener receives this activity.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog theDialog = null;
        switch (id) {
            case DIALOG_SETTINGS:
                theDialog = DialogFactory.create(this);
                break;
            case DIALOG_PENDING:
                ProgressDialog pending = new ProgressDialog(this);
                theDialog = pending;
                pending.setMessage(getString(R.string.getting_track_info));
                pending.setIndeterminate(true);
                pending.setOnCancelListener(new StopTaskOnCancelListener(this));
                break;
            case DIALOG_TRACK_INFO:
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                theDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DialogClickListener103636(this))
                    .setOnCancelListener(new PlaybackDialogCancelListener103636(this))
                    .create();
                break;
            default:
                theDialog = super.onCreateDialog(id);
        }
        return theDialog;
    }

    /**
     * The share action is kept only when shareVisible is set and gets an intent from
     * createShareIntent. The refresh item is kept only when needRefreshAction is set, and a
     * spinner requested earlier is applied to it here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareVisible) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    
                    // Attach an intent to this ShareActionProvider.
                    Intent shareIntent = createShareIntent();
                    provider.setShareIntent(shareIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressVisible) {
                showProgressIndicator();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any running metadata load and releases the background view's drawables.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();

        audioService = null;
        if (metadataLoader != null) {
            metadataLoader.cancel(true);
            metadataLoader = null;
        }
        pendingItem = null;
        if (null != backgroundView) {
            backgroundView.setImageDrawable(null);
            backgroundView.setBackgroundDrawable(null);
            backgroundView = null;
        }
    }


    /**
     * A negative index after adding listOffset is not played.
     */
    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        int trackIndex = position + listOffset;
        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }
        super.onListItemClick(list, view, position, id);
    }

    /**
     * Shuffle items leave result false, so after changing the mode they still pass to
     * ActivityUtils.handleOptionsItem and the superclass. Repeat items need a playlist to act.
     * Refresh saves the scroll position before re-expanding.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (null != audioService) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService
                            .getClass()));
                }
                result = true;
                break;
            case R.id.refresh:
                savePlaylistState();
                expandPlaylist();
                result = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                result = true;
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
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = true;
                break;
        }
        return result || ActivityUtils.handleOptionsItem(this, item)
                || super.onOptionsItemSelected(item);
    }

    /**
     * Saves the list position on every pause so that updateListAdapter can restore it.
     */
    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        savePlaylistState();
        retainingConfig = false;
    }

    /**
     * DIALOG_TRACK_INFO renders only while showingTrackInfo is set. Each of the five sections
     * shows its heading, divider and text when its field is non-empty and hides all three
     * otherwise; an empty title shows the no-title string.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView trackTitle = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (trackTitle != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            trackTitle.setText(trackInfoTitle);
                        } else {
                            trackTitle.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artist = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (artist != null) {
                            artist.setText(trackInfoArtist);
                            artist.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (artist != null) {
                            artist.setVisibility(View.GONE);
                        }
                    }
                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView album = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (album != null) {
                            album.setText(trackInfoAlbum);
                            album.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (album != null) {
                            album.setVisibility(View.GONE);
                        }
                    }
                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView year = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (year != null) {
                            year.setText(trackInfoYear);
                            year.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (year != null) {
                            year.setVisibility(View.GONE);
                        }
                    }
                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcast = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (shoutcast != null) {
                            shoutcast.setText(trackInfoShoutcast);
                            shoutcast.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if (shoutcast != null) {
                            shoutcast.setVisibility(View.GONE);
                        }
                    }
                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    TextView description = (TextView) trackInfoView.findViewById(
                            R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (description != null) {
                            description.setText(trackInfoDescription);
                            description.setVisibility(View.VISIBLE);
                            // The scroll task is posted rather than run directly, so it runs after
                            // the current setup of the dialog is done.
                            ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                Runnable positionTask = new ScrollToPositionTask4(this, scrollView);
                                scrollView.post(positionTask);
                            }
                        }
                    } else {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.GONE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.GONE);
                        }
                        if (description != null) {
                            description.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else if (id == DIALOG_PENDING) {
            // Starts the info load for pendingItem. A live stream fetches stream status unless its
            // URI equals lastBadHtml, in which case empty info is posted at once. An asset is read
            // through a file descriptor, and any other item is read by URI. With no pending item a
            // toast task is posted.
            AudioItem item = pendingItem;
            if (null != item) {
                if (item.getSource().isLive()) {
                    if (differsFromLastHtml(item.getUri())) {
                        pendingItem = item;
                        RadioTrackCallback103636 callback = new RadioTrackCallback103636(this, item);
                        StreamInfoTask task = new StreamInfoTask(callback);
                        metadataLoader = task;
                        task.execute(item.getUri());
                    } else {
                        StreamInfo info = StreamInfo.empty();
                        postTrackInfo(item, info);
                    }
                } else {
                    pendingItem = item;
                    TrackInfoCallback103636 callback = new TrackInfoCallback103636(this, item);
                    if (item.isAsset()) {
                        MetadataLoadTask task = new MetadataLoadTask(callback);
                        metadataLoader = task;
                        try {
                            // Asset paths are relative to the playlist folder, or to the default
                            // folder when there is no playlist; for example folder "F" and URI
                            // "a.mp3" open "F/a.mp3", and an empty folder leaves the URI as is.
                            String path = item.getUri();
                            String folder = playlist != null ? playlist.getFolder()
                                    : "Radio103636/radio_playlist_472730_260045_103636";
                            if (folder != null && !"".equals(folder)) {
                                path = folder + "/" + path;
                            }
                            AssetFileDescriptor fd = getAssets().openFd(path);
                            task.execute(fd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            metadataLoader = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(
                                        new TrackInfoResetTask103636(this, item));
                            }
                        }
                    } else {
                        TrackMetadataTask task = new TrackMetadataTask(callback);
                        metadataLoader = task;
                        task.execute(new String[]{item.getUri()});
                    }
                }
            } else {
                if (handler != null) {
                    handler.post(new UnableToGetTrackInfoToast103636(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only for expandable playlists: status EXPANDED expands again, SAVED reloads the saved file
     * with a 24-hour maximum age, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Radio103636_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000);
            }
        }
    }

    /**
     * Held in listState until onResume applies it to the list.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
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

    /**
     * Flags that the activity is being kept across a configuration change; onPause resets the
     * flag.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Writes the keys that onCreate reads back. The track info scroll offset is saved only while
     * the dialog is showing, so otherwise onCreate restores its default of 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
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
        outState.putBoolean("StartProgressWhenActionReady", progressVisible);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds with a START intent and player type 3 unless already bound or binding, registers the
     * three receivers, and refreshes the now-playing views. That refresh does nothing while the
     * service reference is still null.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        ActivityUtils.updateActionBar(getSupportActionBar(), playerType);
        sourceType = PodcastPreferences.getDefaultPlayMode(this);

        if (!serviceBound && !bindPending) {
            bindPending = true;
            Intent intent = new Intent("com.mivorio.dev260045.app472730.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.mivorio.dev260045.app472730.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev260045.app472730.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev260045.app472730.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev260045.app472730.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev260045.app472730.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev260045.app472730.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver(this);
            if (null != audioServiceReceiver) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev260045.app472730.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev260045.app472730.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver(this);
            if (null != ringtoneReceiver) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev260045.app472730.Radio103636.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev260045.app472730.Radio103636.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev260045.app472730.Radio103636.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev260045.app472730.Radio103636.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev260045.app472730.Radio103636.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        refreshNowPlaying();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * info task, unbinds, unregisters the receivers, stops the position updater and drops cached
     * views and the spinner, undoing what onStart set up.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable && !Radio103636_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        // Unbind when the connection is reported bound or a bind is still pending. Both flags are
        // reset so the next onStart binds again.
        if (serviceBound || bindPending) {
            unbindService(audioConnection);
            serviceBound = false;
            bindPending = false;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        if (timeCurrentView != null) {
            timeCurrentView.removeCallbacks(positionUpdater);
        }
        trackTitleView = null;
        seekBar = null;
        hideProgressIndicator();
        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        // Intentionally does not call through to the superclass.
    }

    /**
     * Applies playlist manager results to the activity it was created with; registered in onStart
     * and unregistered in onStop.
     */
    public static class PlaylistManagerReceiver extends BroadcastReceiver {
        final Radio103636 activity;

        public PlaylistManagerReceiver(Radio103636 radio103636) {
            super();
            activity = radio103636;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev260045.app472730.Radio103636.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                // Computed before the activity playlist is replaced, so it compares the service
                // playlist with the old list: true when the service has no playlist or is on the
                // old one.
                boolean syncService = (activity.audioService != null ) &&
                        ((activity.audioService.getPlaylist() == null ||
                                activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
                RepeatMode repeatMode = RepeatMode.OFF;
                // Read before the swap as well, so the new list takes the shuffle mode of the old
                // one; repeat is reset to OFF.
                ShuffleMode shuffleMode = activity.getPlaybackMode();
                Playlist playlist = Radio103636_PlaylistManager.getCurrentPlaylist();
                if (playlist != null) {
                    activity.playlist = playlist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setShuffleMode(shuffleMode);
                    activity.syncServicePlaylist(activity.playlist);
                    activity.updateListAdapter(activity.getListView());
                    activity.savePlaylist();
                    if (syncService) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.updatePlaylist();
                    }
                    activity.refreshNowPlaying();
                    // When the service is on this playlist and paused, the time display starts
                    // blinking at once so the paused state shows after a reload.
                    if (activity.audioService != null && activity.isPlayingThisPlaylist()) {
                        if (activity.audioService.getState() == PlaybackState.Paused) {
                            if (activity.progressTimer != null) {
                                activity.progressTimer.startBlinking();
                            }
                        }
                    }
                }
            } else if ("com.mivorio.dev260045.app472730.Radio103636.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                activity.expandPlaylist();
            } else if ("com.mivorio.dev260045.app472730.Radio103636.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                // Same handover as PLAYLIST_LOADED except that the list is not saved again and no
                // blinking starts. The spinner is hidden even when the manager has no playlist.
                boolean syncService = (activity.audioService != null ) &&
                        ((activity.audioService.getPlaylist() == null ||
                                activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
                RepeatMode repeatMode = RepeatMode.OFF;
                ShuffleMode shuffleMode = activity.getPlaybackMode();
                Playlist playlist = Radio103636_PlaylistManager.getCurrentPlaylist();
                if (playlist != null) {
                    activity.playlist = playlist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setShuffleMode(shuffleMode);
                    activity.syncServicePlaylist(activity.playlist);
                    activity.updateListAdapter(activity.getListView());
                    if (syncService) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.updatePlaylist();
                    }
                }
                activity.hideProgressIndicator();
            } else if ("com.mivorio.dev260045.app472730.Radio103636.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)) {
                // Do nothing
            } else if ("com.mivorio.dev260045.app472730.Radio103636.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                // The STATUS extra must name a PlaylistStatus constant, or valueOf throws; only
                // ERROR_EXPANDING has an effect, which is to hide the spinner.
                final String statusStr = intent.getStringExtra(
                        "com.mivorio.dev260045.app472730.PlaylistManager.extra.STATUS");
                if (statusStr != null) {
                    final PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
                    switch (status) {
                        case ERROR_EXPANDING:
                            activity.hideProgressIndicator();
                            break;
                        default:
                            break;
                    }
                }
            }
            
        }
    }

    /**
     * Its onReceive has no effect for any broadcast.
     */
    public static class AudioCacheServiceReceiver extends BroadcastReceiver {
        Radio103636 activity;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Cache broadcasts need no handling here.
        }
    }

    /**
     * Accepts the RINGTONE_SET and ERROR actions from SetRingtoneService; both branches leave the
     * activity unchanged.
     */
    public static class SetRingtoneReceiver extends BroadcastReceiver {
        final Radio103636 activity;

        public SetRingtoneReceiver(Radio103636 radio103636) {
            super();
            activity = radio103636;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev260045.app472730.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.mivorio.dev260045.app472730.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    

    }

    /**
     * Updates the controls from playback service broadcasts, but only while the service holds this
     * activity's playlist; any other broadcast is dropped at the top.
     */
    public static class AudioServiceReceiver extends BroadcastReceiver {
        final Radio103636 activity;

        public AudioServiceReceiver(Radio103636 radio103636) {
            super();
            activity = radio103636;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (!activity.isPlayingThisPlaylist()) {
                return;
            }
            if ("com.mivorio.dev260045.app472730.broadcast.STATE_CHANGED".equals(action)) {
                // The STATE extra must name a PlaybackState constant, or valueOf throws.
                final String stateStr = intent.getStringExtra(
                        "com.mivorio.dev260045.app472730.extra.STATE");
                final int type = intent.getIntExtra(
                        "com.mivorio.dev260045.app472730.extra.PLAYER_TYPE", 0);
                final PlaybackState state = PlaybackState.valueOf(stateStr);
                switch (state) {
                    // Preparing shows the new title, resets the seek bar and time to zero and
                    // stops blinking. Playing refreshes the now-playing views. Paused shows the
                    // play button and starts blinking.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        if (activity.progressTimer != null && activity.timeCurrentView != null) {
                            activity.progressTimer.stopBlinking();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        break;
                    case Playing:
                        activity.refreshNowPlaying();
                        activity.updatePlayPauseButtons(true);
                        if (activity.progressTimer != null && activity.timeCurrentView != null) {
                            activity.progressTimer.stopBlinking();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressTimer != null) {
                            activity.progressTimer.startBlinking();
                        }
                        break;
                    // Stopped resets the position, shows the play button and clears the title
                    // unless it already reads no_track, so that placeholder stays visible.
                    case Stopped:
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressTimer != null && activity.timeCurrentView != null) {
                            activity.progressTimer.stopBlinking();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        // Clear the title
                        if (activity.statusText != null &&
                                !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }
                // The list is redrawn after every state change so that the rows can reflect the
                // new state.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev260045.app472730.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    int seekPosition = intent.getIntExtra(
                            "com.mivorio.dev260045.app472730.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    activity.setTimeText(TimeFormat.format(seekPosition));
                } else {
                    int seekPosition =
                            intent.getIntExtra(
                                    "com.mivorio.dev260045.app472730.extra.SEEK_POSITION",
                                    0);
                    activity.setTimeText(TimeFormat.format(seekPosition));
                }
            } else if ("com.mivorio.dev260045.app472730.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // An empty or missing text shows the no_track string. While the service is stopped
                // and the title is not no_track, the incoming text is replaced by "", so the title
                // cleared on Stopped stays empty.
                String extra = intent.getStringExtra(
                        "com.mivorio.dev260045.app472730.extra.NOW_PLAYING_TEXT");
                if (extra == null || extra.length() == 0) {
                    extra = activity.getString(R.string.no_track);
                } else {
                    if (activity.audioService != null) {
                        PlaybackState s = activity.audioService.getState();
                        if (s == PlaybackState.Stopped && activity.statusText != null
                                && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            extra = "";
                        }
                    }
                }
                activity.setTrackTitle(extra);
            } else if ("com.mivorio.dev260045.app472730.broadcast.TRACK_CHANGED".equals(action)) {
                // Do nothing
            } else if ("com.mivorio.dev260045.app472730.broadcast.ERROR".equals(action)) {
                // A playback error message replaces the track title.
                final String errorStr = intent.getStringExtra(
                        "com.mivorio.dev260045.app472730.extra.ERROR_MESSAGE");
                if (errorStr != null) {
                    activity.setTrackTitle(errorStr);
                }
            }

        }

    }
    
}
