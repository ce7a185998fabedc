/*
 * Shows a radio playlist as a list screen with play, pause and stop controls, and drives playback
 * through a bound audio service rather than playing audio itself. The playlist is either built at
 * once from resource arrays or, when expandable, loaded or expanded by a playlist manager service
 * whose broadcasts come back through a receiver that calls setupList and syncServicePlaylist.
 * onStart binds the audio service and registers three receivers, and onStop unbinds and
 * unregisters them, so service updates reach the UI only while the activity is started. Shuffle
 * and repeat modes are pushed to both playlists and stored in shared preferences. Track info is
 * fetched by background tasks started from the loading dialog and shown in a second dialog.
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

public class Radio103640 extends SherlockListActivity implements View.OnClickListener {
    /**
     * The list this screen shows; the playlist-manager receiver replaces it, and
     * isPlayingThisPlaylist compares it with the service's list.
     */
    Playlist playlist;
    /**
     * True while the track-info dialog should be showing; it is saved across recreation, and on
     * create it makes the playlist load with a max age of 0.
     */
    boolean showingTrackInfo;
    /**
     * Item whose track info is being fetched; set from the context menu, cleared by postMetadata,
     * and saved so that a recreated activity starts the fetch again.
     */
    AudioItem pendingItem;
    /**
     * Compared with a live item's URI by isNewHtml; a match makes the loading dialog skip the
     * stream-info fetch.
     */
    volatile String lastHtml;
    /**
     * Switches for optional context-menu entries and the share action bar item; with these
     * defaults, only share is offered among the optional context entries, and the share action is
     * removed from the options menu.
     */
    private boolean allowRingtone = false, allowNotification = false, allowAlarm = false, allowShare = true,
            showShareAction = false;
    /**
     * Added to list positions to turn them into playlist indices, both in the context menu and on
     * row clicks.
     */
    private int listOffset;
    boolean autoPlay;
    private PlaybackMode playerType = PlaybackMode.STREAM;
    /**
     * Reused by showToast, so a new message replaces the text of the shown toast instead of
     * queueing another toast.
     */
    private Toast toast = null;
    /**
     * Together with bindingPending, this keeps bindService from being called twice; onStop unbinds
     * when either flag is set.
     */
    boolean isBound = false;
    private boolean bindingPending = false;
    /**
     * Last text given to setTrackTitle; it is saved across recreation, and the receivers compare
     * it with the no-track string.
     */
    String statusText;
    /**
     * When set, the next setupList call with a service present may start track 0, and then clears
     * it; onCreate always clears it.
     */
    boolean pendingRestore;
    /**
     * Whether the list comes from the playlist manager; it decides whether onRestart, onStop and
     * the refresh item involve the manager.
     */
    private boolean playlistExpandable;

    private static HomeAsUpResolver sStyler = new HomeAsUpResolver();
    static boolean sInitialized = true;
    /**
     * Keeps the refresh item in the options menu; onCreate sets it only for expandable playlists,
     * and it is carried across recreation.
     */
    private boolean needRefreshAction;
    /**
     * -1 means the theme has not been resolved yet; onCreate fills it in once.
     */
    int themeId = -1;
    /**
     * Records a progress request made before the refresh menu item existed, so that
     * onCreateOptionsMenu can show it when the item is found.
     */
    private boolean progressPending;
    private MenuItem refreshItem;
    private CacheRefreshTaskAlt loadTask;
    private boolean retaining;
    /**
     * List view state read from the saved bundle; onResume applies it once and then clears it.
     */
    private Parcelable listState;
    private View trackInfoView;
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoDescription, trackInfoShoutcast;
    /**
     * Scroll offset of the track-info description, saved only while that dialog is showing.
     */
    int trackInfoScrollY;
    private int rotation = -1;

    /**
     * Builds "title (album, year, artist)" from the non-empty parts only, appends the URI when the
     * item asks for it, and wraps the result in the listening-to string. For title T, no album,
     * year 1999 and artist A, it gives "T (1999, A)". An item without a title falls back to its
     * URI alone, with no parentheses. A null item, or an item with neither title nor URI, returns
     * an empty string instead of the wrapped text.
     */
    @SuppressWarnings("ConstantConditions")
    private String formatNowPlaying(AudioItem item) {
        String nowPlaying = "";
        if (item != null) {
            nowPlaying = item.getTitle();
            if (nowPlaying != null && nowPlaying.length() > 0) {
                String album = item.getAlbum(), year = item.getYear(), artist = item.getArtist();
                boolean hasAlbum = album != null && album.length() > 0, hasYear = year != null && year.length() > 0,
                        hasArtist = artist != null && artist.length() > 0;
                if (hasAlbum || hasYear || hasArtist) {
                    nowPlaying += " (";
                    if (hasAlbum) {
                        nowPlaying += album;
                        if (hasYear) {
                            nowPlaying += ", " + year;
                        }
                        if (hasArtist) {
                            nowPlaying += ", " + artist;
                        }
                    } else if (hasYear) {
                        nowPlaying += year;
                        if (hasArtist) {
                            nowPlaying += ", " + artist;
                        }
                    } else if (hasArtist) {
                        nowPlaying += artist;
                    }
                    nowPlaying += ")";
                }
                // The URI is appended only in the titled branch, since the untitled branch below
                // already uses the URI as the whole text.
                if (item.isShowUri()) {
                    String uri = item.getUri();
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }
                    nowPlaying += uri;
                }
            } else {
                nowPlaying = item.getUri();
                if (nowPlaying == null || nowPlaying.length() <= 0)
                    nowPlaying = "";
                else
                    nowPlaying = item.getUri();
            }
        }
        return nowPlaying.length() > 0 ? getString(R.string.listening_to, nowPlaying) : "";
    }

    /**
     * Checks external storage, a playlist, a valid item, a non-live source and, for ringtones,
     * telephony, in that order, and shows a toast at the first failure. Only when all checks pass
     * are the item, its folder and the type handed to the ringtone service; its result comes back
     * through the ringtone receiver. The literal duration 1 equals Toast.LENGTH_LONG.
     */
    private void setRingtone(int position, int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
                if (item != null) {
                    if (item.getSource().isLive()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)), 1)
                                .show();
                    } else {
                        boolean hasTelephony = hasTelephony();
                        // Notification and alarm sounds may be set on a device without telephony;
                        // only the ringtone type needs a phone.
                        if (!hasTelephony && type == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 1).show();
                        } else {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev260045.app472730.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.mivorio.dev260045.app472730.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getFolder());
                            intent.putExtra("com.mivorio.dev260045.app472730.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, 1).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)), 1)
                    .show();
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist, passing the given max age. The
     * answer arrives later through the playlist-manager receiver as a loaded or not-loaded
     * broadcast.
     */
    private void loadPlaylist(long maxAgeMilliSecs) {
        Intent i = new Intent("com.mivorio.dev260045.app472730.Radio103640.PlaylistManager.action.LOAD", null, this,
                Radio103640_PlaylistManager.class);
        i.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", "Radio103640_playlist.json");
        i.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliSecs);
        startService(i);
    }

    /**
     * Creates the adapter on the first call and afterwards only swaps its playlist, then restores
     * the scroll position saved by saveListState. With pendingRestore set, a playlist and a
     * service present, it may start track 0, and it clears the flag so this happens at most once
     * per request. A null list view makes the call do nothing.
     */
    void setupList(ListView lv) {
        if (lv != null) {
            // Set up the list adapter only if needed
            if (getListAdapter() == null) {
                PlaylistAdapter pa = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio103640);
                setListAdapter(pa);
            } else {
                PlaylistAdapter pa = (PlaylistAdapter) getListAdapter();
                if (pa != null) {
                    pa.setPlaylist(playlist);
                }
            }

            // Reads the row index and pixel offset written by saveListState; with no saved values,
            // the first row is shown at offset 0.
            SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
            if (settings != null) {
                int listIndex = settings.getInt("listIndex", 0);
                int listTop = settings.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            if (pendingRestore && playlist != null && audioService != null) {
                boolean equalPlaylists = playlist.isSamePlaylist(audioService.getPlaylist());
                // && binds tighter than ||, so this reads isIdle() || (isPaused() &&
                // !equalPlaylists). It starts track 0 when the service is idle, or when it is
                // paused on a different playlist.
                if (audioService.isIdle() || audioService.isPaused() && !equalPlaylists) {
                    playTrack(0);
                }
                pendingRestore = false;
            }
        }
    }

    /**
     * Called when a track-info result is ready. It clears the task and the pending item, then
     * posts the result to the handler so the dialog work runs on the handler's thread rather than
     * in the caller.
     */
    void postMetadata(AudioItem item, StreamInfo result) {
        infoTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new LoadTrackRunnable103640(this, item, result));
        }
    }

    /**
     * Fills the track-info fields for a live stream: the item title with the stream's song title
     * two line breaks below it, and a block with online status, listener counts and bitrate. A
     * null or empty info keeps only the item title and clears the stream block. Artist, album and
     * year are cleared in both cases, and the description always comes from the item.
     */
    void showStreamInfo(AudioItem item, StreamInfo info) {
        // Compared by identity with the shared empty instance, which is the same object
        // onPrepareDialog passes when it skips the fetch.
        if (info != null && info != StreamInfo.empty()) {
            String newline = System.getProperty("line.separator");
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
                            info.getCurrentListeners(), info.getUniqueListeners())).append(newline)
                    .append(getString(R.string.metadata_peak_listeners, info.getPeakListeners())).append(newline)
                    .append(getString(R.string.metadata_max_listeners, info.getMaxListeners())).append(newline)
                    .append(getString(R.string.metadata_bitrate, info.getBitrate())).toString();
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
     * True only when the cache service is bound, the URI is non-empty and the cache's file for
     * that URI exists on disk.
     */
    boolean isCached(String uri) {
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getFilePath(uri)).exists();
    }

    /**
     * Applies the mode to this list and to the service's list, which may be a different object,
     * and stores the mode's name under PLAYLIST_MODE in the shared audio preferences. A non-empty
     * message is also shown as a toast.
     */
    private void setShuffleMode(ShuffleMode mode, String message) {
        if (playlist != null)
            playlist.setShuffleMode(mode);
        Playlist aPlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (aPlaylist != null) {
            aPlaylist.setShuffleMode(mode);
        }
        SharedPreferences sp = getSharedPreferences(AUDIO_PREFS_FILE, Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor spe = sp.edit();
            if (spe != null) {
                spe.putString("PLAYLIST_MODE", mode.name());
                spe.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Follows the same pattern as setShuffleMode, except that the service gets the mode itself
     * rather than through its playlist. The mode is stored under REPEAT_MODE, which onClick reads
     * back to cycle through the modes.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences sp = getSharedPreferences(AUDIO_PREFS_FILE, Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor spe = sp.edit();
            if (spe != null) {
                spe.putString("REPEAT_MODE", mode.name());
                spe.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Shows pause and hides play only when force is true and the service is playing this list; in
     * every other case play is shown. The buttons are looked up lazily because the control panel
     * comes from a stub and may be missing.
     */
    void updatePlayPauseButtons(boolean force) {
        boolean isThisPlaylist = force && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isThisPlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isThisPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A null value never counts as new, so a live item without a URI skips the stream-info fetch.
     */
    boolean isNewHtml(String html) {
        return html != null && !html.equals(lastHtml);
    }

    /**
     * Sets the current index before reading the adapter, so getListAdapter() must already be set
     * (setupList has run). The service is pointed at this playlist with auto-resume off. It is
     * then sent the play action with the index and bound if it is not bound and no bind is
     * pending.
     */
    void playTrack(int pos) {
        AudioItem item;
        if (playlist != null)
            playlist.setCurrentIndex(pos);
        item = (AudioItem) getListAdapter().getItem(pos);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.updatePlaylist();
            audioService.setAutoStart(false);
            Intent msg = new Intent(audioService.getPlayAction(), null, Radio103640.this, audioService.getClass());
            msg.putExtra(EXTRA_TRACK_INDEX, pos);
            startService(msg);
            // Cleared so that refreshNowPlaying, which sets the title only when titleView is null,
            // writes the new track's title.
            titleView = null;
            if (!isBound) {
                if (!bindingPending) {
                    bindingPending = true;
                    // Binding with the play intent creates the service if needed; onStop later
                    // unbinds it, even if the bind is still pending.
                    bindService(msg, audioConnection, Context.BIND_AUTO_CREATE);
                }
            } else {
                refreshNowPlaying();
            }
        }
    }

    /**
     * Always OFF, whatever is stored under REPEAT_MODE, so every list loaded or expanded through
     * the manager starts with repeat off.
     */
    static RepeatMode getRepeatMode() {
        return RepeatMode.OFF;
    }

    /**
     * Hands newPlaylist to the service. When the service holds a different list object that is the
     * same playlist, the playing track's index and the service's state are carried over first. If
     * the service's list is neither matched by the activity's playlist nor the same as
     * newPlaylist, the method returns without touching the service. For example, if the service's
     * index is 3 but item 3 is no longer its current item, and that item is at index 5 in
     * newPlaylist, then 5 becomes current; the lookup tries the item first and then its URI.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            final Playlist aPlaylist = audioService.getPlaylist();
            if (aPlaylist != null) {
                Playlist.reset();
                if (!aPlaylist.matches((Object) playlist)) {
                    if (!aPlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int newTrack = aPlaylist.getCurrentIndex();
                    // -1 means the service's list has no current index, so the track has to be
                    // found by item instead.
                    if (newTrack == -1
                            || !AudioItem.isSame(aPlaylist.getItem(newTrack), audioService.getCurrentItem())) {
                        AudioItem oldTrack = audioService.getCurrentItem();
                        if (oldTrack != null) {
                            newTrack = newPlaylist.indexOf(oldTrack);
                            if (newTrack == -1) {
                                newTrack = newPlaylist.indexOf(oldTrack.getUri());
                            }
                        } else {
                            newTrack = -1;
                        }
                    }
                    // An index not valid in newPlaylist, such as -1 after a failed lookup, leaves
                    // its current index as it was.
                    if (newPlaylist.isValidIndex(newTrack)) {
                        newPlaylist.setCurrentIndex(newTrack);
                    }
                }
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.updatePlaylist();
        }
    }

    private TextView titleView;

    /**
     * Records the text in statusText even when the title view cannot be found, so the text still
     * survives recreation through the saved state.
     */
    final void setTrackTitle(String text) {
        statusText = text;
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    private void showToast(String str) {
        if (str != null && str.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(str);
                toast.show();
            }
        }
    }

    /**
     * Maps the three RingtoneManager types to display names; any other value throws, so callers
     * must pass one of these three.
     */
    private String ringtoneTypeName(int type) {
        String result = "";
        switch (type) {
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
            throw new IllegalArgumentException("Invalid type: " + type);
        }
        return result;
    }

    private ImageButton stopButton;

    /**
     * stopTimeBlink needs currentTimeView, which this method fills in on its first use.
     */
    void setTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Forces the time label visible once blinking stops, so it does not stay in whatever state the
     * blink left it.
     */
    void stopTimeBlink() {
        if (progressIndicator != null && currentTimeView != null) {
            progressIndicator.stopBlinking();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    void startTimeBlink() {
        if (progressIndicator != null) {
            progressIndicator.startBlinking();
        }
    }

    /**
     * Looks the seek bar up again if onStop cleared it, then rewinds both the bar and the time
     * label to zero.
     */
    void resetPosition() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    /**
     * A missing telephony manager counts as having telephony, so only a device that reports
     * PHONE_TYPE_NONE is treated as having no phone.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private Radio103640$PlaylistManagerReceiver playlistManagerReceiver;
    private Radio103640$SetRingtoneReceiver ringtoneReceiver;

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
     * The buttons only send intents to the service; the UI changes later, when the service's state
     * broadcasts reach the audio receiver.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
            case R.id.play: {
                // Play points the service at this list and starts it at the list's current index,
                // or at 0 when there is no list.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.updatePlaylist();
                    Intent msg = new Intent(audioService.getPlayAction(), null, Radio103640.this,
                            audioService.getClass());
                    msg.putExtra(EXTRA_TRACK_INDEX, playlist != null ? playlist.getCurrentIndex() : 0);
                    msg.putExtra(EXTRA_PLAYER_TYPE, 3);
                    startService(msg);
                }
                break;
            }

            case R.id.pause:
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, Radio103640.this,
                            audioService.getClass()));
                }
                break;

            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, Radio103640.this,
                            audioService.getClass()));
                }
                break;

            case R.id.prev:
                // isPlayingThisPlaylist guarantees a service here. When another list is playing,
                // only this list's cursor moves and the adapter redraws, and no playback starts.
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getRewindAction(), null, Radio103640.this,
                            audioService.getClass()));
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, 1).show();
                }
                break;

            case R.id.next:
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getSkipAction(), null, Radio103640.this,
                            audioService.getClass()));
                } else if (playlist != null) {
                    playlist.advance(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, 1).show();
                }
                break;

            case R.id.indicator_shuffle_box:
                // Toggles the mode: SEQUENTIAL becomes SHUFFLE, and any other mode becomes
                // SEQUENTIAL.
                switch (getShuffleMode()) {
                case SEQUENTIAL:
                    setShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    break;
                default:
                    setShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    break;
                }
                break;

            case R.id.indicator_repeat_box:
                SharedPreferences repeatPrefs = getSharedPreferences(AUDIO_PREFS_FILE, Context.MODE_PRIVATE);
                // Cycles the stored mode from OFF to ONE_TRACK to ALL_TRACKS and back to OFF. A
                // missing preference counts as OFF, and a stored name that is not a RepeatMode
                // constant makes valueOf throw.
                switch (RepeatMode.valueOf(repeatPrefs.getString("REPEAT_MODE", RepeatMode.OFF.name()))) {
                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                }
                break;
            }
        }
    }

    /**
     * Menu item ids are list positions, so listOffset is added to get the playlist index, and the
     * group id picks the action. Each known group counts as handled even when its guard fails.
     * Unknown groups and items with id -1 go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled;
        final int itemId = item.getItemId();
        Intent intent;
        if (itemId != -1) {
            final int id = listOffset + itemId;
            switch (item.getGroupId()) {
            case 1:
                if (allowRingtone) {
                    setRingtone(id, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case 2:
                if (allowNotification) {
                    setRingtone(id, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case 3:
                if (allowAlarm) {
                    setRingtone(id, RingtoneManager.TYPE_ALARM);
                }
                break;

            case 4: // share
                if (allowShare) {
                    intent = null;
                    if (playlist != null) {
                        AudioItem itemToShare = playlist.getItem(id);
                        if (itemToShare != null) {
                            String msgText = formatNowPlaying(itemToShare);
                            // An item that formats to an empty string is shared as the
                            // listening-to string with the theme name.
                            if (msgText.length() == 0) {
                                msgText = getString(R.string.listening_to,
                                        ActivityUtils.getThemeName(this, themeId));
                            }
                            intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(android.content.Intent.EXTRA_TEXT, msgText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, 1).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;

            case 6: // track info
                if (playlist != null) {
                    AudioItem infoItem = playlist.getItem(id);
                    if (infoItem != null) {
                        infoItem.getSource().isLive();
                        pendingItem = infoItem;
                        // Showing the loading dialog makes the framework call onPrepareDialog,
                        // which starts the fetch for pendingItem.
                        showDialog(LOADING_DIALOG);
                    }
                }
                break;

            // With the cache service bound, the download starts directly; otherwise an intent
            // starts the cache service with the same autoplay choice. Live and non-downloadable
            // items are skipped.
            case 11: // download and play
                if (playlist != null) {
                    AudioItem itemPlayThenDownload = playlist.getItem(id);
                    if (itemPlayThenDownload != null && itemPlayThenDownload.isDownloadable()
                            && !itemPlayThenDownload.getSource().isLive()) {
                        if (cacheService != null) {
                            cacheService.startDownload(itemPlayThenDownload.getUri(), false, true);
                        } else {
                            intent = new Intent("com.mivorio.dev260045.app472730.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra(EXTRA_FROM_URI, itemPlayThenDownload.getUri());
                            intent.putExtra("com.mivorio.dev260045.app472730.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                }
                break;

            case 12: // download only
                if (playlist != null) {
                    AudioItem itemDownloadOnly = playlist.getItem(id);
                    if (itemDownloadOnly != null && itemDownloadOnly.isDownloadable()
                            && !itemDownloadOnly.getSource().isLive()) {
                        if (cacheService != null) {
                            cacheService.startDownload(itemDownloadOnly.getUri(), false, false);
                        } else {
                            intent = new Intent("com.mivorio.dev260045.app472730.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra(EXTRA_FROM_URI, itemDownloadOnly.getUri());
                            intent.putExtra("com.mivorio.dev260045.app472730.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;

            case 13:
                // Unlike download and delete, cancelling has no intent fallback, so it needs the
                // bound cache service.
                if (playlist != null && cacheService != null) {
                    AudioItem cancelItem = playlist.getItem(id);
                    if (cancelItem != null) {
                        cacheService.cancelDownload(cancelItem.getUri());
                    }
                }
                break;

            case 14:
                playTrack(id);
                break;

            case 15:
                playTrack(id);
                break;

            case 16: // pause the current track
                // Acts only when the row is the current track of the list the service holds; any
                // other row is ignored.
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
                    audioService.updatePlaylist();
                    audioService.setAutoStart(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService
                            .getClass()));
                }
                break;

            case 17: // stop the current track
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
                    audioService.updatePlaylist();
                    audioService.setAutoStart(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService
                            .getClass()));
                }
                break;

            // Resets the stored progress of the row to 0, and for the service's current track it
            // also clears playback. Without a cache service, the current track is still cleared
            // but its stored progress is left unchanged.
            case 18:
                if (audioService != null && playlist != null) {
                    boolean isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(id);
                    boolean updatePlaylist = false;
                    if (isCurrentTrack) {
                        audioService.updatePlaylist();
                        audioService.setAutoStart(false);
                        audioService.clearPlayback();
                        if (cacheService != null) {
                            cacheService.setProgress(playlist.getItemUri(id), 0);
                        }
                        updatePlaylist = true;
                    } else if (cacheService != null) {
                        cacheService.setProgress(playlist.getItemUri(id), 0);
                        updatePlaylist = true;
                    }
                    if (updatePlaylist) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            case 19: // delete the downloaded file
                if (playlist != null) {
                    AudioItem deleteItem = playlist.getItem(id);
                    if (deleteItem != null) {
                        if (cacheService != null) {
                            cacheService.deleteItem(deleteItem.getUri());
                        } else {
                            intent = new Intent("com.mivorio.dev260045.app472730.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra(EXTRA_FROM_URI, deleteItem.getUri());
                            startService(intent);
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
     * Builds the UI by inflating the control panel from its stub, wiring the buttons, theme and
     * action bar, then restores saved fields and obtains the playlist. If the manager is busy,
     * nothing new is requested, and a spinner is shown while it expands. Otherwise an expandable
     * list is requested from the manager, and a fixed list is built from resource arrays and shown
     * at once. Binding the service and registering the receivers are left to onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        final ListView lv;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        ViewStub panelStub = (ViewStub) findViewById(R.id.music_controls);
        if (panelStub != null) {
            View layout;
            panelStub.setLayoutResource(R.layout.radio_controls);
            // With NO_ID, the inflated layout keeps its own id instead of taking the stub's id, so
            // lookups such as R.id.play still find the buttons.
            panelStub.setInflatedId(View.NO_ID);
            layout = panelStub.inflate();
            if (layout == null) {
                panelStub.setVisibility(View.GONE);
            } else {
                TextView titleText = (TextView) layout.findViewById(R.id.track_title);
                if (titleText != null) {
                    // A colour the parser rejects leaves the title's default text colour.
                    try {
                        int titleTextColor = ColorParser.parse("#bebebe");
                        titleText.setTextColor(titleTextColor);
                    } catch (IllegalArgumentException e) {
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

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ActivityUtils.setupActionBar(ab,
                    false,
                    sStyler.shouldUseHomeAsUp(this, "list"));
            ActivityUtils.applyTheme(this, ab, themeId);
        }

        lv = getListView();
        registerForContextMenu(lv);

        // Create Frosting Layer
        final View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            frostingView.setBackgroundColor(0x7f333333);
        }

        boolean startTrackInfoDownload = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");
            String message = "got mLastBad7Html: " + lastHtml;
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A saved pending item means a track-info fetch was under way; it also makes the load
            // below use a max age of 0.
            startTrackInfoDownload = pendingItem != null;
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
        }

        // Cleared here so that setupList, which is called below for fixed lists, does not start
        // track 0 while the activity is being created.
        pendingRestore = false;
        // While the manager is already loading or expanding, no new request is sent; the list
        // arrives through that operation's broadcast instead.
        if (!Radio103640_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio103640_track_types,
                    R.array.Radio103640_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Passes a max age of 0 while track info is showing or being fetched, and
                // LONG_REFRESH_TIME (24 hours) otherwise.
                loadPlaylist(showingTrackInfo || startTrackInfoDownload ? 0 : LONG_REFRESH_TIME);
            } else {
                PlaylistExpander pb = new PlaylistExpander(this);
                playlist = pb.setFolder("Radio103640/radio_playlist_472730_260045_103640")
                        .setResources(this, R.array.Radio103640_track_files,
                                R.array.Radio103640_track_titles,
                                R.array.Radio103640_track_descriptions,
                                R.array.Radio103640_track_types)
                        .setLoadMode(ExpandMode.AUTOMATIC).setShuffleMode(getShuffleMode())
                        .setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName())
                        .build();
                setupList(lv);
            }
        } else {
            // Only a fresh start recomputes expandability; after recreation, the values restored
            // from the bundle are kept.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio103640_track_types,
                        R.array.Radio103640_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio103640_PlaylistManager.isExpanding(this)) {
                showProgress();
            }
        }
        // Makes the hardware volume keys adjust music volume while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.attach(this, (LinearLayout) findViewById(R.id.contentLayout));
        ThemeHelper.apply(this);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    /**
     * Item ids are the adapter position without the offset, and onContextItemSelected adds the
     * offset back. Entries appear only for a valid playlist index. The track-info entry also needs
     * a non-null item, and the ringtone entry also needs telephony.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int listPosition = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(listPosition)) {
            AudioItem item = playlist.getItem(listPosition);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (allowRingtone && hasTelephony()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (allowNotification) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (allowAlarm) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (allowShare) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case APOLOGY_DIALOG:
            dialog = DialogFactory.create(this);
            break;
        case TRACK_INFO_DIALOG:
            // Kept in a field so that onPrepareDialog and onSaveInstanceState can reach its text
            // and scroll views.
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info,
                    null);
            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DialogButtonListener(Radio103640.this))
                    .setOnCancelListener(new DialogDismissListener103640(Radio103640.this))
                    .create();
            break;
        case LOADING_DIALOG:
            dialog = new ProgressDialog(this);
            ((ProgressDialog) dialog).setMessage(getString(R.string.getting_track_info));
            ((ProgressDialog) dialog).setIndeterminate(true);
            ((ProgressDialog) dialog).setOnCancelListener(new CancelLoadingListener2(Radio103640.this));
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    /**
     * The share provider is set up only when showShareAction is on; otherwise the share item is
     * removed. The refresh item is kept only when needRefreshAction is set, and a progress request
     * made before the menu existed is shown now through showProgress.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (showShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    shareProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any running track-info task and drops references to the service and the album art
     * view; unbinding has already happened in onStop.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        AudioService oldService = audioService;
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;
        audioService = null;

        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    /**
     * Created with the activity on the main thread, so runnables posted to it run on the UI
     * thread.
     */
    private final Handler handler = new Handler();
    boolean pendingFlag = false;

    /**
     * Adds listOffset to the row position and ignores negative results; playTrack then starts the
     * service on that index.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int trackIndex = position + listOffset;
        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * The shuffle entries leave handled false, so after changing the mode they still pass to the
     * shared and superclass handlers. The repeat entries are consumed only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
        case R.id.stop: {
            if (audioService != null) {
                Intent msg = new Intent(audioService.getStopAction(), null,
                        this, audioService.getClass());
                startService(msg);
            }
            handled = true;
            break;
        }

        case R.id.refresh:
            // The scroll position is saved first because the expansion result rebuilds the list
            // through setupList, which restores that saved position.
            saveListState();
            expandPlaylist();
            handled = true;
            break;

        case R.id.share:
            startActivity(createShareIntent());
            handled = true;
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
                AudioService currentService = audioService;
            }
            Toast.makeText(Radio103640.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;
        }
        }
        return handled || ActivityUtils.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * Stores the scroll position and current track in the activity's preferences every time the
     * screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        saveListState();
        retaining = false;
    }

    /**
     * For the track-info dialog, artist, album, year, stream and description each show their
     * heading, divider and text only when the value is non-empty, and hide all three otherwise; a
     * missing title shows a placeholder. For the loading dialog, it starts the fetch for
     * pendingItem. Live items with a new URI get stream info, bundled items are read from their
     * asset file, and other items are read from their URI. Results return through the callback
     * objects.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == TRACK_INFO_DIALOG) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView;
                View view, view2;
                textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        textView.setText(trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }
                view = trackInfoView.findViewById(R.id.artist_heading);
                view2 = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (view2 != null) {
                        view2.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (view2 != null) {
                        view2.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                view = trackInfoView.findViewById(R.id.album_heading);
                view2 = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (view2 != null) {
                        view2.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (view2 != null) {
                        view2.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                view = trackInfoView.findViewById(R.id.year_heading);
                view2 = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (view2 != null) {
                        view2.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (view2 != null) {
                        view2.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                view = trackInfoView.findViewById(R.id.shoutcast_heading);
                view2 = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (view2 != null) {
                        view2.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (view2 != null) {
                        view2.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                view = trackInfoView.findViewById(R.id.description_heading);
                view2 = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (view2 != null) {
                        view2.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        // Posted to the scroll view so that it runs after the view has been laid
                        // out.
                        final ScrollView scrollView = (ScrollView) trackInfoView
                                .findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new ScrollToPositionRunnable2(Radio103640.this,
                                    scrollView));
                        }
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (view2 != null) {
                        view2.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == LOADING_DIALOG) {
            AudioItem item = pendingItem;
            if (item != null) {
                if (item.getSource().isLive()) {
                    if (isNewHtml(item.getUri())) {
                        pendingItem = item;
                        ItemCallbackHandler callback = new ItemCallbackHandler(this, item);
                        StreamInfoTask fetchTask = new StreamInfoTask(callback);
                        infoTask = fetchTask;
                        fetchTask.execute(item.getUri());
                    } else {
                        // A URI equal to lastHtml skips the network fetch and reports empty stream
                        // info.
                        postMetadata(item, StreamInfo.empty());
                    }
                } else {
                    pendingItem = item;
                    ItemResultCallback itemResultCallback = new ItemResultCallback(this, item);
                    boolean localItem = item.isAsset();
                    if (localItem) {
                        MetadataLoadTask retriever = new MetadataLoadTask(itemResultCallback);
                        infoTask = retriever;
                        try {
                            String fileName = item.getUri();
                            // Asset paths are relative to the playlist folder; for example, folder
                            // F and file a.mp3 open F/a.mp3. Without a playlist, the default
                            // folder is used.
                            String parentPath = playlist != null ? playlist.getFolder()
                                    : "Radio103640/radio_playlist_472730_260045_103640";
                            if (parentPath != null && !"".equals(parentPath)) {
                                fileName = parentPath + '/' + fileName;
                            }
                            retriever.execute(getAssets().openFd(fileName));
                        } catch (IOException e) {
                            e.printStackTrace();
                            infoTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new ResetTrackRunnable(Radio103640.this, item));
                            }
                        }
                    } else {
                        TrackMetadataTask retriever = new TrackMetadataTask(itemResultCallback);
                        infoTask = retriever;
                        retriever.execute(new String[]{item.getUri()});
                    }
                }
            } else if (handler != null) {
                // With no pending item, an error runnable is posted to the handler instead of
                // starting a fetch.
                handler.post(new ShowTrackInfoErrorRunnable(Radio103640.this));
            }
        }
    }

    /**
     * The running track-info task; it is replaced on each fetch, cleared by postMetadata and
     * cancelled in onDestroy.
     */
    AsyncTask infoTask;

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For manager-backed lists, sends a new request based on the stored status: an expanded list
     * is expanded again, and a saved list is loaded with the 24-hour max age. Any other status
     * requests nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Radio103640_PlaylistManager.getStoredStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(LONG_REFRESH_TIME);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only the list state is picked up here; the rest of the saved bundle is read in onCreate.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Applied once and then cleared, so later resumes keep the user's current scroll position.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retaining = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list view state and every track-info field and flag that onCreate reads back. The
     * description scroll offset is saved only while the dialog is showing; otherwise onCreate
     * falls back to 0.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);

        if (pendingItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
        }
        savedInstanceState.putString("LastBad7Html", lastHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            final View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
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
        savedInstanceState.putBoolean("StartProgressWhenActionReady", progressPending);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    /**
     * Binds the service unless it is bound or a bind is pending, and registers each receiver only
     * if it is not already registered, so repeated starts do not register twice. The final
     * refreshNowPlaying shows playback at once when the service is already known, and does nothing
     * while audioService is still null.
     */
    @Override
    protected void onStart() {
        super.onStart();

        ActivityTracker.onStart(this);

        ActivityUtils.updateActionBar(getSupportActionBar(), themeId);

        // Reads the default play mode from preferences on every start.
        playerType = PodcastPreferences.getDefaultPlayMode(this);

        // Bind or Start Service
        if (!isBound && !bindingPending) {
            Intent msg;
            bindingPending = true;
            msg = new Intent("com.mivorio.dev260045.app472730.audio.action.START", null, this, AudioService.class);
            msg.putExtra(EXTRA_PLAYER_TYPE, 3);
            bindService(msg, audioConnection, Context.BIND_AUTO_CREATE);
        }

        IntentFilter filter;
        if (audioReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev260045.app472730.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev260045.app472730.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev260045.app472730.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev260045.app472730.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev260045.app472730.broadcast.ERROR");
            // The DEFAULT category is added so that broadcasts carrying that category still match
            // the filter.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Radio103640$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev260045.app472730.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev260045.app472730.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio103640$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            filter = new IntentFilter(
                    "com.mivorio.dev260045.app472730.Radio103640.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction(
                    "com.mivorio.dev260045.app472730.Radio103640.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev260045.app472730.Radio103640.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction(
                    "com.mivorio.dev260045.app472730.Radio103640.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev260045.app472730.Radio103640.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio103640$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        refreshNowPlaying();
    }

    /**
     * Undoes onStart. It saves a manager-backed list unless the manager is busy, cancels the load
     * task, unbinds the service, unregisters all three receivers and stops the position updater.
     * It also clears the cached views so they are looked up again, and hideProgress clears any
     * pending progress request.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable && !Radio103640_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        // A pending bind must be unbound too, because bindService has already been called. Both
        // flags are reset so that onStart binds again.
        if (isBound || bindingPending) {
            unbindService(audioConnection);
            isBound = false;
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
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        if (currentTimeView != null) {
            currentTimeView.removeCallbacks(positionUpdater);
        }
        // Cleared so that setTrackTitle and resetPosition look the views up again on the next
        // start.
        titleView = null;
        seekBar = null;
        hideProgress();
        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService audioService = this.audioService;
    }

    /**
     * Saves the first visible row and its top pixel offset, so that setupList can reopen the list
     * at the same spot; for example, row 7 scrolled 12 px up stores 7 and -12. With a playlist, it
     * also stores the playback state name and the current index.
     */
    private void saveListState() {
        View topChild;
        SharedPreferences settings;
        int topChildTop = 0;
        int currentTopVisiblePosition = getListView().getFirstVisiblePosition();
        topChild = getListView().getChildAt(0);
        if (topChild != null) {
            topChildTop = topChild.getTop();
        }
        settings = getPreferences(Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt("listIndex", currentTopVisiblePosition);
                editor.putInt("listTop", topChildTop);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    private final static String EXTRA_TRACK_INDEX = "com.mivorio.dev260045.app472730.extra.TRACK_INDEX";
    public final static String EXTRA_PLAYER_TYPE = "com.mivorio.dev260045.app472730.extra.PLAYER_TYPE";
    public static final String EXTRA_FROM_URI = "com.mivorio.dev260045.app472730.extra.FROM_URI";

    private Radio103640$AudioServiceReceiver audioReceiver;
    AudioService audioService;
    private ImageButton playButton, pauseButton;
    TextView currentTimeView;
    SeekBar seekBar;

    /**
     * Posted by refreshNowPlaying to run one second later while playing; onStop removes it from
     * the time view.
     */
    final Runnable positionUpdater = new ProgressUpdateRunnable4(this);

    private ServiceConnection audioConnection = new AudioServiceConnection3(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection10(this);

    /**
     * Resolves to "com.mivorio.dev260045.app472730.AudioActivity".
     */
    private final static String AUDIO_PREFS_FILE = Radio103640.class.getPackage().getName() + ".AudioActivity";

    /**
     * The bound cache service, or null; the download and delete actions fall back to starting it
     * with an intent.
     */
    AudioCacheService cacheService;
    ProgressIndicator progressIndicator = new ProgressIndicator(
            new BlinkIndicatorRunnable(this));

    private ImageView albumArtView;

    private static final int APOLOGY_DIALOG = 0;
    private static final int TRACK_INFO_DIALOG = 2;
    private static final int LOADING_DIALOG = 3;
    /**
     * 24 hours in milliseconds: 1000 * 60 * 60 * 24 = 86,400,000.
     */
    private static final long LONG_REFRESH_TIME = 1000L * 60 * 60 * 24; // 24 hours

    /**
     * Prefers the service's now-playing text, ignoring the no-track string, and adds the URI when
     * the item shows it; this branch runs whenever the service has a track, even one from another
     * list. Otherwise it formats this list's current item. An empty result is replaced by the
     * listening-to string with the theme name.
     */
    private Intent createShareIntent() {
        Intent intent = null;
        String msgText = "";
        if (audioService != null && audioService.hasTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                msgText = getString(R.string.listening_to, title);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isShowUri()) {
                String uri = item.getUri();
                if (msgText.length() > 0) {
                    msgText += " ";
                }
                msgText += uri;
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem item = playlist.getCurrentItem();
            msgText = formatNowPlaying(item);
        }
        if (msgText.length() == 0) {
            msgText = getString(R.string.listening_to,
                    ActivityUtils.getThemeName(this, themeId));
        }
        intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, msgText);
        return intent;
    }

    private CacheStore restoreTask;

    /**
     * Before the options menu exists, the request is kept in progressPending and replayed by
     * onCreateOptionsMenu.
     */
    private void showProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Also clears progressPending, so a request that was never shown is not replayed later.
     */
    final void hideProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Updates title, time and buttons only when the service is playing this list. The title is set
     * only when titleView is null, so a title already shown is not overwritten; playTrack and
     * onStop clear titleView to force an update. A position of -1 shows 0:00. While playing, the
     * position updater is rescheduled for one second later, and any earlier post is removed first
     * so that only one is pending.
     */
    final void refreshNowPlaying() {
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasTrack()) {
                if (titleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int curPos = audioService.getPosition();
                if (curPos != -1) {
                    setTimeText(TimeFormat.format(curPos));
                } else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying() && currentTimeView != null) {
                    currentTimeView.removeCallbacks(positionUpdater);
                    currentTimeView.postDelayed(positionUpdater, 1000L);
                }
            } else {
                setTimeText("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Used as a gate by the receivers and the controls. It needs both lists and compares them with
     * isSamePlaylist rather than by identity.
     */
    final boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Publishes the list as the manager's static current playlist before starting the save, since
     * the intent carries only the file name.
     */
    final void savePlaylist() {
        Intent i = new Intent("com.mivorio.dev260045.app472730.Radio103640.PlaylistManager.action.SAVE", null, this,
                Radio103640_PlaylistManager.class);
        i.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", "Radio103640_playlist.json");
        Radio103640_PlaylistManager.setCurrentPlaylist(playlist);
        startService(i);
    }

    /**
     * Builds a playlist with the folder and modes but no resource arrays, publishes it as the
     * manager's current playlist, and asks the manager to fill it from the arrays and save the
     * result. The spinner stays up until the expanded or error broadcast hides it. If the builder
     * returns null, the existing list is rebound instead.
     */
    final void expandPlaylist() {
        Intent i = new Intent("com.mivorio.dev260045.app472730.Radio103640.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio103640_PlaylistManager.class);
        Playlist current = new PlaylistExpander(this)
                .setFolder("Radio103640/radio_playlist_472730_260045_103640")
                .setLoadMode(ExpandMode.AUTOMATIC).setShuffleMode(getShuffleMode())
                .setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
        if (current != null) {
            Radio103640_PlaylistManager.setCurrentPlaylist(current);
            i.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio103640_track_files);
            i.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio103640_track_titles);
            i.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio103640_track_descriptions);
            i.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio103640_track_types);
            i.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME",
                    "Radio103640_playlist.json");
            i.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(i);
            showProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            setupList(getListView());
        }
    }

    /**
     * Takes the mode from this list, otherwise from the service's play order, otherwise
     * SEQUENTIAL; the stored PLAYLIST_MODE preference is not read here.
     */
    final ShuffleMode getShuffleMode() {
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
}
