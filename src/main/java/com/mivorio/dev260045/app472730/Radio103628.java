/*
 * Shows a radio playlist in a list and drives a separately bound AudioService from it. Playback
 * commands go to the service as startService intents built from the service's own action strings.
 * Loading, expanding and saving the playlist is handed to Radio103628_PlaylistManager through a
 * static current-playlist slot, and the results come back as broadcasts. PlaylistManagerReceiver
 * swaps in the new playlist and keeps the service in step with it. AudioServiceReceiver mirrors
 * player state into the buttons, time text and title, but only while the service plays this
 * activity's playlist. Track info is fetched behind dialog 3 and then shown in dialog 2 from the
 * trackInfo* fields, which outlive recreation through the saved instance state.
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
import android.content.res.AssetManager;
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

public class Radio103628 extends SherlockListActivity implements View.OnClickListener {

    /**
     * -1 means the theme has not been resolved yet. onCreate then fills it from
     * ActivityUtils.getThemeId, and the share fallback text and the action bar update in onStart
     * both read it.
     */
    int themeIndex = -1;
    /**
     * Starts as STREAM and is overwritten on every onStart with the default play mode from
     * PodcastPreferences.
     */
    private PlaybackMode playerMode = PlaybackMode.STREAM;

    /**
     * Static, so every instance of the activity shares one resolver. onCreate asks it once whether
     * the "list" screen should use home-as-up before setting up the action bar.
     */
    private static HomeAsUpResolver sThemeHelper = new HomeAsUpResolver();

    static boolean sAutoPlayEnabled = true;

    /**
     * Created lazily by showToast and then reused. A new message replaces the text of the toast
     * already on screen instead of queueing another toast behind it.
     */
    private Toast toast = null;

    /**
     * onStart creates and registers each of the three receivers, and onStop unregisters them and
     * sets them back to null. A null field therefore means the receiver is not registered, which
     * stops onStart from registering it twice.
     */
    private PlaylistManagerReceiver playlistManagerReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private AudioServiceReceiver audioServiceReceiver;

    boolean cacheBound;
    /**
     * serviceBound and serviceBindRequested together keep bindService from being called twice.
     * Both are cleared in onStop right after unbindService. playTrack and onStart each set
     * serviceBindRequested before binding.
     */
    boolean serviceBound = false;
    private boolean serviceBindRequested = false;
    private ImageView albumArtView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private TextView trackTitleView;
    /**
     * Looked up lazily by setTimeText. updatePlayerControls and onStop also use it as the view
     * that timeTicker is posted on and removed from.
     */
    TextView timeCurrentView;
    /**
     * The Stopped broadcast looks this up lazily, and onStop sets it back to null. The
     * POSITION_CHANGED handler only moves it when it is already non-null.
     */
    SeekBar seekBar;

    /**
     * These flags gate context-menu entries and their handlers. With the values set here, the
     * ringtone, notification and alarm entries are not added, and their handlers do nothing. Share
     * entries are offered. The share item is removed from the options menu.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean shareMenuEnabled = false;

    boolean loadingMetadata = false;

    /**
     * Created along with the activity, so every Runnable posted to it runs on that thread. The
     * track-info start, reset and error tasks are delivered through it.
     */
    private final Handler uiHandler = new Handler();

    /**
     * volatile, so a write from another thread is seen by the UI thread. isNewMetadata compares
     * stream URIs against it to decide whether dialog 3 downloads metadata. It is saved and
     * restored under the key "LastBad7Html".
     */
    volatile String lastBadHtml;

    /**
     * Added to every visible list position to turn it into a playlist index. This happens in
     * onListItemClick, onCreateContextMenu and onContextItemSelected.
     */
    private int listOffset;
    /**
     * Holds the ListView state captured in onSaveInstanceState or read in onRestoreInstanceState.
     * onResume applies it once and then clears it, so a normal resume does not scroll the list
     * back.
     */
    private Parcelable listState;
    /**
     * The options-menu refresh item. It is null until onCreateOptionsMenu runs, and it stays null
     * when refreshNeeded is false.
     */
    private MenuItem refreshItem;
    /**
     * Set when showProgress is called before the refresh item exists. onCreateOptionsMenu then
     * replays showProgress once the item is found.
     */
    private boolean progressWhenReady;
    private boolean refreshNeeded;
    /**
     * The item whose track info is being fetched for dialog 3. It is saved as "GettingTrackInfo",
     * and a restored non-null value makes onCreate treat track info as in progress.
     */
    AudioItem pendingItem;
    private CacheSyncTaskAlt2 infoTask;
    /**
     * The running metadata task, of whichever kind onPrepareDialog chose. onDestroy cancels it,
     * and handleStreamInfo or a failed asset open clears it.
     */
    AsyncTask pendingLoader;
    AsyncTask albumArtTask;

    /**
     * These strings feed the track info dialog (id 2). They are filled by showTrackInfo and
     * restored from the saved bundle. An empty or null value hides that section of the dialog.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    /**
     * Lets refreshList start track 0 once. onCreate always sets it to false, and refreshList
     * clears it after one check.
     */
    boolean pendingSeekRestore;
    private View trackInfoView;
    /**
     * True while the track info dialog is meant to be visible. onPrepareDialog fills dialog 2 only
     * when this is set. onCreate also uses it to force a playlist reload with age 0.
     */
    boolean showingTrackInfo;
    /**
     * Whether the playlist resources contain expandable tracks. It decides loading through the
     * manager versus building directly, saving in onStop, and the status check in onRestart.
     */
    private boolean playlistExpandable;
    private boolean retainingConfig;
    /**
     * The activity's own playlist. The service may hold the same playlist or a different one, and
     * isPlayingPlaylist compares the two with isSamePlaylist.
     */
    Playlist playlist;
    AudioService audioService;
    AudioCacheService audioCacheService;
    private int lastRotation = -1;

    /**
     * Mirrors the last text given to setTrackTitle, even when no title view exists. This lets it
     * be saved under "StatusText" and shown again after recreation.
     */
    String statusText;
    /**
     * Connection objects receive the activity itself. bindService in onStart and playTrack and
     * unbindService in onStop must all use this same instance.
     */
    private ServiceConnection playerConnection = new RadioServiceConnection(this);
    private ServiceConnection secondaryConnection = new CacheServiceConnection8(this);

    /**
     * Blinks around BlinkTask2. The receivers start it when playback is Paused and stop it on
     * Playing, Stopped and Preparing.
     */
    ProgressIndicator fadeController = new ProgressIndicator(new BlinkTask2(this));
    /**
     * Posted one second ahead on timeCurrentView by updatePlayerControls, and removed again there
     * and in onStop.
     */
    Runnable timeTicker = new ProgressUpdater103628(this);

    /**
     * Returns the listening_to format filled with a label, or "" when nothing is known. Only
     * non-empty fields go in the brackets, so title "Intro" with just year "2001" gives "Intro
     * (2001)". When isShowUri is set the URI follows after a space, as in "Intro (2001) uri".
     */
    private String buildNowPlayingText(AudioItem audioItem) {

        String nowPlayingText = "";

        if (audioItem != null) {
            nowPlayingText = audioItem.getTitle();
            if ((nowPlayingText != null) && (nowPlayingText.length() > 0)) {

                String artist = audioItem.getArtist();
                String album = audioItem.getAlbum();
                String year = audioItem.getYear();

                boolean haveArtist = (artist != null) && (artist.length() > 0);
                boolean haveAlbum = (album != null) && (album.length() > 0);
                boolean haveYear = (year != null) && (year.length() > 0);

                if (haveArtist || haveAlbum || haveYear) {
                    nowPlayingText += " (";
                    if (haveArtist) {
                        nowPlayingText += artist;
                        if (haveAlbum) {
                            nowPlayingText += ", " + album;
                        }
                        if (haveYear) {
                            nowPlayingText += ", " + year;
                        }
                    } else if (haveAlbum) {
                        nowPlayingText += album;
                        if (haveYear) {
                            nowPlayingText += ", " + year;
                        }
                    } else if (haveYear) {
                        nowPlayingText += year;
                    }
                    nowPlayingText += ")";
                }

                // The URI is appended whether or not the brackets were added. It is only appended
                // when the title was non-empty, because the empty-title branch below already uses
                // the URI as the whole text.
                if (audioItem.isShowUri()) {
                    if (nowPlayingText.length() > 0) {
                        nowPlayingText += " ";
                    }
                    nowPlayingText += audioItem.getUri();
                }

            } else {
                String uri = audioItem.getUri();
                if ((uri != null) && (uri.length() > 0)) {
                    nowPlayingText = audioItem.getUri();
                } else {
                    nowPlayingText = "";
                }
            }
        }

        // An empty label returns "" instead of a bare listening_to format. buildShareIntent and
        // the Share context action check for that "" and fall back to the theme name.
        return (nowPlayingText.length() > 0) ? getString(R.string.listening_to, nowPlayingText) : "";
    }

    /**
     * The checks run in a fixed order, each ending in a toast: mounted storage, a playlist, a
     * valid index, a non-live source, then phone capability for ringtones only. Only when all pass
     * is SetRingtoneService started. Its outcome comes back as broadcasts to SetRingtoneReceiver.
     * getRingtoneTypeName throws for any type other than the three RingtoneManager constants.
     */
    private void setAsRingtone(int trackIndex, int ringtoneType) {

        // Check that the SD card is mounted
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {

            Playlist p = playlist;
            if (p != null) {

                AudioItem item = null;
                if (p.isValidIndex(trackIndex)) {
                    item = p.getItem(trackIndex);
                }
                if (item != null) {

                    // Can't set ringtones and notification sounds from live streaming
                    if (item.getSource().isLive()) {
                        String ringtoneTypeName = getRingtoneTypeName(ringtoneType);
                        String message = getString(R.string.unable_to_set_live_stream, ringtoneTypeName);
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                        return;
                    }

                    // A ringtone can only be set on a device that can take calls
                    if (!isPhoneCapable() && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }

                    // The service gets everything it needs as extras: the item, the playlist's
                    // folder and the ringtone type. It therefore does not depend on this
                    // activity's state once started.
                    Intent serviceIntent = new Intent(this, SetRingtoneService.class);
                    serviceIntent.putExtra("com.mivorio.dev260045.app472730.SetRingtoneService.AUDIO_ITEM", item);
                    serviceIntent.putExtra("com.mivorio.dev260045.app472730.SetRingtoneService.AUDIO_FOLDER",
                            p.getFolder());
                    serviceIntent.putExtra("com.mivorio.dev260045.app472730.SetRingtoneService.RINGTONE_TYPE",
                            ringtoneType);
                    startService(serviceIntent);
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String ringtoneTypeName = getRingtoneTypeName(ringtoneType);
            String message = getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager service to LOAD the JSON file. The age limit is passed through
     * unchanged. The outcome arrives as PLAYLIST_LOADED, which installs the playlist, or
     * PLAYLIST_NOT_LOADED, which makes the receiver call expandPlaylist instead.
     */
    private void loadPlaylist(long maxPlaylistAge) {
        Intent serviceIntent = new Intent("com.mivorio.dev260045.app472730.Radio103628.PlaylistManager.action.LOAD",
                null, this, Radio103628_PlaylistManager.class);
        String filename = "Radio103628_playlist.json";
        serviceIntent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", filename);
        serviceIntent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxPlaylistAge);
        startService(serviceIntent);
    }

    /**
     * Creates the adapter the first time and afterwards only swaps its playlist, so the ListView
     * keeps the same adapter. It then restores the scroll position from the activity-private
     * preferences written by saveListPosition, where index 0 and top 0 are used if nothing was
     * saved. A null listView skips everything.
     */
    private void refreshList(ListView listView) {

        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio103628));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                // setSelectionFromTop puts row listIndex listTop pixels below the top of the list.
                // For example, index 5 with top -20 shows row 5 scrolled 20 pixels up, as it was
                // when saved.
                getListView().setSelectionFromTop(index, top);
            }

            // && binds tighter than ||, so track 0 starts when the service is idle, or when it is
            // paused on a different playlist. A service paused on this same playlist is left
            // alone.
            if (pendingSeekRestore && (playlist != null) && (audioService != null)) {
                boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isIdle() ||
                        audioService.isPaused() && !isPlaying) {
                    playTrack(0);
                }

                pendingSeekRestore = false;
            }

        }
    }

    /**
     * Both pending fields are cleared before the StartTrackTask is posted. A later
     * onSaveInstanceState therefore does not store a finished request as "GettingTrackInfo", and
     * onDestroy has no task left to cancel.
     */
    void handleStreamInfo(AudioItem item, StreamInfo metadata) {
        pendingLoader = null;
        pendingItem = null;

        if (uiHandler != null) {
            uiHandler.post(new StartTrackTask(this, item, metadata));
        }
    }

    // Fills the track info fields of a stream from its metadata
    void showTrackInfo(AudioItem item, StreamInfo metadata) {
        // StreamInfo.empty() is compared by reference, so only that exact instance counts as "no
        // metadata". For example, title "Station" with song "Song A" gives "Station", two line
        // separators, then "Song A". A non-zero status gives the online text.
        if ((metadata != null) && (metadata != StreamInfo.empty())) {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()),
                            Integer.valueOf(metadata.getUniqueListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(metadata.getPeakListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(metadata.getMaxListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(metadata.getBitrate())))
                    .toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always blanked for items shown this way. onPrepareDialog
        // therefore hides those three sections, and only title, status block and description can
        // appear.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Applies the mode to the activity's playlist and to the service's playlist, which may be the
     * same object, then commits it under PLAYLIST_MODE in the shared "AudioActivity" preferences.
     * commit writes synchronously. The options-menu callers pass null, so they get no toast.
     */
    private void setPlaylistMode(ShuffleMode newMode, String toastMessage) {

        if (playlist != null) {
            playlist.setShuffleMode(newMode);
        }

        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setShuffleMode(newMode);
        }

        // Save the shuffle mode in the preferences
        SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev260045.app472730.AudioActivity",
                MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                String value = newMode.name();
                prefsEditor.putString("PLAYLIST_MODE", value);
                prefsEditor.commit();
            }
        }

        if ((toastMessage != null) && (toastMessage.length() > 0)) {
            showToast(toastMessage);
        }
    }

    /**
     * Sets the mode on the service and the activity's playlist, then commits it under REPEAT_MODE.
     * The repeat indicator in onClick reads that key back to pick the next mode, so the stored
     * value, not the playlist, drives the cycle.
     */
    private void setRepeatMode(RepeatMode newMode, String toastMessage) {

        if (audioService != null) {
            audioService.setRepeatMode(newMode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(newMode);
        }

        // Save the repeat mode in the preferences
        SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev260045.app472730.AudioActivity",
                MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                String value = newMode.name();
                prefsEditor.putString("REPEAT_MODE", value);
                prefsEditor.commit();
            }
        }

        if ((toastMessage != null) && (toastMessage.length() > 0)) {
            showToast(toastMessage);
        }
    }

    /**
     * At most one of play and pause is visible. Pause shows only when the caller says playing and
     * the service is on this activity's playlist, so playback of another playlist still shows
     * play. Each button is looked up once and then cached.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        boolean playing = false;
        if (isPlaying && isPlayingPlaylist()) {
            playing = true;
        }
        // Show/hide playButton depending on isPlaying flag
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

        // Show/hide pauseButton depending on isPlaying flag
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
     * True only when the cache service is bound, the URI is non-empty, and a file exists at the
     * path the service maps that URI to. It is false before the cache service connects.
     */
    boolean isCached(String uri) {
        return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Returns false for null and for the URI already held in lastBadHtml. In that case dialog 3
     * skips the metadata download and shows empty metadata instead.
     */
    private boolean isNewMetadata(String badStr) {
        return ((badStr != null) && !badStr.equals(lastBadHtml));
    }

    /**
     * Marks index as current, then reads the item through the list adapter, so index must be a
     * valid adapter position. The service receives this playlist and a play intent carrying
     * TRACK_INDEX. Auto-start is turned off before the intent is sent.
     */
    void playTrack(int index) {

        // Set up the track player
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        ListAdapter adapter = getListAdapter();
        AudioItem audioItem = (AudioItem) adapter.getItem(index);
        if ((audioItem != null) && (audioService != null)) {

            audioService.setPlaylist(playlist);
            audioService.updatePlaylist();
            audioService.setAutoStart(false);

            Intent bindIntent = new Intent(audioService.getPlayAction(), null, this,
                    audioService.getClass());
            bindIntent.putExtra("com.mivorio.dev260045.app472730.extra.TRACK_INDEX", index);
            startService(bindIntent);

            // Force the now-playing text to get updated
            trackTitleView = null;

            // When already connected, the display is refreshed now. Otherwise a bind is requested
            // unless one is pending; serviceBindRequested stops onStart from issuing a second bind.
            if (!serviceBound) {
                if (!serviceBindRequested) {
                    serviceBindRequested = true;
                    bindService(bindIntent, playerConnection, BIND_AUTO_CREATE);
                }
            } else {
                updatePlayerControls();
            }
        }
    }

    /**
     * Null or empty text is ignored. The toast is created once with short duration and only its
     * text changes, so quick repeats replace each other on screen.
     */
    private void showToast(String text) {
        if ((text != null) && (text.length() > 0)) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * The time view is looked up on first use and cached. onStop keeps this reference, so later
     * calls reuse it.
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
     * Maps the three RingtoneManager types to their display strings for the toasts in
     * setAsRingtone. Any other value throws IllegalArgumentException rather than returning "".
     */
    private String getRingtoneTypeName(int ringtoneType) {

        String ringtoneTypeName = "";
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                ringtoneTypeName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                ringtoneTypeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                ringtoneTypeName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return ringtoneTypeName;
    }

    /**
     * statusText is stored before the view lookup, so the text survives in the saved state even
     * when the title view is missing. Passing "" clears the title, as the Stopped broadcast does.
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
     * Builds a fresh playlist with repeat OFF and the current shuffle mode. It stores that
     * playlist in the manager's static slot before startService, so the service can find it when
     * the EXPAND intent arrives. The resource ids of the four track arrays travel as extras. The
     * PLAYLIST_EXPANDED broadcast later installs the result and hides the progress indicator shown
     * here.
     */
    final void expandPlaylist() {
        Intent serviceIntent = new Intent(
                "com.mivorio.dev260045.app472730.Radio103628.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio103628_PlaylistManager.class);

        String audioFolder = "Radio103628/radio_playlist_472730_260045_103628";
        RepeatMode repeatMode = RepeatMode.OFF;

        ShuffleMode playlistMode = getPlaylistMode();
        ExpandMode loadMode = ExpandMode.AUTOMATIC;

        Playlist rebuiltPlaylist = new PlaylistExpander(this).setFolder(audioFolder).setLoadMode(loadMode)
                .setShuffleMode(playlistMode).setRepeatMode(repeatMode).setOwner(getClass().getName())
                .build();

        if (rebuiltPlaylist != null) {

            // We need static access to the list so the service can expand the list
            Radio103628_PlaylistManager.setCurrentPlaylist(rebuiltPlaylist);

            int arrayResID = R.array.Radio103628_track_files;
            serviceIntent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILES_RES_ID", arrayResID);

            arrayResID = R.array.Radio103628_track_titles;
            serviceIntent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.TITLES_RES_ID", arrayResID);

            arrayResID = R.array.Radio103628_track_descriptions;
            serviceIntent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    arrayResID);

            arrayResID = R.array.Radio103628_track_types;
            serviceIntent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    arrayResID);

            String filename = "Radio103628_playlist.json";
            serviceIntent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", filename);

            serviceIntent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);

            // Trigger the service to expand the playlist
            startService(serviceIntent);

            // Inform the user that we're doing something
            showProgress();
        } else {
            // When the builder returns nothing, no service is started and no progress is shown.
            // The list is redrawn with the current playlist so it stays consistent.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

            // We couldn't expand, so refresh with whatever we've got now
            refreshList(getListView());
        }
    }

    /**
     * Prefers the activity's playlist, then the service's play order, and falls back to
     * SEQUENTIAL. The receivers call this before replacing radio.playlist, so a loaded or expanded
     * playlist keeps the old shuffle mode.
     */
    final ShuffleMode getPlaylistMode() {

        ShuffleMode playlistMode = null;
        if (playlistMode == null) {
            if (playlist != null) {
                playlistMode = playlist.getShuffleMode();
            } else if (audioService != null) {
                playlistMode = audioService.getPlayOrder();
            } else {
                playlistMode = ShuffleMode.SEQUENTIAL;
            }
        }

        return playlistMode;
    }

    /**
     * Stores the first visible row and its pixel top, for example index 12 with top -35 when row
     * 12 is partly scrolled off. It also stores the playlist's playback state name and current
     * index. refreshList reads listIndex and listTop back.
     */
    private void saveListPosition() {
        int index = getListView().getFirstVisiblePosition();

        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putInt("listIndex", index);
                edit.putInt("listTop", top);
                Playlist p = playlist;
                if (p != null) {
                    edit.putString("playerState", p.getPlaybackState().name());
                    edit.putInt("currentTrack", p.getCurrentIndex());
                }
                edit.commit();
            }
        }
    }

    /**
     * False until both the service and the playlist exist. After that it is isSamePlaylist between
     * the activity's playlist and the service's. Every receiver update and the prev/next routing
     * depend on it.
     */
    final boolean isPlayingPlaylist() {
        boolean result = false;
        if ((audioService != null) && (playlist != null)) {
            Playlist audioPlaylist = audioService.getPlaylist();
            result = playlist.isSamePlaylist(audioPlaylist);
        }
        return result;
    }

    /**
     * A missing TelephonyManager counts as phone-capable, so only a reported PHONE_TYPE_NONE
     * blocks ringtones.
     */
    private boolean isPhoneCapable() {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return (manager == null) || (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * The text source is chosen in order. First comes the service's now-playing text, unless it
     * equals the no_track string, plus the URI when the current item allows it. Next comes a
     * description of the playlist's selected track. Last comes listening_to filled with the theme
     * name.
     */
    private Intent buildShareIntent() {
        // If the user is listening, make the share text something like "Listening to..."
        String textToShare = "";
        if ((audioService != null) && audioService.hasTrack()) {

            String text = audioService.getNowPlayingText();
            if ((text != null) && (text.length() > 0)) {
                if (!text.equals(getString(R.string.no_track))) {
                    textToShare = getString(R.string.listening_to, text);
                }
            }

            AudioItem item = audioService.getCurrentItem();
            if ((item != null) && item.isShowUri()) {
                if (textToShare.length() > 0) {
                    textToShare += " ";
                }
                textToShare += item.getUri();
            }

        } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {

            // Otherwise describe the currently selected track
            textToShare = buildNowPlayingText(playlist.getCurrentItem());
        }

        // If all else fails share the activity title
        if (textToShare.length() == 0) {
            String action = ActivityUtils.getThemeName(this, themeIndex);
            textToShare = getString(R.string.listening_to, action);
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, textToShare);

        return intent;
    }

    /**
     * If the refresh item does not exist yet, the request is remembered in progressWhenReady.
     * onCreateOptionsMenu then shows it once the menu is built, so an expansion started in
     * onCreate still gets its spinner.
     */
    private void showProgress() {

        if (refreshItem != null) {

            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWhenReady = false;
        } else {
            progressWhenReady = true;
        }
    }

    /**
     * Restores the plain refresh icon and also drops any deferred request, so a later menu
     * creation does not show a spinner for a finished expansion.
     */
    final void hideProgress() {

        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        progressWhenReady = false;
    }

    /**
     * Does nothing unless the service is playing this activity's playlist. A position of -1 is
     * shown as "0:00". While playing, the one-second ticker is re-armed, and the button state
     * follows the service's isPlaying.
     */
    final void updatePlayerControls() {

        if ((audioService != null) && isPlayingPlaylist()) {
            if (audioService.hasTrack()) {

                // Refresh the title when the title view has been reset
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int seekPosition = audioService.getPosition();
                if (seekPosition != -1) {
                    setTimeText(TimeFormat.format(seekPosition));
                } else {
                    setTimeText("0:00");
                }

                boolean isPlaying = audioService.isPlaying();
                if (isPlaying) {

                    if (timeCurrentView != null) {
                        // While playing, timeTicker is scheduled one second (1000 ms) later.
                        // setTimeText above has just looked up timeCurrentView.
                        timeCurrentView.removeCallbacks(timeTicker);
                        timeCurrentView.postDelayed(timeTicker, 1000);
                    }
                }
            } else {
                setTimeText("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Puts the activity's playlist into the manager's static slot before sending SAVE, so the
     * service saves this exact object. onStop and PLAYLIST_LOADED call this.
     */
    final void savePlaylist() {
        Intent serviceIntent = new Intent("com.mivorio.dev260045.app472730.Radio103628.PlaylistManager.action.SAVE",
                null, this, Radio103628_PlaylistManager.class);
        String filename = "Radio103628_playlist.json";
        serviceIntent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", filename);

        Radio103628_PlaylistManager.setCurrentPlaylist(playlist);

        startService(serviceIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The tracker is notified before super, because super may finish the activity.
     */
    @Override
    public void onBackPressed() {

        ActivityTracker.onBackPressed(this);

        super.onBackPressed();
    }

    /**
     * Play sends the playlist's current index, or 0 without a playlist, plus player type 3. Pause
     * and stop only need the action. Prev and next go to the service when it plays this playlist,
     * and otherwise only move the local selection and redraw the list. Each branch that uses
     * audioService does nothing while it is null.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // Play
                    audioService.setPlaylist(playlist);
                    audioService.updatePlaylist();
                    Intent bindIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int trackIndex = 0;
                    if (playlist != null) {
                        trackIndex = playlist.getCurrentIndex();
                    }
                    bindIntent.putExtra("com.mivorio.dev260045.app472730.extra.TRACK_INDEX", trackIndex);
                    bindIntent.putExtra("com.mivorio.dev260045.app472730.extra.PLAYER_TYPE", 3);
                    startService(bindIntent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    // Pause
                    Intent bindIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(bindIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    // Stop
                    Intent bindIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(bindIntent);
                }
            } else if (id == R.id.prev) {

                // isPlayingPlaylist returns true only when audioService is non-null, so the
                // service's rewind and skip actions are safe to read inside this branch.
                if (isPlayingPlaylist()) {
                    // We're controlling the service, so just send a prev event

                    Intent bindIntent = new Intent(audioService.getRewindAction(), null, this,
                            audioService.getClass());
                    startService(bindIntent);

                } else {
                    // Move the playlist position so the list shows the selected track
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

                if (isPlayingPlaylist()) {
                    // We're controlling the service, so just send a next event

                    Intent bindIntent = new Intent(audioService.getSkipAction(), null, this,
                            audioService.getClass());
                    startService(bindIntent);

                } else {
                    // Move the playlist position so the list shows the selected track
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

                ShuffleMode newMode = ShuffleMode.SEQUENTIAL;
                String toastMessage = "";

                // Toggles between SEQUENTIAL and SHUFFLE using the mode getPlaylistMode reports.
                // Any mode other than SEQUENTIAL is treated as shuffling and turns shuffle off.
                ShuffleMode playlistMode = getPlaylistMode();
                if (playlistMode == ShuffleMode.SEQUENTIAL) {
                    newMode = ShuffleMode.SHUFFLE;
                    toastMessage = getString(R.string.audio_shuffle_is_on);
                } else {
                    newMode = ShuffleMode.SEQUENTIAL;
                    toastMessage = getString(R.string.audio_shuffle_is_off);
                }

                setPlaylistMode(newMode, toastMessage);

            } else if (id == R.id.indicator_repeat_box) {

                RepeatMode newMode = RepeatMode.OFF;
                String toastMessage = "";

                SharedPreferences repeatPrefs = getSharedPreferences(
                        "com.mivorio.dev260045.app472730.AudioActivity",
                        MODE_PRIVATE);
                // The cycle is OFF, then ONE_TRACK, then ALL_TRACKS, then OFF again, starting from
                // the stored REPEAT_MODE, which defaults to OFF. valueOf throws if the stored
                // string is not a RepeatMode name.
                RepeatMode repeatMode = RepeatMode.valueOf(
                        repeatPrefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
                switch (repeatMode) {
                    case OFF:
                        newMode = RepeatMode.ONE_TRACK;
                        toastMessage = getString(R.string.repeating_current_song);
                        break;
                    case ONE_TRACK:
                        newMode = RepeatMode.ALL_TRACKS;
                        toastMessage = getString(R.string.repeating_all_songs);
                        break;
                    case ALL_TRACKS:
                        newMode = RepeatMode.OFF;
                        toastMessage = getString(R.string.repeat_is_off);
                        break;
                }

                setRepeatMode(newMode, toastMessage);
            }
        }
    }

    /**
     * The menu item id carries the list position given in onCreateContextMenu, and the group id
     * picks the action. Each recognised group returns true even when a feature flag or a null
     * field stopped the action. Unknown groups and INVALID_POSITION go to super.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {

        boolean result = false;

        int index = item.getItemId();
        if (index != AdapterView.INVALID_POSITION) {

            // The index passed in is the visible position in the list.
            // Adding listOffset will give us the real position in the playlist.
            index += listOffset;

            int groupId = item.getGroupId();
            switch (groupId) {
                case 1:
                    // Set as ringtone

                    if (ringtoneAllowed) {
                        setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    result = true;
                    break;
                case 2:
                    // Notification sound

                    if (notificationAllowed) {
                        setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    result = true;
                    break;
                case 3:
                    // Alarm sound

                    if (alarmAllowed) {
                        setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    result = true;
                    break;
                case 4:
                    // Share

                    if (shareAllowed) {

                        Intent intent = null;

                        Playlist p = playlist;
                        if (p != null) {

                            // Get the audio item
                            AudioItem audioItem = p.getItem(index);

                            if (audioItem != null) {
                                String textToShare = buildNowPlayingText(audioItem);

                                if (textToShare.length() == 0) {
                                    String action = ActivityUtils.getThemeName(this,
                                            themeIndex);
                                    textToShare = getString(R.string.listening_to, action);
                                }

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, textToShare);
                            } else {
                                Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    result = true;
                    break;
                case 6:
                    // Show Track Info

                    if (playlist != null) {

                        // Get the audio item
                        AudioItem audioItem = playlist.getItem(index);

                        if (audioItem != null) {
                            audioItem.getSource().isLive();
                            // pendingItem must be set before showDialog(3), because
                            // onPrepareDialog for id 3 reads it to decide which metadata loader to
                            // start.
                            pendingItem = audioItem;
                            showDialog(3);
                        }
                    }
                    result = true;
                    break;
                case 11:
                    // Store audio file in cache directory

                    if (playlist != null) {

                        AudioItem audioItem = playlist.getItem(index);
                        // Only downloadable, non-live items are cached. With the cache service
                        // bound, the call goes to it directly. Otherwise a DOWNLOAD intent starts
                        // the service with the URI, and group 11 asks for autoplay while group 12
                        // does not.
                        if ((audioItem != null) && audioItem.isDownloadable() && !audioItem.getSource().isLive()) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(audioItem.getUri(), false, true);
                            } else {
                                Intent serviceIntent = new Intent(
                                        "com.mivorio.dev260045.app472730.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                serviceIntent.putExtra("com.mivorio.dev260045.app472730.extra.FROM_URI",
                                        audioItem.getUri());
                                serviceIntent.putExtra("com.mivorio.dev260045.app472730.extra.AUTOPLAY", true);
                                startService(serviceIntent);
                            }
                        }
                    }
                    result = true;
                    break;
                case 12:
                    // Store audio file in cache directory (autoplay off)

                    if (playlist != null) {

                        AudioItem audioItem = playlist.getItem(index);
                        if ((audioItem != null) && audioItem.isDownloadable() && !audioItem.getSource().isLive()) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(audioItem.getUri(), false, false);
                            } else {
                                Intent serviceIntent = new Intent(
                                        "com.mivorio.dev260045.app472730.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                serviceIntent.putExtra("com.mivorio.dev260045.app472730.extra.FROM_URI",
                                        audioItem.getUri());
                                serviceIntent.putExtra("com.mivorio.dev260045.app472730.extra.AUTOPLAY", false);
                                startService(serviceIntent);
                            }
                        }
                    }
                    result = true;
                    break;
                case 13:
                    // Clear audio file from cache directory

                    if ((playlist != null) && (audioCacheService != null)) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    result = true;
                    break;
                case 14:
                    // Play

                    playTrack(index);
                    result = true;
                    break;
                case 15:
                    // Play Next

                    playTrack(index);
                    result = true;
                    break;
                case 16:
                    // Pause

                    if ((audioService != null) && (playlist != null)) {

                        Playlist audioPlaylist = audioService.getPlaylist();

                        boolean isPlaying = playlist.isSamePlaylist(audioPlaylist);
                        if (isPlaying) {
                            isPlaying = playlist.isCurrentIndex(index);
                        }
                        if (isPlaying) {
                            // Pause only if this track is the one being played

                            audioService.updatePlaylist();
                            audioService.setAutoStart(false);
                            Intent bindIntent = new Intent(audioService.getPauseAction(), null, this,
                                    audioService.getClass());
                            startService(bindIntent);
                        }
                    }
                    result = true;
                    break;
                case 17:
                    // Stop

                    if ((audioService != null) && (playlist != null)) {

                        Playlist audioPlaylist = audioService.getPlaylist();

                        boolean isPlaying = playlist.isSamePlaylist(audioPlaylist);
                        if (isPlaying) {
                            isPlaying = playlist.isCurrentIndex(index);
                        }
                        if (isPlaying) {
                            // Stop only if this track is the one being played

                            audioService.updatePlaylist();
                            audioService.setAutoStart(false);
                            Intent bindIntent = new Intent(audioService.getStopAction(), null, this,
                                    audioService.getClass());
                            startService(bindIntent);
                        }
                    }
                    result = true;
                    break;
                case 18:
                    // Restart

                    if ((audioService != null) && (playlist != null)) {

                        boolean trackRestarted = false;
                        boolean refreshRequired = false;

                        Playlist audioPlaylist = audioService.getPlaylist();

                        boolean isPlaying = playlist.isSamePlaylist(audioPlaylist);
                        if (isPlaying) {
                            isPlaying = playlist.isCurrentIndex(index);
                        }
                        if (isPlaying) {

                            audioService.updatePlaylist();
                            audioService.setAutoStart(false);
                            audioService.clearPlayback();

                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItemUri(index), 0);
                            }

                            trackRestarted = true;
                        } else {
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItemUri(index), 0);
                                refreshRequired = true;
                            }
                        }
                        if (trackRestarted || refreshRequired) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    result = true;
                    break;
                case 19:
                    // Delete audio file from cache directory

                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(audioItem.getUri());
                            } else {
                                Intent serviceIntent = new Intent(
                                        "com.mivorio.dev260045.app472730.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                serviceIntent.putExtra("com.mivorio.dev260045.app472730.extra.FROM_URI",
                                        audioItem.getUri());
                                startService(serviceIntent);
                            }
                        }
                    }
                    result = true;
                    break;
                default:
                    result = super.onContextItemSelected(item);
                    break;
            }

        } else {
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    /**
     * Inflates the controls, wires play, pause and stop, and applies the theme and action bar. It
     * then restores saved fields and decides how the playlist arrives. If the manager is idle, an
     * expandable playlist is loaded through the service and a plain one is built directly. If the
     * manager is busy, it only shows progress while expanding.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {

            // The inflated controls layout replaces the stub.
            stub.setLayoutResource(R.layout.radio_controls);
            // Builds "listening to" text from title, artist, album and year. For example, title
            // "Intro", artist "Band" and album "Live" give "Intro (Band, Live)", and with no
            // artist the album alone fills the brackets. An empty title falls back to the URI
            // alone. A null item, or one with no title or URI, yields "".
            stub.setInflatedId(-1);

            // -1 is View.NO_ID, so the inflated root keeps its own id. A null result hides the
            // stub instead.
            View view = stub.inflate();
            if (view != null) {

                TextView text = (TextView) view.findViewById(R.id.track_title);
                if (text != null) {
                    try {
                        int color = ColorParser.parse("#bebebe");
                        int textColor = color;
                        text.setTextColor(textColor);
                    } catch (IllegalArgumentException e) {
                        // Pass on illegal color strings - color doesn't change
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

        if (themeIndex == -1) {
            // The theme id is resolved only while themeIndex is still -1.
            themeIndex = ActivityUtils.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            boolean listTheme = sThemeHelper.shouldUseHomeAsUp(this, "list");
            ActivityUtils.setupActionBar(actionBar, false, listTheme);

            ActivityUtils.applyTheme(this, actionBar, themeIndex);
        }

        ListView listView = getListView();
        // Without this registration, long-pressing a row would never reach onCreateContextMenu.
        registerForContextMenu(listView);

        // Set the color of the frosting overlay
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {

            int color = 0x7f333333;
            int frostingColor = color;

            frosting.setBackgroundColor(frostingColor);
        }

        boolean wasShowingTrackInfo = false;
        // Keys here match those written in onSaveInstanceState. A restored pendingItem means a
        // track-info fetch was in progress, which makes the playlist reload below use age 0.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");

            String message = "got mLastBad7Html: " + lastBadHtml;

            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                wasShowingTrackInfo = true;
            }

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
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // refreshList auto-plays only while pendingSeekRestore is true, and it is always cleared
        // here, so creating the activity never starts playback by itself.
        pendingSeekRestore = false;

        // A load or expansion already running in the manager is not started again. On a fresh
        // create the two flags are recomputed from resources. When restoring, the bundle values
        // are kept.
        if (!Radio103628_PlaylistManager.isLoadingOrExpanding(this)) {

            playlistExpandable = Playlist.isExpandable(this, R.array.Radio103628_track_types,
                    R.array.Radio103628_track_files);

            if (playlistExpandable) {
                refreshNeeded = true;

                // Reload a playlist older than a day, but not while track info is being shown
                long maxPlaylistAge = 86400000L;
                if (showingTrackInfo || wasShowingTrackInfo) {
                    maxPlaylistAge = 0;
                }

                loadPlaylist(maxPlaylistAge);

            } else {
                // The playlist has no expandable tracks, so build it straight from the resources
                playlist = (new PlaylistExpander(this)).setFolder("Radio103628/radio_playlist_472730_260045_103628")
                        .setResources(this, R.array.Radio103628_track_files, R.array.Radio103628_track_titles,
                                R.array.Radio103628_track_descriptions, R.array.Radio103628_track_types)
                        .setLoadMode(ExpandMode.AUTOMATIC).setShuffleMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(this.getClass().getName()).build();
                refreshList(listView);
            }
        } else {
            if (savedInstanceState == null) {
                refreshNeeded = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio103628_track_types, R.array.Radio103628_track_files);
            }

            // Show progress while the playlist is still being expanded
            if (Radio103628_PlaylistManager.isExpanding(this)) {
                showProgress();
            }
        }

        // The hardware volume keys adjust the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.attach(this, (LinearLayout) findViewById(R.id.contentLayout));

        ThemeHelper.apply(this);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            // Display rotation is recorded when the activity is created.
            lastRotation = display.getRotation();
        }

    }

    /**
     * Entries are added only for a valid playlist index. Item ids use the visible position, which
     * onContextItemSelected turns back into a playlist index by adding listOffset. Track info
     * needs a non-null item, and the ringtone entry also needs a phone-capable device.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        // The cast expects AdapterContextMenuInfo, which holds because the ListView is the
        // registered view.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + listOffset;

        Playlist p = playlist;
        if (p != null) {
            if (p.isValidIndex(index)) {

                // Get the audio item
                AudioItem item = p.getItem(index);
                if (item != null) {
                    menu.setHeaderTitle(item.getTitle());
                    menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }

                if (ringtoneAllowed) {

                    // Ringtones need a device that can take calls
                    if (isPhoneCapable()) {
                        menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
                    }
                }

                if (notificationAllowed) {
                    menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
                }
                if (alarmAllowed) {
                    menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
                }
                if (shareAllowed) {
                    menu.add(4, info.position, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }

    /**
     * Dialog 2 keeps its inflated view in trackInfoView, so onPrepareDialog can fill it and
     * onSaveInstanceState can read its scroll position. Dialog 3 is an indeterminate spinner whose
     * cancel listener is given this activity. Unknown ids go to super.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog result = null;
        switch (id) {
            case 0:
                result = DialogFactory.create(this);
                break;
            case 2: // Track info dialog
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder aboutBuilder = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new ResetFlagOnClick(this))
                        .setOnCancelListener(new ResetFlagOnCancel(this));
                result = aboutBuilder.create();
                break;
            case 3:

                // The ProgressDialog should remain showing while we're loading audio item properties
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTaskOnCancel(this));

                result = progressDialog;
                break;
            default:
                result = super.onCreateDialog(id);
                break;
        }
        return result;
    }

    /**
     * The list menu is inflated first and then the default menu. Share stays only when
     * shareMenuEnabled is set, and it is given a share intent built at menu creation time. Refresh
     * stays only when refreshNeeded is set, and a deferred spinner request is applied to it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) menuItem.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");

                    shareActionProvider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        if (refreshNeeded) {
            refreshItem = menu.findItem(R.id.refresh);

            if (progressWhenReady) {
                showProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * A pending metadata task is cancelled with interruption, and the service reference is
     * dropped. The album art drawables are released so this object stops referencing them.
     */
    @Override
    protected void onDestroy() {

        ActivityTracker.onDestroy(this);

        super.onDestroy();

        AudioService destroyingService = audioService;

        if (pendingLoader != null) {
            pendingLoader.cancel(true);
            pendingLoader = null;
        }
        pendingItem = null;

        audioService = null;

        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

        // A negative playlist index is not played, but super is still called.
        int index = position + listOffset;
        if (index >= 0) {
            playTrack(index);
        }

        super.onListItemClick(l, v, position, id);
    }

    /**
     * Shuffle items leave handled false, so they are also offered to
     * ActivityUtils.handleOptionsItem and super. Repeat items count as handled only when a
     * playlist exists. Refresh saves the scroll position first, so refreshList can restore it
     * after expansion.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    // Stop
                    Intent bindIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(bindIntent);
                }
                handled = true;
                break;
            case R.id.refresh:
                saveListPosition();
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
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }

        if (!handled) {
            handled = ActivityUtils.handleOptionsItem(this, item);
        }

        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * The list position is written on every pause, so it is on disk before the activity can be
     * killed. retainingConfig is reset here.
     */
    @Override
    protected void onPause() {

        ActivityTracker.onPause(this);

        super.onPause();

        saveListPosition();
        retainingConfig = false;
    }

    /**
     * Dialog 2 is filled only while showingTrackInfo is set. Each of the five optional sections is
     * shown with its heading and divider only when its text is non-empty, and is hidden otherwise.
     * Dialog 3 starts the right metadata loader for pendingItem, or posts an error task when none
     * is pending.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case 2: // Track info dialog
                {
                    if (showingTrackInfo) {
                        if (trackInfoView != null) {

                            TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                            if (titleText != null) {
                                // A null or empty title shows track_has_no_title, so the title row
                                // is never blank.
                                if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                                    titleText.setText(trackInfoTitle);
                                } else {
                                    titleText.setText(getString(R.string.track_has_no_title));
                                }
                            }

                            View artistHead = trackInfoView.findViewById(R.id.artist_heading);
                            View artistLine = trackInfoView.findViewById(R.id.artist_line);
                            TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                            if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                                if (artistHead != null) {
                                    artistHead.setVisibility(View.VISIBLE);
                                }
                                if (artistLine != null) {
                                    artistLine.setVisibility(View.VISIBLE);
                                }
                                if (artistText != null) {
                                    artistText.setText(trackInfoArtist);
                                    artistText.setVisibility(View.VISIBLE);
                                }
                            } else {
                                if (artistHead != null) {
                                    artistHead.setVisibility(View.GONE);
                                }
                                if (artistLine != null) {
                                    artistLine.setVisibility(View.GONE);
                                }
                                if (artistText != null) {
                                    artistText.setVisibility(View.GONE);
                                }
                            }

                            View albumHead = trackInfoView.findViewById(R.id.album_heading);
                            View albumLine = trackInfoView.findViewById(R.id.album_line);
                            TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                            if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                                if (albumHead != null) {
                                    albumHead.setVisibility(View.VISIBLE);
                                }
                                if (albumLine != null) {
                                    albumLine.setVisibility(View.VISIBLE);
                                }
                                if (albumText != null) {
                                    albumText.setText(trackInfoAlbum);
                                    albumText.setVisibility(View.VISIBLE);
                                }
                            } else {
                                if (albumHead != null) {
                                    albumHead.setVisibility(View.GONE);
                                }
                                if (albumLine != null) {
                                    albumLine.setVisibility(View.GONE);
                                }
                                if (albumText != null) {
                                    albumText.setVisibility(View.GONE);
                                }
                            }

                            View yearHead = trackInfoView.findViewById(R.id.year_heading);
                            View yearLine = trackInfoView.findViewById(R.id.year_line);
                            TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                            if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                                if (yearHead != null) {
                                    yearHead.setVisibility(View.VISIBLE);
                                }
                                if (yearLine != null) {
                                    yearLine.setVisibility(View.VISIBLE);
                                }
                                if (yearText != null) {
                                    yearText.setText(trackInfoYear);
                                    yearText.setVisibility(View.VISIBLE);
                                }
                            } else {
                                if (yearHead != null) {
                                    yearHead.setVisibility(View.GONE);
                                }
                                if (yearLine != null) {
                                    yearLine.setVisibility(View.GONE);
                                }
                                if (yearText != null) {
                                    yearText.setVisibility(View.GONE);
                                }
                            }

                            View shoutcastHead = trackInfoView.findViewById(R.id.shoutcast_heading);
                            View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                            TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                            if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                                if (shoutcastHead != null) {
                                    shoutcastHead.setVisibility(View.VISIBLE);
                                }
                                if (shoutcastLine != null) {
                                    shoutcastLine.setVisibility(View.VISIBLE);
                                }
                                if (shoutcastText != null) {
                                    shoutcastText.setText(trackInfoShoutcast);
                                    shoutcastText.setVisibility(View.VISIBLE);
                                }
                            } else {
                                if (shoutcastHead != null) {
                                    shoutcastHead.setVisibility(View.GONE);
                                }
                                if (shoutcastLine != null) {
                                    shoutcastLine.setVisibility(View.GONE);
                                }
                                if (shoutcastText != null) {
                                    shoutcastText.setVisibility(View.GONE);
                                }
                            }

                            View descriptionHead = trackInfoView.findViewById(R.id.description_heading);
                            View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                            TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                            if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                                if (descriptionHead != null) {
                                    descriptionHead.setVisibility(View.VISIBLE);
                                }
                                if (descriptionLine != null) {
                                    descriptionLine.setVisibility(View.VISIBLE);
                                }
                                if (descriptionText != null) {
                                    descriptionText.setText(trackInfoDescription);
                                    descriptionText.setVisibility(View.VISIBLE);

                                    // Scroll the scroll view to the remembered position
                                    ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                                    if (sv != null) {
                                        sv.post(new ScrollToPositionTask2(this, sv));
                                    }
                                }
                            } else {
                                if (descriptionHead != null) {
                                    descriptionHead.setVisibility(View.GONE);
                                }
                                if (descriptionLine != null) {
                                    descriptionLine.setVisibility(View.GONE);
                                }
                                if (descriptionText != null) {
                                    descriptionText.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }
                break;
            case 3:
                {
                    if (pendingItem != null) {
                        boolean isStream = pendingItem.getSource().isLive();
                        if (!isStream) {

                            AudioItem item = pendingItem;
                            pendingItem = item;
                            TrackInfoCallback4 callback = new TrackInfoCallback4(this, item);
                            // Asset items open a file descriptor from the APK, while other
                            // non-live items are read from their URI. Both loaders report to the
                            // same TrackInfoCallback4 for this item.
                            if (item.isAsset()) {
                                MetadataLoadTask assetTask = new MetadataLoadTask(callback);
                                pendingLoader = assetTask;
                                try {
                                    AssetManager manager = getAssets();
                                    String audioFile = item.getUri();
                                    // Assets live under the playlist's audio folder, for example
                                    // "Radio103628/radio_playlist_472730_260045_103628/track.mp3".
                                    // An empty or null folder leaves the URI as it is. Before
                                    // the playlist has loaded, the default audio folder is used.
                                    String container = (playlist != null) ? playlist.getFolder()
                                            : "Radio103628/radio_playlist_472730_260045_103628";
                                    if ((container != null) && !"".equals(container)) {
                                        audioFile = container + "/" + audioFile;
                                    }
                                    // openFd throws IOException when the path cannot be opened as
                                    // a descriptor, which sends control to the catch block below.
                                    AssetFileDescriptor fd = manager.openFd(audioFile);
                                    assetTask.execute(fd);
                                } catch (IOException e) {
                                    e.printStackTrace();

                                    // On a failed open, both the task and the pending item are
                                    // cleared before the fallback display is posted. This matches
                                    // what handleStreamInfo does on success.
                                    pendingLoader = null;
                                    pendingItem = null;

                                    if (uiHandler != null) {
                                        uiHandler.post(new ResetTrackTask(this, item));
                                    }
                                }
                            } else {
                                TrackMetadataTask streamTask = new TrackMetadataTask(callback);
                                pendingLoader = streamTask;
                                // The stream task gets the URI as a one-element array.
                                streamTask.execute(new String[]{item.getUri()});
                            }
                        } else {

                            // Streams load their metadata only when the URI differs from
                            // lastBadHtml. Otherwise the info is shown at once with
                            // StreamInfo.empty(), which showTrackInfo treats as having no
                            // metadata.
                            AudioItem item = pendingItem;
                            if (isNewMetadata(item.getUri())) {
                                pendingItem = item;

                                PlaybackCallback callback = new PlaybackCallback(this, item);
                                StreamInfoTask loadTask = new StreamInfoTask(callback);
                                pendingLoader = loadTask;
                                loadTask.execute(item.getUri());
                            } else {

                                StreamInfo info = StreamInfo.empty();
                                handleStreamInfo(item, info);
                            }
                        }
                    } else {

                        // Show information saying we weren't able to get track info
                        if (uiHandler != null) {
                            // With no pending item there is nothing to load, so an error task is
                            // posted and the dialog reports that no info is available.
                            uiHandler.post(new ShowTrackInfoErrorTask103628(this));
                        }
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
     * Only expandable playlists are checked. An EXPANDED status means the manager finished
     * expanding while the activity was stopped, so expansion runs again. A SAVED status reloads
     * the saved file with the one-day limit, 24 × 60 × 60 × 1000 = 86400000 ms.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        // Check for new playlist expansion events
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus playlistStatus = Radio103628_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {

                // Reload the saved playlist
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // The saved list state is only stored here, and onResume applies it after the list exists.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Restore scroll position
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityTracker.onResume(this);
    }

    /**
     * Set on a configuration change and cleared again in onPause.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves everything onCreate restores. TrackInfoScrollY is written only while the dialog is
     * showing and its scroll view exists, and onCreate reads 0 when it is absent. The list state
     * is also kept in listState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // Remember scroll position
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }

        outState.putString("LastBad7Html", lastBadHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo) {
            // Remember the scroll position of the track info dialog
            if (trackInfoView != null) {
                View sv = trackInfoView.findViewById(R.id.scrollview);
                if (sv != null) {
                    trackInfoScrollY = sv.getScrollY();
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

        outState.putBoolean("NeedRefreshAction", refreshNeeded);

        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    /**
     * The service is bound with the START action and player type 3 unless a bind is connected or
     * pending. The three receivers are registered if not already. updatePlayerControls then
     * refreshes the display, but does nothing until the service is connected.
     */
    @Override
    protected void onStart() {

        super.onStart();

        ActivityTracker.onStart(this);

        ActivityUtils.updateActionBar(getSupportActionBar(), themeIndex);

        PlaybackMode pm = PodcastPreferences.getDefaultPlayMode(this);
        playerMode = pm;

        // Both flags guard against binding twice. They are reset only in onStop, when the
        // connection was made or a bind is still pending.
        if (!serviceBound && !serviceBindRequested) {

            serviceBindRequested = true;

            Intent bindIntent = new Intent("com.mivorio.dev260045.app472730.audio.action.START", null, this,
                    AudioService.class);
            bindIntent.putExtra("com.mivorio.dev260045.app472730.extra.PLAYER_TYPE", 3);
            bindService(bindIntent, playerConnection, BIND_AUTO_CREATE);
        }

        // Register player service broadcast receiver
        if (audioServiceReceiver == null) {

            // The five player broadcasts handled by AudioServiceReceiver are registered here.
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

        // Register ringtone broadcast receiver
        if (ringtoneReceiver == null) {

            IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app472730.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev260045.app472730.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new SetRingtoneReceiver(this);

            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        // Register playlist manager broadcast receiver
        if (playlistManagerReceiver == null) {

            // The playlist manager's five result broadcasts are registered here, including
            // PLAYLIST_NOT_LOADED, which falls back to expanding.
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev260045.app472730.Radio103628.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev260045.app472730.Radio103628.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev260045.app472730.Radio103628.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev260045.app472730.Radio103628.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev260045.app472730.Radio103628.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new PlaylistManagerReceiver(this);

            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        updatePlayerControls();
    }

    /**
     * An expandable playlist is saved unless the manager is already saving or expanding it. Then
     * the info task is cancelled, the service unbound, all receivers unregistered, the ticker
     * stopped, and any progress spinner hidden. This is the counterpart of onStart.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable && !Radio103628_PlaylistManager.isSavingOrExpanding(this)) {
            // Save the playlist unless the manager is already busy with it
            savePlaylist();
        }

        // Cancel track info task
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }

        // serviceBindRequested is cleared together with serviceBound, so the next onStart
        // binds again.
        if (serviceBound || serviceBindRequested) {
            unbindService(playerConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        // Unregister ringtone broadcast receiver
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        // Unregister playlist manager broadcast receiver
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        if (timeCurrentView != null) {
            timeCurrentView.removeCallbacks(timeTicker);
        }

        // Cached views are dropped so they are looked up again. A null trackTitleView also makes
        // the next updatePlayerControls rewrite the title.
        trackTitleView = null;
        seekBar = null;

        hideProgress();

        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {

        AudioService test = audioService;
    }

    /**
     * Holds a strong reference to the activity. Every broadcast is ignored unless the service
     * plays this activity's playlist, so another screen's playback does not change these controls.
     */
    public static class AudioServiceReceiver extends BroadcastReceiver {

        final Radio103628 radio;

        public AudioServiceReceiver(Radio103628 radio) {
            this.radio = radio;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (radio.isPlayingPlaylist()) {
                if ("com.mivorio.dev260045.app472730.broadcast.STATE_CHANGED".equals(action)) {
                    String state = intent.getStringExtra("com.mivorio.dev260045.app472730.extra.STATE");
                    intent.getIntExtra("com.mivorio.dev260045.app472730.extra.PLAYER_TYPE", 0);

                    // The STATE extra must be the exact name of a PlaybackState constant. valueOf
                    // throws on null or any other string.
                    switch (PlaybackState.valueOf(state)) {
                        // Playing refreshes the controls, stops any pause blinking and makes sure
                        // the time view is visible. Blinking could otherwise leave it hidden.
                        case Playing:
                            this.radio.updatePlayerControls();
                            radio.updatePlayPauseButtons(true);

                            if (radio.fadeController != null) {
                                if (this.radio.timeCurrentView != null) {
                                    radio.fadeController.stopBlinking();
                                    radio.timeCurrentView.setVisibility(View.VISIBLE);
                                }
                            }
                            break;
                        case Stopped:

                            // Stopped resets the seek bar and time to zero. It blanks the title
                            // unless the title already shows the no_track text.
                            if (radio.seekBar == null) {
                                radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
                            }
                            if (radio.seekBar != null) {
                                radio.seekBar.setProgress(0);
                            }
                            radio.setTimeText("0:00");
                            radio.updatePlayPauseButtons(false);

                            if (radio.fadeController != null) {
                                if (radio.timeCurrentView != null) {
                                    radio.fadeController.stopBlinking();
                                    radio.timeCurrentView.setVisibility(View.VISIBLE);
                                }
                            }

                            if (radio.statusText != null &&
                                    !radio.statusText.equals(radio.getString(R.string.no_track))) {
                                radio.setTrackTitle("");
                            }

                            break;
                        // Paused shows the play button and starts blinking. The time view stays at
                        // its last value.
                        case Paused:
                            radio.updatePlayPauseButtons(false);
                            if (radio.fadeController != null) {
                                radio.fadeController.startBlinking();
                            }
                            break;
                        // Preparing shows the service's now-playing text and the pause button, and
                        // resets position to zero for the new track.
                        case Preparing:
                            if (this.radio.audioService != null) {
                                radio.setTrackTitle(this.radio.audioService.getNowPlayingText());
                            }
                            radio.updatePlayPauseButtons(true);

                            if (radio.fadeController != null &&
                                    radio.timeCurrentView != null) {
                                radio.fadeController.stopBlinking();
                                radio.timeCurrentView.setVisibility(View.VISIBLE);
                            }
                            if (radio.seekBar != null) {
                                radio.seekBar.setProgress(0);
                            }
                            radio.setTimeText("0:00");
                            break;
                        default:
                            break;
                    }

                    // Every state change redraws the rows, so per-row indicators reflect the new
                    // state.
                    BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                } else if ("com.mivorio.dev260045.app472730.broadcast.POSITION_CHANGED".equals(action)) {

                    // A null seekBar, for example after onStop cleared it, only updates the time
                    // text. This handler does not look the view up.
                    if (radio.seekBar != null) {
                        int seekPosition = intent.getIntExtra("com.mivorio.dev260045.app472730.extra.SEEK_POSITION", 0);
                        radio.seekBar.setProgress(seekPosition);
                        radio.setTimeText(TimeFormat.format(seekPosition));
                    } else {
                        int seekPosition = intent.getIntExtra("com.mivorio.dev260045.app472730.extra.SEEK_POSITION", 0);
                        radio.setTimeText(TimeFormat.format(seekPosition));
                    }
                } else if ("com.mivorio.dev260045.app472730.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    // Update the 'Now Playing' track name
                    String text = intent.getStringExtra("com.mivorio.dev260045.app472730.extra.NOW_PLAYING_TEXT");

                    // Empty text becomes the no_track string. Non-empty text is blanked while the
                    // service is stopped and a real title is showing, matching the Stopped
                    // handling above.
                    if ((text == null) || (text.length() == 0)) {
                        text = radio.getString(R.string.no_track);
                    } else {
                        if (radio.audioService != null &&
                                radio.audioService.getState() == PlaybackState.Stopped &&
                                radio.statusText != null &&
                                !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            text = "";
                        }
                    }
                    radio.setTrackTitle(text);
                } else if ("com.mivorio.dev260045.app472730.broadcast.TRACK_CHANGED".equals(action)) {
                    // Nothing to update when the track changes
                } else if ("com.mivorio.dev260045.app472730.broadcast.ERROR".equals(action)) {
                    // A non-null error message replaces the title text.
                    String errorMessage = intent.getStringExtra("com.mivorio.dev260045.app472730.extra.ERROR_MESSAGE");
                    if (errorMessage != null) {
                        radio.setTrackTitle(errorMessage);
                    }
                }
            }
        }

    }

    /**
     * Applies manager results to the activity. A loaded or expanded playlist is read from the
     * manager's static slot, becomes radio.playlist with repeat OFF and the previous shuffle mode,
     * and is pushed to the service. A failed load falls back to expansion.
     */
    public static class PlaylistManagerReceiver extends BroadcastReceiver {

        final Radio103628 radio;

        public PlaylistManagerReceiver(Radio103628 radio) {
            this.radio = radio;
        }

        /**
         * When the service's playlist differs from radio.playlist and is not the same playlist as
         * newPlaylist, this returns without touching the service. For a matching playlist, the
         * current index carries over. Say the service's index 4 no longer holds its current item
         * and that item is at 2 in newPlaylist: index 2 becomes current. When nothing is found,
         * the index is left alone. With no service playlist, newPlaylist is set directly.
         */
        private static void applyPlaylist(Radio103628 radio, Playlist newPlaylist) {

            if (radio.audioService != null && newPlaylist != null) {

                Playlist servicePlaylist = radio.audioService.getPlaylist();
                if (servicePlaylist != null) {

                    // reset is called before matches on every call, so the
                    // comparison always starts from that preparation step.
                    Playlist.reset();
                    if (!servicePlaylist.matches((Object) radio.playlist)) {
                        if (servicePlaylist.isSamePlaylist(newPlaylist)) {

                            // Carry the service playlist's current position over
                            int subIndex = servicePlaylist.getCurrentIndex();
                            if (subIndex == -1 ||
                                    !AudioItem.isSame(servicePlaylist.getItem(subIndex),
                                            radio.audioService.getCurrentItem())) {
                                // The item is looked up first as an object and then by its URI, so
                                // a rebuilt playlist with new item objects still finds the track.
                                AudioItem currentItem = radio.audioService.getCurrentItem();
                                if (currentItem != null) {
                                    subIndex = newPlaylist.indexOf(currentItem);
                                    if (subIndex == -1) {
                                        subIndex = newPlaylist.indexOf(
                                                currentItem.getUri());
                                    }

                                } else {
                                    subIndex = -1;
                                }
                            }
                            if (newPlaylist.isValidIndex(subIndex)) {
                                newPlaylist.setCurrentIndex(subIndex);
                            }
                        } else {
                            return;
                        }
                    }

                    // Carry the service's player state over to the new playlist
                    newPlaylist.setPlaybackState(radio.audioService.getState());
                }

                // Apply the new playlist to the service
                radio.audioService.setPlaylist(newPlaylist);

                radio.audioService.updatePlaylist();
            }

        }

        /**
         * For LOADED and EXPANDED, canApplyPlaylist is computed against the old radio.playlist
         * before it is replaced. Computed afterwards, it would compare the service against the new
         * object. A loaded playlist is saved again, and a paused service restarts the blinking.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev260045.app472730.Radio103628.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

                boolean canApplyPlaylist = false;
                if (radio.audioService != null) {
                    if (radio.audioService.getPlaylist() == null ||
                            radio.audioService.getPlaylist().isSamePlaylist(radio.playlist)) {
                        // The service is playing this playlist, so apply the loaded one
                        canApplyPlaylist = true;
                    }
                }

                RepeatMode repeatMode = RepeatMode.OFF;
                ShuffleMode playlistMode = radio.getPlaylistMode();

                Playlist p = Radio103628_PlaylistManager.getCurrentPlaylist();
                if (p != null) {
                    radio.playlist = p;
                    radio.playlist.setRepeatMode(repeatMode);
                    radio.playlist.setShuffleMode(playlistMode);

                    applyPlaylist(radio, radio.playlist);
                    radio.refreshList(radio.getListView());
                    radio.savePlaylist();

                    if (canApplyPlaylist) {
                        radio.audioService.setPlaylist(radio.playlist);
                        radio.audioService.updatePlaylist();
                    }

                    radio.updatePlayerControls();
                    if (radio.audioService != null &&
                            radio.isPlayingPlaylist()) {
                        if (radio.audioService.getState() == PlaybackState.Paused &&
                                radio.fadeController != null) {
                            radio.fadeController.startBlinking();
                        }
                    }
                }

            } else if ("com.mivorio.dev260045.app472730.Radio103628.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {

                // When no saved playlist could be loaded, the activity builds one by expanding
                // from resources.
                radio.expandPlaylist();

            } else if ("com.mivorio.dev260045.app472730.Radio103628.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {

                boolean canApplyPlaylist = false;
                if (radio.audioService != null) {
                    if (radio.audioService.getPlaylist() == null ||
                            radio.audioService.getPlaylist().isSamePlaylist(radio.playlist)) {
                        // The service is playing this playlist, so apply the expanded one
                        canApplyPlaylist = true;
                    }
                }

                RepeatMode repeatMode = RepeatMode.OFF;
                ShuffleMode playlistMode = radio.getPlaylistMode();

                Playlist p = Radio103628_PlaylistManager.getCurrentPlaylist();
                if (p != null) {
                    radio.playlist = p;
                    radio.playlist.setRepeatMode(repeatMode);
                    radio.playlist.setShuffleMode(playlistMode);

                    applyPlaylist(radio, radio.playlist);
                    radio.refreshList(radio.getListView());

                    if (canApplyPlaylist) {
                        radio.audioService.setPlaylist(radio.playlist);
                        radio.audioService.updatePlaylist();
                    }
                }

                // The progress indicator is hidden even when the slot held no playlist, so the
                // spinner always stops after an expansion result.
                radio.hideProgress();

            } else if ("com.mivorio.dev260045.app472730.Radio103628.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)) {

                // Nothing to do once the playlist is saved

            } else if ("com.mivorio.dev260045.app472730.Radio103628.PlaylistManager.broadcast.ERROR".equals(action)) {

                String statusString = intent.getStringExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    // valueOf throws if STATUS is not a PlaylistStatus name. Only ERROR_EXPANDING
                    // changes anything, by stopping the spinner.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);

                    // Update the progress indicator
                    switch (status) {
                        case ERROR_EXPANDING:
                            radio.hideProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }

    }

    /**
     * Registered in onStart for the ringtone-set and ringtone-error broadcasts from
     * SetRingtoneService, and unregistered in onStop. Neither action changes the screen.
     */
    public static class SetRingtoneReceiver extends BroadcastReceiver {

        final Radio103628 radio;

        public SetRingtoneReceiver(Radio103628 radio) {
            this.radio = radio;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev260045.app472730.SetRingtoneService.RINGTONE_SET".equals(action)) {
                // Nothing is shown when the ringtone has been set
            } else if ("com.mivorio.dev260045.app472730.SetRingtoneService.ERROR".equals(action)) {
                // Errors are not reported on this screen
            }
        }

    }

}
