/*
 * Activity that lists a radio playlist, shows play, pause and stop controls, and drives an audio
 * service through intents while reading its state over a binding. The playlist is either built
 * straight from resource arrays or loaded, expanded and saved by a playlist manager service, whose
 * results come back through PlaylistManagerReceiver. Playback broadcasts come back through
 * AudioServiceReceiver; both receivers write into the package-private fields here. A context menu
 * on list rows offers track info, sharing, sounds, downloads and progress actions; track info is
 * fetched by an async task and posted through a handler into a dialog. onStart binds the service
 * and registers the receivers, and onStop undoes both and saves the playlist.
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

public class Radio103568 extends SherlockListActivity implements View.OnClickListener {
  /**
   * File name passed to the playlist manager for both LOAD and SAVE requests.
   */
  public static final String PLAYLIST_FILENAME = "Radio103568_playlist.json";
  /**
   * Bundle keys under which onSaveInstanceState stores and onCreate restores dialog, title and
   * menu state.
   */
  private static final String GETTING_TRACK_INFO_KEY = "GettingTrackInfo";
  private static final String LAST_BAD_HTML_KEY = "LastBad7Html";
  private static final String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";
  private static final String LIST_STATE_KEY = "listState";
  private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
  private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
  private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
  private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
  private static final String TRACK_INFO_YEAR = "TrackInfoYear";
  private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
  private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
  private static final String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
  private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
  private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
  private static final String STATUS_TEXT = "StatusText";
  /**
   * Dialog ids for showDialog and onCreateDialog; they are a separate id space from the context
   * menu group ids below, so 2 and 3 may repeat.
   */
  private static final int ABOUT_DIALOG_ID = 0;
  private static final int TRACK_INFO_DIALOG_ID = 2;
  private static final int PROGRESS_ID = 3;
  /**
   * Context menu group ids; the group picks the action and the menu item id carries the list
   * position.
   */
  private static final int RINGTONE_CONTEXT_MENU_ID = 1;
  private static final int NOTIFICATION_CONTEXT_MENU_ID = 2;
  private static final int ALARM_CONTEXT_MENU_ID = 3;
  private static final int SHARE_CONTEXT_MENU_ID = 4;
  private static final int TRACK_INFO_CONTEXT_MENU_ID = 6;
  private static final int DOWNLOAD_AND_PLAY_CONTEXT_MENU_ID = 11;
  private static final int DOWNLOAD_CONTEXT_MENU_ID = 12;
  private static final int CANCEL_DOWNLOAD_CONTEXT_MENU_ID = 13;
  private static final int PLAY_NOW_CONTEXT_MENU_ID = 14;
  private static final int QUEUE_CONTEXT_MENU_ID = 15;
  private static final int PAUSE_CONTEXT_MENU_ID = 16;
  private static final int STOP_CONTEXT_MENU_ID = 17;
  private static final int CLEAR_PROGRESS_CONTEXT_MENU_ID = 18;
  private static final int DELETE_CONTEXT_MENU_ID = 19;
  static boolean initialized = true;
  private static final String THEME_STYLE_TYPE = "list";
  private static HomeAsUpResolver styleHelper = new HomeAsUpResolver();
  /**
   * -1 means the theme has not been resolved yet; onCreate resolves it once.
   */
  int themeId = -1;
  /**
   * Contents of the track info dialog, filled by applyTrackMetadata and kept across recreation in
   * the bundle.
   */
  String trackTitle;
  String trackAlbum;
  String trackArtist;
  String trackYear;
  String trackShoutcast;
  String trackDescription;
  /**
   * Whether the track info dialog is up; onCreate uses it to force a fresh playlist load.
   */
  boolean showingTrackInfo;
  private View trackInfoView;
  /**
   * Vertical scroll of the track info dialog, captured when state is saved.
   */
  int trackInfoScrollY;
  /**
   * Last text given to showTrackTitle; receivers compare it with the no-track placeholder before
   * blanking it.
   */
  String statusText;
  private PlaybackMode playerMode = PlaybackMode.STREAM;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private ImageButton stopButton;
  TextView currentTimeView;
  private TextView titleView;
  /**
   * Looked up only by AudioServiceReceiver and cleared in onStop, so it may be null at any time.
   */
  SeekBar seekBar;
  private ImageView backgroundView;
  Playlist playlist;
  /**
   * Added to list positions to turn them into playlist indexes.
   */
  private int listOffset;
  boolean audioReady;
  private Toast toast = null;
  AudioService audioService;
  AudioCacheService cacheService;
  private AudioServiceReceiver audioServiceReceiver;
  private SetRingtoneReceiver ringtoneReceiver;
  private PlaylistManagerReceiver playlistManagerReceiver;
  private ServiceConnection cacheConnection = new CacheServiceConnection103568(this);
  /**
   * Together with bindRequested, decides whether playAt or onStart must call bindService.
   */
  boolean serviceConnected = false;
  /**
   * Set when bindService is called so that it happens once until onStop unbinds and clears it.
   */
  private boolean bindRequested = false;
  private CacheSyncTask103568 cacheSyncTask;
  AsyncTask infoTask;

  /**
   * Stream URI compared by differsFromLast; when the pending item's URI equals it, no stream info
   * task is started. Kept in the bundle.
   */
  volatile String lastBadHtml;

  /**
   * Item whose track info is being fetched; saved in the bundle so onCreate can reload and resume
   * after recreation.
   */
  AudioItem pendingItem;
  private boolean ringtoneAllowed = false;
  private boolean notificationAllowed = false;
  private boolean alarmAllowed = false;
  private boolean shareAllowed = true;
  /**
   * Controls whether onCreateOptionsMenu keeps the share action and attaches a ShareActionProvider
   * to it.
   */
  private boolean shareEnabled = false;
  /**
   * True when the playlist comes through the playlist manager rather than being built in place;
   * onStop and onRestart act only then.
   */
  private boolean playlistExpandable;
  /**
   * Refresh menu item, null until the options menu exists or when the refresh action is removed.
   */
  private MenuItem refreshItem;
  /**
   * Records a spinner request made before the options menu existed, so onCreateOptionsMenu can
   * apply it.
   */
  private boolean showProgressWhenReady;
  /**
   * Whether the options menu keeps the refresh item.
   */
  private boolean needRefreshAction;
  private boolean retainingInstance;
  private Parcelable listState;
  /**
   * When true, refreshList starts playback at index 0 once a playlist and service are present,
   * then clears it.
   */
  boolean pendingSelection;
  boolean secondaryActions = false;
  AsyncTask loadTask;

  /**
   * Created with the activity, so posted runnables such as TrackInfoPoster run on the thread that
   * created it.
   */
  private final Handler handler = new Handler();
  ProgressIndicator progressHelper = new ProgressIndicator(new ControllerListener(this));
  private int lastRotation = -1;
  /**
   * Reposted by refreshPlaybackUi one second ahead while the service plays, and removed in onStop.
   */
  Runnable positionUpdater = new PositionUpdater(this);
  private ServiceConnection playerConnection = new PlayerServiceConnection103568(this);

  /**
   * Builds the "listening to" text. Example: title "Song", artist "A" and year "1999" give "Song
   * (A, 1999)". A shareable link is appended after a space. With an empty title only the URI is
   * used, without artist, album or year. A null item or empty text gives "", unformatted.
   */
  private String describe(AudioItem item) {
    String text = "";
    if (item != null) {
      text = item.getTitle();
      if (text != null && text.length() > 0) {
        String artist = item.getArtist();
        String album = item.getAlbum();
        String year = item.getYear();
        boolean artistGiven = artist != null && artist.length() > 0;
        boolean albumGiven = album != null && album.length() > 0;
        boolean yearGiven = year != null && year.length() > 0;
        // Example: no artist, album "B" and year "1999" give "Song (B, 1999)"; year alone gives
        // "Song (1999)".
        if (artistGiven || albumGiven || yearGiven) {
          text += " (";
          if (artistGiven) {
            text += artist;
            if (albumGiven) {
              text += ", " + album;
            }

            if (yearGiven) {
              text += ", " + year;
            }
          } else if (albumGiven) {
            text += album;
            if (yearGiven) {
              text += ", " + year;
            }
          } else if (yearGiven) {
            text += year;
          }

          text += ")";
        }

        // The URI is appended even when the title is "Song (A)": the result is "Song (A) "
        // followed by the URI.
        if (item.isShowUri()) {
          if (text.length() > 0) {
            text += " ";
          }

          text += item.getUri();
        }
      } else {
        final String uri = item.getUri();
        if (uri != null && uri.length() > 0) {
          text = item.getUri();
        } else {
          text = "";
        }
      }
    }

    // Any non-empty text is wrapped by the listening_to format string.
    return text.length() > 0 ? getString(R.string.listening_to, text) : "";
  }

  /**
   * Sets a playlist item as a ringtone, notification or alarm sound by starting SetRingtoneService
   * with the item, the playlist folder and the type. External storage must be mounted, a playlist
   * must exist, the index must be valid and the item must not be a live stream; each failed check
   * shows its own toast instead. getTypeName throws for any type other than the three
   * RingtoneManager types.
   */
  private void setAsSound(int index, int type) {
    String state = Environment.getExternalStorageState();
    if (Environment.MEDIA_MOUNTED.equals(state)) {
      if (this.playlist != null) {
        AudioItem item = (this.playlist.isValidIndex(index)) ? playlist
            .getItem(index) : null;
        if (item != null) {
          if (item.getSource().isLive()) {
            final Context context = this;
            final String message = this.getString(
                R.string.unable_to_set_live_stream, getTypeName(type));
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
          } else {
            // Notification and alarm sounds pass regardless of device; a ringtone also needs a
            // phone radio, per canSetRingtone.
            if (canSetRingtone() || type != RingtoneManager.TYPE_RINGTONE) {
              Intent intent = new Intent(this, SetRingtoneService.class);
              intent.putExtra("com.mivorio.dev260045.app472730.SetRingtoneService.AUDIO_ITEM", item);
              intent.putExtra("com.mivorio.dev260045.app472730.SetRingtoneService.AUDIO_FOLDER", playlist
                  .getFolder());
              intent.putExtra("com.mivorio.dev260045.app472730.SetRingtoneService.RINGTONE_TYPE", type);
              this.startService(intent);
            } else {
              final Context context = this;
              final String message = this
                  .getString(R.string.unable_to_set_ringtone_on_wifi);
              Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
          }
        } else {
          final Context context = this;
          final String message = this
              .getString(R.string.error_could_not_get_selected_item);
          Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
      } else {
        final Context context = this;
        final String message = this
            .getString(R.string.error_no_playlist);
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
      }
    } else {
      final Context context = this;
      final String message = this.getString(
          R.string.unable_to_set_no_external_storage, getTypeName(type));
      Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Asks the playlist manager to load the saved playlist file, accepting a copy up to maxAgeMillis
   * old; callers pass 0 to force a reload or 86400000 for one day. The answer arrives as
   * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
   */
  private void requestPlaylistLoad(long maxAgeMillis) {
    Intent intent = new Intent(
        "com.mivorio.dev260045.app472730.Radio103568.PlaylistManager.action.LOAD",
        null, this, Radio103568_PlaylistManager.class);
    intent.putExtra(
        "com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME",
        PLAYLIST_FILENAME);
    intent.putExtra(
        "com.mivorio.dev260045.app472730.PlaylistManager.extra.MAX_AGE_MILLISECS",
        maxAgeMillis);
    this.startService(intent);
  }

  /**
   * Shows the current playlist: the first call creates the adapter, later calls swap the playlist
   * into the existing one. Nothing happens when listView is null.
   */
  void refreshList(ListView listView) {
    if (listView != null) {
      if (this.getListAdapter() == null) {
        setListAdapter(new PlaylistAdapter(this, playlist,
            R.layout.audio_list_row_radio103568));
      } else {
        PlaylistAdapter audioAdapter = (PlaylistAdapter) this
            .getListAdapter();
        if (audioAdapter != null) {
          audioAdapter.setPlaylist(playlist);
        }
      }

      // Restores the scroll position that saveState stored; the list from getListView is used, not
      // the argument.
      final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
      if (prefs != null) {
        int listIndex = prefs.getInt("listIndex", 0);
        int listTop = prefs.getInt("listTop", 0);
        this.getListView().setSelectionFromTop(listIndex, listTop);
      }

      // Starts playback only if the service is idle, or paused on a different playlist; the flag
      // is cleared either way once a playlist and service are present.
      if (pendingSelection && playlist != null && this.audioService != null) {
        boolean same = playlist.isSamePlaylist(this.audioService.getPlaylist());
        boolean play = audioService.isIdle()
            || (audioService.isPaused() && !same);
        if (play) {
          playAt(0);
        }

        pendingSelection = false;
      }
    }
  }

  /**
   * Ends a track info fetch and hands the result to TrackInfoPoster on the handler. Clearing
   * pendingItem first means a state save after this point no longer makes onCreate resume the
   * fetch.
   */
  void postTrackInfo(AudioItem item, StreamInfo metadata) {
    this.infoTask = null;
    this.pendingItem = null;
    if (this.handler != null) {
      handler.post(new TrackInfoPoster(this, item, metadata));
    }
  }

  /**
   * item must be non-null. When metadata is null or empty(), only the item title is kept and the
   * shoutcast text is blank. Otherwise the song title follows the item title after two line
   * separators. Artist, album and year are always cleared, so the dialog hides those rows.
   */
  void applyTrackMetadata(AudioItem item, StreamInfo metadata) {
    // empty() is compared by reference, so only that exact instance counts as no metadata.
    if (metadata != null && metadata != StreamInfo.empty()) {
      String lineSeparator = System.getProperty("line.separator");
      if (metadata.getSongTitle().length() > 0) {
        this.trackTitle = item.getTitle() + lineSeparator + lineSeparator
            + metadata.getSongTitle();
      } else {
        this.trackTitle = item.getTitle();
      }

      // Five lines: online or offline from a non-zero status, current and unique listeners, peak
      // listeners, max listeners and bitrate.
      this.trackShoutcast = new StringBuilder()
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
              Integer.valueOf(metadata.getBitrate()))).toString();
    } else {
      this.trackTitle = item.getTitle();
      this.trackShoutcast = "";
    }

    this.trackArtist = "";
    this.trackAlbum = "";
    this.trackYear = "";
    this.trackDescription = item.getDescription();
  }

  /**
   * True only while the cache service is bound and a file exists at the path it gives for the URI;
   * null or empty URIs give false.
   */
  boolean isCachedFile(String uri) {
    return this.cacheService != null && uri != null && uri.length() > 0
        && new File(this.cacheService.getFilePath(uri)).exists();
  }

  // Carries the service's current track and player state over to a newly loaded playlist.
  void syncServicePlaylist(Playlist newPlaylist) {
    if (this.audioService != null && newPlaylist != null) {
      final Playlist servicePlaylist = this.audioService.getPlaylist();
      if (servicePlaylist != null) {
        Playlist.reset();
        // If the service's list no longer matches the activity's current list, the sync goes on
        // only when the new list is the same playlist as the service's; otherwise nothing is
        // handed over.
        if (!servicePlaylist.matches((Object) this.playlist)) {
          if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
            return;
          }

          // The service's index is reused while it still points at the service's current item;
          // otherwise the item is looked up in the new list, first by item and then by URI.
          // Example: index 2 no longer holds current item X and X sits at 5 in the new list, so
          // the new list's index becomes 5.
          int currentIndex = servicePlaylist.getCurrentIndex();
          if (currentIndex == -1
              || !AudioItem.isSame(servicePlaylist.getItem(currentIndex),
                  this.audioService.getCurrentItem())) {
            final AudioItem currentItem = this.audioService.getCurrentItem();
            if (currentItem != null) {
              currentIndex = newPlaylist.indexOf(currentItem);
              if (currentIndex == -1) {
                currentIndex = newPlaylist.indexOf(currentItem.getUri());
              }
            } else {
              currentIndex = -1;
            }
          }

          // An index of -1 or out of range leaves the new list's own current index unchanged.
          if (newPlaylist.isValidIndex(currentIndex)) {
            newPlaylist.setCurrentIndex(currentIndex);
          }
        }

        newPlaylist.setPlaybackState(this.audioService.getState());
      }

      // Also runs when the service had no playlist, so the new list becomes the service's
      // playlist.
      this.audioService.setPlaylist(newPlaylist);
      this.audioService.updatePlaylist();
    }
  }

  /**
   * Applies a shuffle mode to both the activity and service playlists and stores it under
   * PLAYLIST_MODE. getShuffleMode reads the playlist, not this preference. A null or empty message
   * shows no toast, as from the options menu.
   */
  private void setShuffleMode(ShuffleMode mode, String message) {
    if (this.playlist != null) {
      this.playlist.setShuffleMode(mode);
    }

    final Playlist audioHitListPlaylist = (this.audioService != null) ? this.audioService
        .getPlaylist()
        : null;
    if (audioHitListPlaylist != null) {
      audioHitListPlaylist.setShuffleMode(mode);
    }

    final SharedPreferences prefs = getSharedPreferences(
        "com.mivorio.dev260045.app472730.AudioActivity", Context.MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString("PLAYLIST_MODE", mode.name());
        editor.commit();
      }
    }

    if (message != null && message.length() > 0) {
      showToast(message);
    }
  }

  /**
   * Applies a repeat mode to the service and the activity playlist and stores it under
   * REPEAT_MODE. The repeat button reads that stored value to choose the next mode, so the
   * preference is what moves the cycle along.
   */
  private void setRepeatMode(RepeatMode mode, String message) {
    if (this.audioService != null) {
      this.audioService.setRepeatMode(mode);
    }

    if (this.playlist != null) {
      this.playlist.setRepeatMode(mode);
    }

    final SharedPreferences prefs = getSharedPreferences(
        "com.mivorio.dev260045.app472730.AudioActivity", Context.MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString("REPEAT_MODE", mode.name());
        editor.commit();
      }
    }

    if (message != null && message.length() > 0) {
      showToast(message);
    }
  }

  void updatePlayPauseButtons(boolean playing) {
    // The pause button is shown only while the service is playing this activity's playlist;
    // otherwise play is shown.
    playing = playing && this.isServiceOwnPlaylist();
    if (this.playButton == null) {
      this.playButton = (ImageButton) findViewById(R.id.play);
    }

    if (this.playButton != null) {
      if (playing) {
        this.playButton.setVisibility(View.GONE);
      } else {
        this.playButton.setVisibility(View.VISIBLE);
      }
    }

    if (this.pauseButton == null) {
      this.pauseButton = (ImageButton) findViewById(R.id.pause);
    }

    if (this.pauseButton != null) {
      if (playing) {
        this.pauseButton.setVisibility(View.VISIBLE);
      } else {
        this.pauseButton.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Null or equal to the last stored URI gives false, and onPrepareDialog then posts empty info
   * instead of fetching.
   */
  boolean differsFromLast(String html) {
    return html != null && !html.equals(lastBadHtml);
  }

  /**
   * Plays a playlist index through the service. The list adapter must already be set, because the
   * item is read from it; nothing is sent when the item or the service is missing. The play intent
   * carries TRACK_INDEX, and the same intent is used to bind when the service is not yet
   * connected.
   */
  void playAt(int index) {
    if (this.playlist != null) {
      this.playlist.setCurrentIndex(index);
    }

    final ListAdapter listAdapter = this.getListAdapter();
    final AudioItem item = (AudioItem) listAdapter.getItem(index);
    if (item != null && audioService != null) {
      audioService.setPlaylist(playlist);
      audioService.updatePlaylist();
      audioService.setAutoStart(false);
      Intent intent = new Intent(audioService.getPlayAction(), null,
          this, audioService.getClass());
      intent.putExtra("com.mivorio.dev260045.app472730.extra.TRACK_INDEX", index);
      this.startService(intent);
      // Clearing the cached title view makes the next refreshPlaybackUi reload the title from the
      // service.
      this.titleView = null;
      // Only one bind is requested; once connected, the screen is refreshed at once instead.
      if (!this.serviceConnected) {
        if (!this.bindRequested) {
          this.bindRequested = true;
          this.bindService(intent, playerConnection, BIND_AUTO_CREATE);
        }
      } else {
        this.refreshPlaybackUi();
      }
    }
  }

  /**
   * One Toast is reused, so quick repeated messages replace each other rather than queueing.
   */
  private void showToast(String text) {
    if (text != null && text.length() > 0) {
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
   * Maps the three RingtoneManager sound types to labels for messages; any other type throws
   * IllegalArgumentException.
   */
  private String getTypeName(int type) {
    String result = null;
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

  /**
   * The time view is looked up on first use and kept; missing views are skipped without error.
   */
  void showTime(String time) {
    if (this.currentTimeView == null) {
      currentTimeView = (TextView) findViewById(R.id.time_current);
    }

    if (currentTimeView != null) {
      this.currentTimeView.setText(time);
    }
  }

  /**
   * statusText is recorded even when no title view exists, so the text is still saved and restored
   * with the bundle.
   */
  final void showTrackTitle(String text) {
    this.statusText = text;
    if (titleView == null) {
      titleView = (TextView) findViewById(R.id.track_title);
    }

    if (titleView != null) {
      titleView.setText(text);
    }
  }

  /**
   * Builds a new playlist from the asset folder, publishes it as the manager's current playlist
   * and sends EXPAND with the resource array ids, the file name and save-after-expanding set. The
   * spinner stays up until PlaylistManagerReceiver hides it. If no playlist can be built, a toast
   * is shown and the current list is refreshed instead.
   */
  final void expandPlaylist() {
    Intent intent = new Intent(
        "com.mivorio.dev260045.app472730.Radio103568.PlaylistManager.action.EXPAND",
        null, getApplicationContext(), Radio103568_PlaylistManager.class);
    PlaylistExpander builder = new PlaylistExpander(this).setFolder(
        "Radio103568/radio_playlist_472730_260045_103568")
        .setLoadMode(ExpandMode.AUTOMATIC).setShuffleMode(
            this.getShuffleMode()).setRepeatMode(RepeatMode.OFF)
        .setOwner(this.getClass().getName());
    final Playlist newPlaylist = builder.build();
    if (newPlaylist != null) {
      Radio103568_PlaylistManager.setCurrentPlaylist(newPlaylist);
      intent.putExtra(
          "com.mivorio.dev260045.app472730.PlaylistManager.extra.FILES_RES_ID",
          R.array.Radio103568_track_files);
      intent.putExtra(
          "com.mivorio.dev260045.app472730.PlaylistManager.extra.TITLES_RES_ID",
          R.array.Radio103568_track_titles);
      intent.putExtra(
          "com.mivorio.dev260045.app472730.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
          R.array.Radio103568_track_descriptions);
      intent.putExtra(
          "com.mivorio.dev260045.app472730.PlaylistManager.extra.TRACK_TYPES_RES_ID",
          R.array.Radio103568_track_types);
      intent.putExtra(
          "com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME",
          PLAYLIST_FILENAME);
      intent.putExtra(
          "com.mivorio.dev260045.app472730.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
          true);
      this.startService(intent);
      this.showRefreshing();
    } else {
      final String message = this
          .getString(R.string.unable_to_expand_playlist);
      Toast.makeText(this, message, Toast.LENGTH_LONG).show();
      refreshList(this.getListView());
    }
  }

  /**
   * Mode given to newly built or loaded playlists, and used as the current state by the shuffle
   * toggle.
   */
  final ShuffleMode getShuffleMode() {
    ShuffleMode mode = null;
    if (mode == null) {
      // Order of sources: the activity playlist, then the service's play order, then SEQUENTIAL
      // when neither exists.
      if (this.playlist != null) {
        mode = this.playlist.getShuffleMode();
      } else if (this.audioService != null) {
        mode = audioService.getPlayOrder();
      } else {
        mode = ShuffleMode.SEQUENTIAL;
      }
    }

    return mode;
  }

  /**
   * Stores the first visible row and its pixel offset, which refreshList restores, plus the
   * playlist's state and current index when a playlist exists.
   */
  private void saveState() {
    final ListView list = this.getListView();
    int pos = list.getFirstVisiblePosition();
    View topView = this.getListView().getChildAt(0);
    // With no child views the offset is 0.
    int offset = (topView == null) ? 0 : topView.getTop();
    final SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putInt("listIndex", pos);
        editor.putInt("listTop", offset);
        if (this.playlist != null) {
          editor.putString("playerState", playlist.getPlaybackState().name());
          editor.putInt("currentTrack", playlist.getCurrentIndex());
        }

        editor.commit();
      }
    }
  }

  /**
   * True only when the service exists, a playlist is loaded and the service is playing the same
   * playlist; receivers and controls use this to tell their own playlist from another.
   */
  final boolean isServiceOwnPlaylist() {
    final boolean result = this.audioService != null
        && this.playlist != null
        && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    return result;
  }

  /**
   * True when no TelephonyManager is available or the device has a phone radio of any type.
   */
  private boolean canSetRingtone() {
    final TelephonyManager telephonyManager = (TelephonyManager) this
        .getSystemService(Context.TELEPHONY_SERVICE);
    return telephonyManager == null
        || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
  }

  /**
   * Builds the share text. A service with a track gives its now-playing text (unless it is the
   * no-track placeholder) plus the URI when the item allows it; otherwise the current playlist
   * item goes through describe. Example: no service track and no current index give "", which
   * falls back to the theme name.
   */
  private Intent buildShareIntent() {
    String text = "";
    if (this.audioService != null && this.audioService.hasTrack()) {
      String title = audioService.getNowPlayingText();
      if (title != null && title.length() > 0
          && !title.equals(getString(R.string.no_track))) {
        title = getString(R.string.listening_to, title);
      } else {
        title = "";
      }

      text = title;
      AudioItem currentItem = audioService.getCurrentItem();
      if (currentItem != null && currentItem.isShowUri()) {
        if (text.length() > 0) {
          text += " ";
        }

        text += currentItem.getUri();
      }
    } else {
      if (this.playlist != null
          && this.playlist.getCurrentIndex() != -1) {
        text = this.describe(playlist.getCurrentItem());
      } else {
        text = "";
      }
    }

    if (text.length() == 0) {
      text = getString(R.string.listening_to, ActivityUtils
          .getThemeName(this, themeId));
    }

    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_TEXT, text);
    return intent;
  }

  /**
   * Before the options menu exists there is no item to attach the spinner to, so the request is
   * deferred.
   */
  private void showRefreshing() {
    if (this.refreshItem != null) {
      this.refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
      this.showProgressWhenReady = false;
    } else {
      this.showProgressWhenReady = true;
    }
  }

  /**
   * Also cancels any deferred request, so a later onCreateOptionsMenu will not show the spinner.
   */
  final void hideRefreshing() {
    if (this.refreshItem != null) {
      this.refreshItem.setActionView(null);
    }

    this.showProgressWhenReady = false;
  }

  /**
   * Syncs title, time and buttons with the service, only for this activity's playlist.
   */
  final void refreshPlaybackUi() {
    if (this.audioService != null && this.isServiceOwnPlaylist()) {
      if (this.audioService.hasTrack()) {
        // The title is reloaded only after the view reference was dropped, as playAt and onStop
        // do.
        if (this.titleView == null) {
          showTrackTitle(audioService.getNowPlayingText());
        }

        final int pos = audioService.getPosition();
        // -1 means no known position, shown as 0:00.
        if (pos != -1) {
          showTime(TimeFormat.format(pos));
        } else {
          showTime("0:00");
        }

        if (audioService.isPlaying() && currentTimeView != null) {
          // Removing first keeps at most one pending updater on the view.
          currentTimeView.removeCallbacks(positionUpdater);
          currentTimeView.postDelayed(positionUpdater, 1000);
        }
      } else {
        showTime("0:00");
      }

      this.updatePlayPauseButtons(this.audioService.isPlaying());
    }
  }

  /**
   * The save intent carries only the file name; the playlist itself is published through the
   * manager's static setter first.
   */
  final void savePlaylist() {
    Intent intent = new Intent(
        "com.mivorio.dev260045.app472730.Radio103568.PlaylistManager.action.SAVE",
        null, this, Radio103568_PlaylistManager.class);
    intent.putExtra(
        "com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME",
        PLAYLIST_FILENAME);
    Radio103568_PlaylistManager.setCurrentPlaylist(playlist);
    this.startService(intent);
  }

  @Override
  protected void onActivityResult(int request, int result, Intent intent) {
    super.onActivityResult(request, result, intent);
  }

  @Override
  public void onBackPressed() {
    ActivityTracker.onBackPressed(this);
    super.onBackPressed();
  }

  @Override
  public void onClick(View view) {
    // Each transport button becomes an intent to the audio service; nothing is sent while the
    // service is not connected.
    if (view != null) {
      final int id = view.getId();
      if (id == R.id.play) {
        if (audioService != null) {
          audioService.setPlaylist(this.playlist);
          audioService.updatePlaylist();
          final Intent intent = new Intent(audioService.getPlayAction(),
              null, this, audioService.getClass());
          // With no playlist, index 0 is sent.
          final int index = (this.playlist != null) ? playlist
              .getCurrentIndex() : 0;
          intent.putExtra("com.mivorio.dev260045.app472730.extra.TRACK_INDEX", index);
          intent.putExtra("com.mivorio.dev260045.app472730.extra.PLAYER_TYPE", 3);
          this.startService(intent);
        }
      } else if (id == R.id.pause) {
        if (audioService != null) {
          final Intent intent = new Intent(audioService.getPauseAction(),
              null, this, audioService.getClass());
          this.startService(intent);
        }
      } else if (id == R.id.stop) {
        if (audioService != null) {
          final Intent intent = new Intent(audioService.getStopAction(),
              null, this, audioService.getClass());
          this.startService(intent);
        }
      } else if (id == R.id.prev) {
        // Previous and next go through the service when it plays this playlist; otherwise only the
        // local index moves and the list is redrawn.
        if (this.isServiceOwnPlaylist()) {
          Intent intent = new Intent(audioService.getRewindAction(), null,
              this, audioService.getClass());
          this.startService(intent);
        } else {
          if (this.playlist != null) {
            this.playlist.previous();
            final BaseAdapter adapter = (BaseAdapter) this
                .getListAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          } else {
            final String message = this
                .getString(R.string.error_no_playlist);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
          }
        }
      } else if (id == R.id.next) {
        if (this.isServiceOwnPlaylist()) {
          Intent intent = new Intent(audioService.getSkipAction(), null,
              this, audioService.getClass());
          this.startService(intent);
        } else {
          if (this.playlist != null) {
            this.playlist.advance(AdvanceReason.MANUAL);
            final BaseAdapter adapter = (BaseAdapter) this
                .getListAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          } else {
            final String message = this
                .getString(R.string.error_no_playlist);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
          }
        }
      } else if (id == R.id.indicator_shuffle_box) {
        // Toggles between the two modes using the mode getShuffleMode reports.
        final ShuffleMode shuffleMode = this.getShuffleMode();
        if (shuffleMode == ShuffleMode.SEQUENTIAL) {
          setShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
        } else {
          setShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        }
      } else if (id == R.id.indicator_repeat_box) {
        // Cycles OFF to ONE_TRACK to ALL_TRACKS to OFF from the stored mode, defaulting to OFF;
        // valueOf throws if the stored name is not a RepeatMode.
        final RepeatMode repeat = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev260045.app472730.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
        switch (repeat) {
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
   * Dispatches a context menu action on a playlist row. The menu item id is the list position, and
   * listOffset turns it into a playlist index; the group id picks the action. An item id of -1 or
   * an unknown group goes to the superclass.
   */
  @Override
  public boolean onContextItemSelected(android.view.MenuItem item) {
    boolean result = true;
    int itemId = item.getItemId();
    if (itemId != -1) {
      int index = listOffset + itemId;
      switch (item.getGroupId()) {
      case RINGTONE_CONTEXT_MENU_ID:
        if (this.ringtoneAllowed) {
          this.setAsSound(index, RingtoneManager.TYPE_RINGTONE);
        }
        break;
      case NOTIFICATION_CONTEXT_MENU_ID:
        if (this.notificationAllowed) {
          this.setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
        }
        break;
      case ALARM_CONTEXT_MENU_ID:
        if (this.alarmAllowed) {
          this.setAsSound(index, RingtoneManager.TYPE_ALARM);
        }
        break;
      case SHARE_CONTEXT_MENU_ID:
        if (this.shareAllowed) {
          Intent intent = null;
          if (playlist != null) {
            final AudioItem audioItem = playlist.getItem(index);
            if (audioItem != null) {
              String tmpBody = this.describe(audioItem);
              if (tmpBody.length() == 0) {
                tmpBody = getString(R.string.listening_to, ActivityUtils
                    .getThemeName(this, themeId));
              }

              intent = new Intent(Intent.ACTION_SEND);
              intent.setType("text/plain");
              intent.putExtra(Intent.EXTRA_TEXT, tmpBody);
            } else {
              final String message = this
                  .getString(R.string.error_could_not_get_selected_item);
              Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
          } else {
            final String message = this
                .getString(R.string.error_no_playlist);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
          }

          if (intent != null) {
            this.startActivity(intent);
          }
        }
        break;
      // Track info is not fetched here: the item is stored and the progress dialog is shown, and
      // onPrepareDialog starts the task.
      case TRACK_INFO_CONTEXT_MENU_ID:
        if (this.playlist != null) {
          final AudioItem audioItem = playlist.getItem(index);
          if (audioItem != null) {
            audioItem.getSource().isLive();
            pendingItem = audioItem;
            showDialog(PROGRESS_ID);
          }
        }
        break;
      // Only downloadable, non-live items are downloaded; a bound cache service is called
      // directly, otherwise a DOWNLOAD intent starts it. The last argument and the AUTOPLAY extra
      // are true here and false in the download-only case.
      case DOWNLOAD_AND_PLAY_CONTEXT_MENU_ID:
        if (this.playlist != null) {
          final AudioItem audioItem = playlist.getItem(index);
          if (audioItem != null
              && audioItem.isDownloadable()
              && !audioItem.getSource().isLive()) {
            if (cacheService != null) {
              cacheService.startDownload(audioItem.getUri(), false, true);
            } else {
              final Intent intent = new Intent(
                  "com.mivorio.dev260045.app472730.AudioCache.action.DOWNLOAD", null,
                  getApplicationContext(), AudioCacheService.class);
              intent.putExtra(
                  "com.mivorio.dev260045.app472730.extra.FROM_URI",
                  audioItem.getUri());
              intent.putExtra("com.mivorio.dev260045.app472730.extra.AUTOPLAY",
                  true);
              this.startService(intent);
            }
          }
        }
        break;
      case DOWNLOAD_CONTEXT_MENU_ID:
        if (this.playlist != null) {
          final AudioItem audioItem = playlist.getItem(index);
          if (audioItem != null
              && audioItem.isDownloadable()
              && !audioItem.getSource().isLive()) {
            if (cacheService != null) {
              cacheService.startDownload(audioItem.getUri(), false, false);
            } else {
              final Intent intent = new Intent(
                  "com.mivorio.dev260045.app472730.AudioCache.action.DOWNLOAD", null,
                  getApplicationContext(), AudioCacheService.class);
              intent.putExtra(
                  "com.mivorio.dev260045.app472730.extra.FROM_URI",
                  audioItem.getUri());
              intent.putExtra("com.mivorio.dev260045.app472730.extra.AUTOPLAY",
                  false);
              this.startService(intent);
            }
          }
        }
        break;
      case CANCEL_DOWNLOAD_CONTEXT_MENU_ID:
        if (this.playlist != null && cacheService != null) {
          final AudioItem audioItem = playlist.getItem(index);
          if (audioItem != null) {
            cacheService.cancelDownload(audioItem.getUri());
          }
        }
        break;
      case PLAY_NOW_CONTEXT_MENU_ID:
        playAt(index);
        break;
      case QUEUE_CONTEXT_MENU_ID:
        playAt(index);
        break;
      // Pause and stop act only when the row is the current track of the playlist the service is
      // playing.
      case PAUSE_CONTEXT_MENU_ID:
        if (this.audioService != null && this.playlist != null) {
          final boolean isServicePlaylist = playlist
              .isSamePlaylist(this.audioService.getPlaylist());
          final boolean isCurrent = isServicePlaylist
              && playlist.isCurrentIndex(index);
          if (isCurrent) {
            this.audioService.updatePlaylist();
            this.audioService.setAutoStart(false);
            final Intent intent = new Intent(audioService
                .getPauseAction(), null, this, audioService
                .getClass());
            this.startService(intent);
          }
        }
        break;
      case STOP_CONTEXT_MENU_ID:
        if (this.audioService != null && this.playlist != null) {
          final boolean isServicePlaylist = playlist
              .isSamePlaylist(this.audioService.getPlaylist());
          final boolean isCurrent = isServicePlaylist
              && playlist.isCurrentIndex(index);
          if (isCurrent) {
            this.audioService.updatePlaylist();
            this.audioService.setAutoStart(false);
            final Intent intent = new Intent(this.audioService
                .getStopAction(), null, this,
                this.audioService.getClass());
            this.startService(intent);
          }
        }
        break;
      // Resets the stored progress of the row to 0, and also clears the service's playback when
      // the row is the current track. When the row is not current and no cache service is bound,
      // nothing changes and the list is not redrawn.
      case CLEAR_PROGRESS_CONTEXT_MENU_ID:
        if (this.audioService != null && this.playlist != null) {
          boolean refresh = true;
          final boolean isServicePlaylist = playlist
              .isSamePlaylist(this.audioService.getPlaylist());
          final boolean isCurrent = isServicePlaylist
              && playlist.isCurrentIndex(index);
          if (isCurrent) {
            this.audioService.updatePlaylist();
            this.audioService.setAutoStart(false);
            this.audioService.clearPlayback();
            if (cacheService != null) {
              cacheService.setProgress(playlist.getItemUri(index), 0);
            }
          } else {
            if (cacheService != null) {
              cacheService.setProgress(playlist.getItemUri(index), 0);
            } else {
              refresh = false;
            }
          }

          if (refresh) {
            final BaseAdapter adapter = (BaseAdapter) this
                .getListAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          }
        }
        break;
      // Deletes the cached file through the bound cache service, or through a DELETE intent when
      // it is not bound.
      case DELETE_CONTEXT_MENU_ID:
        if (this.playlist != null) {
          final AudioItem audioItem = playlist.getItem(index);
          if (audioItem != null) {
            if (cacheService != null) {
              cacheService.deleteItem(audioItem.getUri());
            } else {
              final Intent intent = new Intent(
                  "com.mivorio.dev260045.app472730.AudioCache.action.DELETE", null,
                  getApplicationContext(), AudioCacheService.class);
              intent.putExtra(
                  "com.mivorio.dev260045.app472730.extra.FROM_URI",
                  audioItem.getUri());
              this.startService(intent);
            }
          }
        }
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

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Sets up the list screen, controls and theme, restores saved state, then gets the playlist
    // either from the manager or by building it directly.
    super.onCreate(savedInstanceState);

    this.setContentView(R.layout.audio_list);
    final ViewStub musicControls = (ViewStub) this
        .findViewById(R.id.music_controls);
    if (musicControls != null) {
      musicControls.setLayoutResource(R.layout.radio_controls);
      // -1 means the inflated controls keep their own layout id.
      musicControls.setInflatedId(-1);
      View inflated = musicControls.inflate();
      if (inflated != null) {
        TextView trackTitleView = (TextView) inflated
            .findViewById(R.id.track_title);
        if (trackTitleView != null) {
          try {
            // A parse failure leaves the default text color.
            int color = ColorParser.parse("#bebebe");
            trackTitleView.setTextColor(color);
          } catch (IllegalArgumentException ignored) {
          }
        }
      } else {
        musicControls.setVisibility(View.GONE);
      }
    }

    if (playButton == null) {
      this.playButton = (ImageButton) findViewById(R.id.play);
    }

    if (playButton != null) {
      this.playButton.setOnClickListener(this);
    }

    if (pauseButton == null) {
      this.pauseButton = (ImageButton) findViewById(R.id.pause);
    }

    if (pauseButton != null) {
      this.pauseButton.setOnClickListener(this);
    }

    if (stopButton == null) {
      this.stopButton = (ImageButton) findViewById(R.id.stop);
    }

    if (stopButton != null) {
      this.stopButton.setOnClickListener(this);
    }

    // Set when a track info fetch was pending at recreation; it forces a fresh playlist load
    // below.
    boolean needResume = false;
    if (themeId == -1)
      this.themeId = ActivityUtils.getThemeId(this);
    final ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      ActivityUtils.setupActionBar(actionBar, false,
          styleHelper.shouldUseHomeAsUp(this, THEME_STYLE_TYPE));
      ActivityUtils.applyTheme(this, actionBar, themeId);
    }

    final ListView listView = this.getListView();
    this.registerForContextMenu(listView);
    final View view = findViewById(R.id.background_frosting);
    if (view != null) {
      view.setBackgroundColor(0x7f333333);
    }

    if (savedInstanceState != null) {
      this.showingTrackInfo = savedInstanceState
          .getBoolean(SHOWING_TRACK_INFO_KEY);
      this.lastBadHtml = savedInstanceState.getString(LAST_BAD_HTML_KEY);

      this.pendingItem = (AudioItem) savedInstanceState
          .getParcelable(GETTING_TRACK_INFO_KEY);
      if (this.pendingItem != null) {
        needResume = true;
      }

      this.trackTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
      this.trackAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
      this.trackArtist = savedInstanceState
          .getString(TRACK_INFO_ARTIST);
      this.trackYear = savedInstanceState.getString(TRACK_INFO_YEAR);
      this.trackShoutcast = savedInstanceState
          .getString(TRACK_INFO_SHOUTCAST);
      this.trackDescription = savedInstanceState
          .getString(TRACK_INFO_DESCRIPTION);
      this.trackInfoScrollY = savedInstanceState.getInt(
          TRACK_INFO_SCROLL_Y, 0);
      this.statusText = savedInstanceState.getString(STATUS_TEXT);
      if (this.statusText != null) {
        showTrackTitle(statusText);
      }

      this.showProgressWhenReady = savedInstanceState
          .getBoolean(START_PROGRESS_WHEN_ACTION_READY);
      this.needRefreshAction = savedInstanceState
          .getBoolean(NEED_REFRESH_ACTION);
      this.playlistExpandable = savedInstanceState
          .getBoolean(PLAYLIST_IS_EXPANDABLE);
    }

    this.pendingSelection = false;
    // When the manager is idle, an expandable playlist is requested from it and arrives later by
    // broadcast; otherwise the playlist is built in place from the resource arrays and shown at
    // once.
    if (!Radio103568_PlaylistManager.isLoadingOrExpanding(this)) {
      playlistExpandable = Playlist.isExpandable(this,
          R.array.Radio103568_track_types,
          R.array.Radio103568_track_files);
      if (playlistExpandable) {
        this.needRefreshAction = true;
        // reload immediately while track info is pending, else allow a day-old copy
        long expiryMillis = (showingTrackInfo || needResume) ? 0L : 86400000L;
        requestPlaylistLoad(expiryMillis);
      } else {
        playlist = new PlaylistExpander(this).setFolder(
            "Radio103568/radio_playlist_472730_260045_103568").setResources(
            this, R.array.Radio103568_track_files,
            R.array.Radio103568_track_titles,
            R.array.Radio103568_track_descriptions,
            R.array.Radio103568_track_types).setLoadMode(
            ExpandMode.AUTOMATIC).setShuffleMode(
            this.getShuffleMode()).setRepeatMode(RepeatMode.OFF)
            .setOwner(this.getClass().getName()).build();
        refreshList(listView);
      }
    } else {
      // A load or expansion is already running, and its result will reach the receiver registered
      // in onStart. The expandable flag is recomputed only on a fresh start, since a restart
      // already restored it.
      if (savedInstanceState == null) {
        playlistExpandable = Playlist.isExpandable(this,
            R.array.Radio103568_track_types,
            R.array.Radio103568_track_files);
        this.needRefreshAction = playlistExpandable;
      }

      if (Radio103568_PlaylistManager.isExpanding(this)) {
        showRefreshing();
      }
    }

    this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    LinearLayout mainView = (LinearLayout) findViewById(R.id.contentLayout);
    ActivityTracker.attach(this, mainView);
    ThemeHelper.apply(this);
    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    Display disp = wm.getDefaultDisplay();
    if (disp != null) {
      lastRotation = disp.getRotation();
    }
  }

  /**
   * Adds row options only for a valid playlist index; track info needs a non-null item, and a
   * ringtone also needs a phone radio. Items use the list position as id, which
   * onContextItemSelected turns back into an index.
   */
  @Override
  public void onCreateContextMenu(ContextMenu menu, View view,
      ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, view, menuInfo);
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
    int index = info.position + this.listOffset;
    if (this.playlist != null && this.playlist.isValidIndex(index)) {
      final AudioItem audioItem = playlist.getItem(index);
      if (audioItem != null) {
        menu.setHeaderTitle(audioItem.getTitle());
        menu.add(TRACK_INFO_CONTEXT_MENU_ID, info.position, 0,
            R.string.audio_context_menu_track_info);
      } else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }

      if (this.ringtoneAllowed && this.canSetRingtone()) {
        menu.add(RINGTONE_CONTEXT_MENU_ID, info.position, 0,
            R.string.audio_context_menu_ringtone);
      }

      if (this.notificationAllowed) {
        menu.add(NOTIFICATION_CONTEXT_MENU_ID, info.position, 0,
            R.string.audio_context_menu_notification_sound);
      }

      if (this.alarmAllowed) {
        menu.add(ALARM_CONTEXT_MENU_ID, info.position, 0,
            R.string.audio_context_menu_alarm_sound);
      }

      if (this.shareAllowed) {
        menu.add(SHARE_CONTEXT_MENU_ID, info.position, 0,
            R.string.audio_context_menu_share);
      }
    }
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog;
    switch (id) {
    case ABOUT_DIALOG_ID:
      dialog = DialogFactory.create(this);
      break;
    case TRACK_INFO_DIALOG_ID:
      LayoutInflater inflater = LayoutInflater.from(this);
      trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      dialog = builder.setTitle(R.string.track_info_dialog_title)
          .setView(trackInfoView).setPositiveButton(android.R.string.ok,
              new DialogOkListener(this)).setOnCancelListener(
              new DialogCancelListener103568(this)).create();
      break;
    // The cancel listener handles a user abandoning the fetch started in onPrepareDialog.
    case PROGRESS_ID:
      ProgressDialog progressDialog = new ProgressDialog(this);
      dialog = progressDialog;
      final String message = this.getString(R.string.getting_track_info);
      progressDialog.setMessage(message);
      progressDialog.setIndeterminate(true);
      progressDialog.setOnCancelListener(new ProgressCancelListener(this));
      break;
    default:
      dialog = super.onCreateDialog(id);
      break;
    }

    return dialog;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = this.getSupportMenuInflater();
    inflater.inflate(R.menu.radio_list_options_menu, menu);
    // The share intent is built when the menu is created, so it reflects playback at that moment.
    if (this.shareEnabled) {
      final MenuItem shareItem = menu.findItem(R.id.share);
      if (shareItem != null) {
        ShareActionProvider provider = (ShareActionProvider) shareItem
            .getActionProvider();
        if (provider != null) {
          provider.setShareHistoryFileName("share_history.xml");
          final Intent intent = buildShareIntent();
          provider.setShareIntent(intent);
        }
      }
    } else {
      menu.removeItem(R.id.share);
    }

    inflater.inflate(R.menu.default_options_menu, menu);
    // The refresh item is captured so a deferred spinner request can be shown now.
    if (needRefreshAction) {
      this.refreshItem = menu.findItem(R.id.refresh);
      if (showProgressWhenReady) {
        this.showRefreshing();
      }
    } else {
      this.refreshItem = null;
      menu.removeItem(R.id.refresh);
    }

    return super.onCreateOptionsMenu(menu);
  }

  @Override
  protected void onDestroy() {
    // Cancels a running track info task and drops references to the service and background image.
    ActivityTracker.onDestroy(this);
    super.onDestroy();
    if (infoTask != null) {
      infoTask.cancel(true);
      infoTask = null;
    }

    pendingItem = null;
    audioService = null;
    if (backgroundView != null) {
      backgroundView.setImageDrawable(null);
      backgroundView.setBackgroundDrawable(null);
      backgroundView = null;
    }
  }

  @Override
  protected void onListItemClick(ListView list, View view, int position,
      long id) {
    // Negative indexes are ignored; the superclass still gets the click.
    final int index = position + listOffset;
    if (index >= 0) {
      playAt(index);
    }

    super.onListItemClick(list, view, position, id);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = false;
    switch (item.getItemId()) {
    case R.id.stop:
      if (this.audioService != null) {
        final Intent intent = new Intent(this.audioService.getStopAction(),
            null, this, audioService.getClass());
        this.startService(intent);
      }

      handled = true;
      break;
    case R.id.refresh:
      this.saveState();
      this.expandPlaylist();
      handled = true;
      break;
    case R.id.share:
      final Intent intent = buildShareIntent();
      this.startActivity(intent);
      handled = true;
      break;
    // Shuffle choices leave handled false, so they also reach ActivityUtils.handleOptionsItem and
    // the superclass.
    case R.id.shuffle_mode_on:
      setShuffleMode(ShuffleMode.SHUFFLE, null);
      break;
    case R.id.shuffle_mode_off:
      setShuffleMode(ShuffleMode.SEQUENTIAL, null);
      break;
    case R.id.repeat_mode_off:
      // Repeat choices are handled only with a playlist loaded; without one they fall through too.
      if (this.playlist != null) {
        setRepeatMode(RepeatMode.OFF, null);
        handled = true;
      }
      break;
    case R.id.repeat_mode_single:
      if (this.playlist != null) {
        setRepeatMode(RepeatMode.ONE_TRACK, null);
        handled = true;
      }

      break;
    case R.id.repeat_mode_all:
      if (this.playlist != null) {
        setRepeatMode(RepeatMode.ALL_TRACKS, null);
        handled = true;
      }

      break;
    case R.id.goto_current_track:
      final String message = this.getString(R.string.no_current_track);
      Toast.makeText(this, message, Toast.LENGTH_LONG).show();
      handled = true;
      break;
    default:
      break;
    }

    if (!handled) {
      if (!ActivityUtils.handleOptionsItem(this, item)) {
        handled = super.onOptionsItemSelected(item);
      } else {
        handled = true;
      }
    }

    return handled;
  }

  @Override
  protected void onPause() {
    ActivityTracker.onPause(this);
    super.onPause();
    // Saving on every pause keeps the scroll position ready for refreshList.
    this.saveState();
    retainingInstance = false;
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    if (id == TRACK_INFO_DIALOG_ID) {
      // Each row is shown with its text or hidden, together with its heading and divider, when the
      // text is empty; applyTrackMetadata leaves artist, album and year empty.
      if (this.showingTrackInfo && trackInfoView != null) {
        TextView textView = (TextView) trackInfoView
            .findViewById(R.id.title_text);
        if (textView != null) {
          String title = this.trackTitle;
          // An empty title falls back to the no-title string.
          if (title == null || title.length() <= 0) {
            title = this.getString(R.string.track_has_no_title);
          }

          textView.setText(title);
        }

        View heading = trackInfoView.findViewById(R.id.artist_heading);
        View lineView = trackInfoView.findViewById(R.id.artist_line);
        textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
        if (this.trackArtist != null && this.trackArtist.length() > 0) {
          if (heading != null) {
            heading.setVisibility(View.VISIBLE);
          }

          if (lineView != null) {
            lineView.setVisibility(View.VISIBLE);
          }

          if (textView != null) {
            textView.setText(this.trackArtist);
            textView.setVisibility(View.VISIBLE);
          }
        } else {
          if (heading != null) {
            heading.setVisibility(View.GONE);
          }

          if (lineView != null) {
            lineView.setVisibility(View.GONE);
          }

          if (textView != null) {
            textView.setVisibility(View.GONE);
          }
        }

        heading = trackInfoView.findViewById(R.id.album_heading);
        lineView = trackInfoView.findViewById(R.id.album_line);
        textView = (TextView) trackInfoView.findViewById(R.id.album_text);
        if (this.trackAlbum != null && this.trackAlbum.length() > 0) {
          if (heading != null) {
            heading.setVisibility(View.VISIBLE);
          }

          if (lineView != null) {
            lineView.setVisibility(View.VISIBLE);
          }

          if (textView != null) {
            textView.setText(this.trackAlbum);
            textView.setVisibility(View.VISIBLE);
          }
        } else {
          if (heading != null) {
            heading.setVisibility(View.GONE);
          }

          if (lineView != null) {
            lineView.setVisibility(View.GONE);
          }

          if (textView != null) {
            textView.setVisibility(View.GONE);
          }
        }

        heading = trackInfoView.findViewById(R.id.year_heading);
        lineView = trackInfoView.findViewById(R.id.year_line);
        textView = (TextView) trackInfoView.findViewById(R.id.year_text);
        if (this.trackYear != null && this.trackYear.length() > 0) {
          if (heading != null) {
            heading.setVisibility(View.VISIBLE);
          }

          if (lineView != null) {
            lineView.setVisibility(View.VISIBLE);
          }

          if (textView != null) {
            textView.setText(this.trackYear);
            textView.setVisibility(View.VISIBLE);
          }
        } else {
          if (heading != null) {
            heading.setVisibility(View.GONE);
          }

          if (lineView != null) {
            lineView.setVisibility(View.GONE);
          }

          if (textView != null) {
            textView.setVisibility(View.GONE);
          }
        }

        heading = trackInfoView.findViewById(R.id.shoutcast_heading);
        lineView = trackInfoView.findViewById(R.id.shoutcast_line);
        textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
        if (this.trackShoutcast != null && this.trackShoutcast.length() > 0) {
          if (heading != null) {
            heading.setVisibility(View.VISIBLE);
          }

          if (lineView != null) {
            lineView.setVisibility(View.VISIBLE);
          }

          if (textView != null) {
            textView.setText(this.trackShoutcast);
            textView.setVisibility(View.VISIBLE);
          }
        } else {
          if (heading != null) {
            heading.setVisibility(View.GONE);
          }

          if (lineView != null) {
            lineView.setVisibility(View.GONE);
          }

          if (textView != null) {
            textView.setVisibility(View.GONE);
          }
        }

        heading = trackInfoView.findViewById(R.id.description_heading);
        lineView = trackInfoView.findViewById(R.id.description_line);
        textView = (TextView) trackInfoView
            .findViewById(R.id.description_text);
        if (this.trackDescription != null
            && this.trackDescription.length() > 0) {
          if (heading != null) {
            heading.setVisibility(View.VISIBLE);
          }

          if (lineView != null) {
            lineView.setVisibility(View.VISIBLE);
          }

          if (textView != null) {
            textView.setText(this.trackDescription);
            textView.setVisibility(View.VISIBLE);
            ScrollView scroll = (ScrollView) trackInfoView
                .findViewById(R.id.scrollview);
            if (scroll != null) {
              // Posted so the scroll is restored after the dialog has laid out its text.
              scroll.post(new ScrollRunnable103568(this, scroll));
            }
          }
        } else {
          if (heading != null) {
            heading.setVisibility(View.GONE);
          }

          if (lineView != null) {
            lineView.setVisibility(View.GONE);
          }

          if (textView != null) {
            textView.setVisibility(View.GONE);
          }
        }
      }
    } else if (id == PROGRESS_ID) {
      final AudioItem item = this.pendingItem;
      if (item != null) {
        // Live streams use a stream info task unless the URI matches lastBadHtml, in which case
        // empty info is posted without a request.
        if (item.getSource().isLive()) {
          if (this.differsFromLast(item.getUri())) {
            this.pendingItem = item;
            final LoadCallback tmpCallback = new LoadCallback(this, item);
            StreamInfoTask loadTask = new StreamInfoTask(tmpCallback);
            this.infoTask = loadTask;
            loadTask.execute(new String[] {item.getUri()});
          } else {
            this.postTrackInfo(item, StreamInfo.empty());
          }
        } else {
          this.pendingItem = item;
          final ItemCallback tmpCallback = new ItemCallback(this, item);
          // Asset items are opened from the playlist folder, prefixed when the folder is
          // non-empty; files elsewhere are read by URI.
          if (item.isAsset()) {
            MetadataLoadTask loadTask = new MetadataLoadTask(tmpCallback);
            this.infoTask = loadTask;
            try {
              String assetName = item.getUri();
              String assetFolder = (this.playlist != null) ? this.playlist.getFolder() : null;
              if ((assetFolder != null) && (assetFolder.equals("") == false)) {
                assetName = assetFolder + "/" + assetName;
              }

              AssetFileDescriptor fd = this.getAssets().openFd(assetName);
              loadTask.execute(new AssetFileDescriptor[] {fd});
            } catch (IOException exception) {
              exception.printStackTrace();
              this.infoTask = null;
              this.pendingItem = null;
              if (this.handler != null) {
                handler.post(new ErrorPoster(this, item));
              }
            }
          } else {
            TrackMetadataTask loadTask = new TrackMetadataTask(tmpCallback);
            this.infoTask = loadTask;
            loadTask.execute(new String[] {item.getUri()});
          }
        }
      } else if (this.handler != null) {
        handler.post(new NoItemPoster(this));
      }
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    return super.onPrepareOptionsMenu(menu);
  }

  /**
   * For a manager-fed playlist, re-reads the manager's stored status: EXPANDED starts a new
   * expansion, SAVED loads the saved copy if at most one day old, and other statuses do nothing.
   */
  @Override
  protected void onRestart() {
    super.onRestart();
    if (this.playlistExpandable) {
      ActivityTracker.onRestart();
      PlaylistStatus status = Radio103568_PlaylistManager.readStatus(this);
      if (status == PlaylistStatus.EXPANDED) {
        this.expandPlaylist();
      } else if (status == PlaylistStatus.SAVED) {
        this.requestPlaylistLoad(86400000L);
      }
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // Kept until onResume applies it to the list view once.
    listState = savedInstanceState.getParcelable(LIST_STATE_KEY);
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
    // onPause resets this flag.
    retainingInstance = true;
    return super.onRetainNonConfigurationInstance();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    listState = getListView().onSaveInstanceState();
    outState.putParcelable(LIST_STATE_KEY, listState);
    // Stored only while a fetch is pending; its presence makes onCreate resume the fetch.
    if (this.pendingItem != null) {
      outState.putParcelable(GETTING_TRACK_INFO_KEY, this.pendingItem);
    }

    outState.putString(LAST_BAD_HTML_KEY, lastBadHtml);
    outState.putBoolean(SHOWING_TRACK_INFO_KEY, showingTrackInfo);
    // The scroll is read from the live dialog, since the field is only updated here.
    if (showingTrackInfo && trackInfoView != null) {
      View scroll = trackInfoView.findViewById(R.id.scrollview);
      if (scroll != null) {
        trackInfoScrollY = scroll.getScrollY();
        outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
      }
    }

    outState.putString(TRACK_INFO_TITLE, trackTitle);
    outState.putString(TRACK_INFO_ALBUM, trackAlbum);
    outState.putString(TRACK_INFO_ARTIST, trackArtist);
    outState.putString(TRACK_INFO_YEAR, trackYear);
    outState.putString(TRACK_INFO_SHOUTCAST, trackShoutcast);
    outState.putString(TRACK_INFO_DESCRIPTION, trackDescription);
    outState.putBoolean(START_PROGRESS_WHEN_ACTION_READY,
        showProgressWhenReady);
    outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
    outState.putBoolean(PLAYLIST_IS_EXPANDABLE, this.playlistExpandable);
    outState.putString(STATUS_TEXT, statusText);
  }

  /**
   * Binds the audio service unless already bound or requested, registers the three receivers if
   * missing, and refreshes the playback views.
   */
  @Override
  protected void onStart() {
    super.onStart();
    ActivityTracker.onStart(this);
    final ActionBar actionBar = getSupportActionBar();
    ActivityUtils.updateActionBar(actionBar, themeId);
    playerMode = PodcastPreferences.getDefaultPlayMode(this);
    if (!this.serviceConnected && !this.bindRequested) {
      this.bindRequested = true;
      Intent intent = new Intent(
          "com.mivorio.dev260045.app472730.audio.action.START", null, this,
          AudioService.class);
      // Same PLAYER_TYPE value the play button sends.
      intent.putExtra("com.mivorio.dev260045.app472730.extra.PLAYER_TYPE", 3);
      this.bindService(intent, playerConnection, BIND_AUTO_CREATE);
    }

    if (audioServiceReceiver == null) {
      IntentFilter intentFilter = new IntentFilter(
          "com.mivorio.dev260045.app472730.broadcast.STATE_CHANGED");
      intentFilter
          .addAction("com.mivorio.dev260045.app472730.broadcast.NOW_PLAYING_TEXT_CHANGED");
      intentFilter
          .addAction("com.mivorio.dev260045.app472730.broadcast.POSITION_CHANGED");
      intentFilter.addAction("com.mivorio.dev260045.app472730.broadcast.TRACK_CHANGED");
      intentFilter.addAction("com.mivorio.dev260045.app472730.broadcast.ERROR");
      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      audioServiceReceiver = new AudioServiceReceiver(this);
      if (audioServiceReceiver != null) {
        this.registerReceiver(audioServiceReceiver, intentFilter);
      }
    }

    if (ringtoneReceiver == null) {
      IntentFilter intentFilter = new IntentFilter(
          "com.mivorio.dev260045.app472730.SetRingtoneService.RINGTONE_SET");
      intentFilter.addAction("com.mivorio.dev260045.app472730.SetRingtoneService.ERROR");
      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      ringtoneReceiver = new SetRingtoneReceiver(this);
      if (ringtoneReceiver != null) {
        this.registerReceiver(ringtoneReceiver, intentFilter);
      }
    }

    if (playlistManagerReceiver == null) {
      IntentFilter intentFilter = new IntentFilter(
          "com.mivorio.dev260045.app472730.Radio103568.PlaylistManager.broadcast.PLAYLIST_LOADED");
      intentFilter
          .addAction("com.mivorio.dev260045.app472730.Radio103568.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      intentFilter
          .addAction("com.mivorio.dev260045.app472730.Radio103568.PlaylistManager.broadcast.PLAYLIST_SAVED");
      intentFilter
          .addAction("com.mivorio.dev260045.app472730.Radio103568.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      intentFilter
          .addAction("com.mivorio.dev260045.app472730.Radio103568.PlaylistManager.broadcast.ERROR");
      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistManagerReceiver = new PlaylistManagerReceiver(this);
      if (playlistManagerReceiver != null) {
        this.registerReceiver(playlistManagerReceiver, intentFilter);
      }
    }

    this.refreshPlaybackUi();
  }

  @Override
  protected void onStop() {
    // Undoes onStart and saves a manager-fed playlist unless the manager is already saving or
    // expanding.
    super.onStop();
    if (this.playlistExpandable) {
      if (!Radio103568_PlaylistManager.isSavingOrExpanding(this)) {
        this.savePlaylist();
      }
    }

    if (cacheSyncTask != null) {
      cacheSyncTask.cancel(true);
      cacheSyncTask = null;
    }

    // Unbinds if a bind was only requested, and clears both flags so the next onStart binds again.
    if (this.serviceConnected || this.bindRequested) {
      this.unbindService(playerConnection);
      this.serviceConnected = false;
      this.bindRequested = false;
    }

    if (audioServiceReceiver != null) {
      this.unregisterReceiver(audioServiceReceiver);
      audioServiceReceiver = null;
    }

    if (ringtoneReceiver != null) {
      this.unregisterReceiver(ringtoneReceiver);
      ringtoneReceiver = null;
    }

    if (playlistManagerReceiver != null) {
      this.unregisterReceiver(playlistManagerReceiver);
      playlistManagerReceiver = null;
    }

    if (currentTimeView != null) {
      currentTimeView.removeCallbacks(positionUpdater);
    }

    // View references are dropped so lookups and titles are refreshed on the next start.
    titleView = null;
    seekBar = null;
    this.hideRefreshing();
    ActivityTracker.onStop(this);
  }

  @Override
  protected void onUserLeaveHint() {
  }
}
