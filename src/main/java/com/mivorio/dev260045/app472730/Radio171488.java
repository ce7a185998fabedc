/*
 * Drives the list screen for one radio playlist: it builds or requests the playlist, binds to
 * AudioService while started, and keeps the list, title, time and play/pause controls in step with
 * the service's broadcasts. The playlist moves to and from Radio171488_PlaylistManager in two
 * parts. An intent starts a LOAD, EXPAND or SAVE, the Playlist object itself passes through the
 * manager's static setCurrentPlaylist and getCurrentPlaylist, and PlaylistManagerReceiver handles
 * the result broadcast. Track info is fetched by an AsyncTask started from onPrepareDialog,
 * tracked in pendingItem and pendingTask, and handed back to the UI thread through handler. The
 * activity, its two receivers and the helper classes reached through the static bridge methods
 * share playlist, audioService and the track info fields; onStart registers receivers and binds,
 * and onStop undoes both.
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
 * List screen for one radio playlist. It binds to AudioService, mirrors playback in the list and
 * controls, and loads, expands and saves the playlist through Radio171488_PlaylistManager.
 */
public class Radio171488 extends SherlockListActivity implements View.OnClickListener
{
	static boolean enabled=true;
	/**
	 * Shared by every instance; onCreate asks it, with the key "list", whether the action bar home
	 * button should act as up.
	 */
	private static HomeAsUpResolver homeAsUpResolver = new HomeAsUpResolver();

	// Theme applied to the action bar
	int themeId = -1;
	
	// Handle to the bound AudioService
	AudioService audioService;
	/**
	 * Null while no cache service is available. The download and delete context actions then start
	 * AudioCacheService with an intent instead, but cancel-download does nothing. clearCacheState
	 * sets it back to null.
	 */
	AudioCacheService audioCacheService;
	/**
	 * Inflated once in onCreateDialog for DIALOG_TRACK_INFO, filled in onPrepareDialog, and read
	 * by onSaveInstanceState to capture the dialog's scroll offset.
	 */
	private View trackInfoView;
	
	/**
	 * Looked up lazily by resetProgress and dropped in onStop so the next lookup finds the current
	 * view; POSITION_CHANGED moves it only while it is non-null.
	 */
	SeekBar seekBar;
	/**
	 * Cached by setTrackTitle. playTrack and onStop set it to null, and refreshPlaybackUi only
	 * rewrites the title while it is null.
	 */
	private TextView trackTitleView;
	/**
	 * Looked up lazily by setTimeText; progressUpdater is posted on this view, so the
	 * once-per-second updates start only after the first time text has been set.
	 */
	TextView timeCurrentView;
	/**
	 * Only released in onDestroy, where its drawables are cleared as well.
	 */
	private ImageView artView;
	/**
	 * Reloaded from PodcastPreferences on every onStart.
	 */
	private PlaybackMode playbackMode = PlaybackMode.STREAM;
	/**
	 * A single Toast reused by showToast, so a new shuffle or repeat message replaces the text of
	 * the one on screen instead of queueing another toast.
	 */
	private Toast toast = null;

	/**
	 * Cleared in onStop. Together with bindRequested it decides whether onStart or playTrack
	 * issues a new bindService call.
	 */
	boolean serviceBound = false;
	/**
	 * Set just before bindService so a second bind is not issued while the first is pending;
	 * onStop unbinds when either this or serviceBound is true.
	 */
	private boolean bindRequested = false;
	boolean serviceBusy;
	CacheStore cacheStore;

	/**
	 * Each of these four flags gates both the context menu entry added in onCreateContextMenu and
	 * the matching branch of onContextItemSelected; of the four, only shareAllowed starts true.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	/**
	 * When false, onCreateOptionsMenu removes the share item; when true, the item's
	 * ShareActionProvider gets the intent from createShareIntent.
	 */
	private boolean shareEnabled = false;
	
	// Task currently retrieving track info
	AsyncTask pendingTask;

	/**
	 * Created while the activity is constructed, so it posts to the UI thread; background track
	 * info results come back through it.
	 */
	private final Handler handler = new Handler();

	/**
	 * Built directly in onCreate when the playlist is not expandable; otherwise
	 * PlaylistManagerReceiver replaces it with the manager's loaded or expanded playlist.
	 */
	Playlist playlist;
	/**
	 * Holds the refresh item so showProgress and hideProgress can swap its action view; it is null
	 * before the menu exists or when refresh was removed.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Added to adapter positions to get playlist indexes; this class never assigns it, so the two
	 * stay equal.
	 */
	private int playlistOffset;

	// Used to store the last rotation of the display
	private int rotation = -1;

	/**
	 * Remembers a showProgress request made before refreshMenuItem existed. onCreateOptionsMenu
	 * replays it, and it is saved across recreation.
	 */
	private boolean startProgressWhenReady;

	boolean trackInfoLoading = false;
	/**
	 * Saved under the key "LastBad7Html". isDifferentFromLast compares a live item's URI with it
	 * to skip fetching stream info again; volatile makes writes visible across threads.
	 */
	volatile String lastStatusHtml;
	/**
	 * The track whose info dialog is being prepared; saved as "GettingTrackInfo", and cleared by
	 * showTrackInfo, resetTrackInfo, the asset-open failure path and onDestroy.
	 */
	AudioItem pendingItem;
	/**
	 * The last text given to setTrackTitle. It is stored even when no title view exists, so
	 * onSaveInstanceState and the no_track comparisons in the receiver see it.
	 */
	String statusText;

	/**
	 * Saved and restored; onPrepareDialog fills the track info dialog only while this is true, and
	 * onCreate uses it to force a max playlist age of 0.
	 */
	boolean showingTrackInfo;
	/**
	 * Captured from the dialog's scroll view on save and reapplied through ScrollToRunnable171488
	 * when the description row is shown.
	 */
	int trackInfoScrollY;
	/**
	 * These five strings and trackInfoDescription are written together by setTrackInfo and
	 * round-trip through the saved instance state.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	
	// Used to identify whether a playlist can be refreshed at runtime
	private boolean needRefreshAction;
	
	// Used to identify whether the playlist can be expanded at runtime
	private boolean playlistExpandable;

	// True while a config change is in progress
	private boolean retainingInstance;

	// Used to restore list position after rotation
	private Parcelable listState;

	// Used to receive broadcasts from the AudioService
	private AudioServiceReceiver audioServiceReceiver;

	// Used to receive broadcasts from PlaylistManager service
	private PlaylistManagerReceiver playlistManagerReceiver;

	// True if the first track should be played once the playlist is ready
	boolean needsServiceSync;

	/**
	 * Used for bindService in onStart and playTrack and for unbindService in onStop; it is
	 * constructed with this activity.
	 */
	private ServiceConnection audioConnection = new AudioServiceAltConnection(this);
	private ServiceConnection cacheConnection = new CacheServiceAltConnection(this);

	/**
	 * showProgressIndicator stops its blinking and hideProgressIndicator starts it; the Paused
	 * state and a paused service after a load use blinking.
	 */
	ProgressIndicator progressIndicator =
			new ProgressIndicator(new ToggleVisibilityAltRunnable(this));

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// Inflate custom playback controls
		ViewStub cstub = (ViewStub) findViewById(
		    R.id.music_controls);
		// The stub is swapped to radio_controls before inflating; setInflatedId(-1), which is
		// View.NO_ID, lets the inflated root keep the id from its own layout.
		if (cstub != null) {
		    cstub.setLayoutResource(R.layout.radio_controls);
		    cstub.setInflatedId(-1);
		    View cview = cstub.inflate();
		    // If inflation yields no view, the stub is hidden so no empty control area is left.
		    if (cview == null) {
		        cstub.setVisibility(View.GONE);
		    }
		    else {
		        TextView title = (TextView) cview.findViewById(R.id.track_title);
		        // An IllegalArgumentException from ColorParser leaves the title in its layout
		        // color.
		        try {
		            if (title != null) {
		                title.setTextColor(
		                    ColorParser.parse("#bebebe"));
		            }
		            
		        }
		        catch (IllegalArgumentException e) {
		            // just fall back to default text color
		        }
		    }
		}

		// Each button is looked up only if not already set and is wired to onClick only when the
		// layout contains it.
		if (this.playButton == null) {
			this.playButton = (ImageButton) findViewById(R.id.play);	
		}
		if (this.playButton != null) {
			this.playButton.setOnClickListener(this);
		}
		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (this.pauseButton != null) {
			this.pauseButton.setOnClickListener(this);
		}
		if (this.stopButton == null) {
			this.stopButton = (ImageButton) findViewById(R.id.stop);
		}
		if (this.stopButton != null) {
			this.stopButton.setOnClickListener(this);
		}
		
		// -1 marks the theme as not yet resolved; once set it is also used by createShareIntent
		// for the fallback channel name.
		if (themeId == -1) {
			themeId = ActivityUtils.getThemeId(this);
		}
		final ActionBar bar = getSupportActionBar();
		if (bar != null) {
			ActivityUtils.setupActionBar(bar, false, homeAsUpResolver.shouldUseHomeAsUp(this, "list"));
			ActivityUtils.applyTheme(this, bar, themeId);
		}

		final ListView lv = getListView();
		
		// A long press on a row then goes through onCreateContextMenu and onContextItemSelected.
		registerForContextMenu(lv);
		
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			// ARGB color with alpha 0x7f, so the frosting view is about half transparent.
			frosting.setBackgroundColor(0x7f333333);
		}

		// True if track info is shown or being retrieved
		boolean trackInfoPending;
		if (savedInstanceState != null) {
			boolean showing = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastStatusHtml = savedInstanceState.getString("LastBad7Html");
			String x = "got mLastBad7Html: " + lastStatusHtml;
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// Track info counts as pending when an item was being fetched or when the dialog was
			// open; either way the playlist below is loaded with max age 0.
			trackInfoPending = pendingItem != null ? true : showing;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			// The saved status text is pushed back into the title view straight away, which also
			// caches trackTitleView.
			this.statusText = savedInstanceState.getString("StatusText");
			if (this.statusText != null) {
				setTrackTitle(this.statusText);
			}
			
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			trackInfoPending = false;
		}

		this.needsServiceSync = false;
		// When the manager is idle, the expandable check decides between loading a saved playlist
		// and building one from resources here.
		if (!Radio171488_PlaylistManager.isLoading(this)) {
			
			// Not loading right now...see if playlist is expandable
			this.playlistExpandable = 
				Playlist.isExpandable(this,
						R.array.Radio171488_track_types,
						R.array.Radio171488_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				
				// Accept a saved playlist up to one day old unless track info is involved
				final long maxAge = !showingTrackInfo && !trackInfoPending ?
						86400000L : 0L;
				// The outcome arrives later as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast
				// to PlaylistManagerReceiver; the latter falls back to expandPlaylist.
				loadPlaylist(maxAge);
			} else {
				// Not expandable...just processes normally
				playlist =
				new PlaylistExpander(this)
					.setFolder("Radio171488/radio_playlist_472730_260045_171488")
					.setResources(
						this,
						R.array.Radio171488_track_files,
						R.array.Radio171488_track_titles,
						R.array.Radio171488_track_descriptions,
						R.array.Radio171488_track_types)
					.setLoadMode(ExpandMode.AUTOMATIC)
					.setShuffleMode(this.getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwner(this.getClass().getName())
					.build();

				// First call, so this creates the PlaylistAdapter and restores the saved scroll
				// position.
				refreshList(lv);
			}
		} else {
			// Playlist is loading/expanding right now
			if (savedInstanceState == null) {
				// After recreation the restored flags are kept; only a fresh start recomputes them
				// while the manager is busy.
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio171488_track_types,
                    R.array.Radio171488_track_files
                );
			}
			// Expansion in progress...
			if (Radio171488_PlaylistManager.isExpanding(this)) {
				// If the menu is not built yet, showProgress only records the request for
				// onCreateOptionsMenu.
				showProgress();
			}
		}
		
		// Let volume control buttons change stream volume directly
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.attach(this,(LinearLayout) findViewById(R.id.contentLayout));

		ThemeHelper.apply(this);
		// The display rotation at creation is kept in rotation.
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		if (d != null) {
			rotation = d.getRotation();
		}
	}

	/**
	 * Stores the track info to be shown for the given item.
	 * 
	 * @param item	Track whose info is shown
	 * @param streamInfo	Stream metadata, if any
	 */
	private void setTrackInfo(AudioItem item, StreamInfo streamInfo) {
		// The empty check is by reference, so only the object returned by StreamInfo.empty()
		// counts as no data.
		if (streamInfo != null && streamInfo != StreamInfo.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			// Example: item "Jazz FM" with song "Blue" gives "Jazz FM", two line separators, then
			// "Blue"; an empty song title leaves just "Jazz FM".
			if (streamInfo.getSongTitle().length() > 0) {
				this.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + streamInfo.getSongTitle();
			} else {
				this.trackInfoTitle = item.getTitle();
			}
			// Status 0 reads as offline and any other value as online; the listener counts and
			// bitrate follow on separate lines.
			this.trackInfoShoutcast = new StringBuilder()
					.append(streamInfo.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							streamInfo.getCurrentListeners(), streamInfo.getUniqueListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							streamInfo.getPeakListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							streamInfo.getMaxListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate,
							streamInfo.getBitrate()))
					.toString();
		} else {
			this.trackInfoTitle = item.getTitle();
			this.trackInfoShoutcast = "";
		}
		// Artist, album and year are cleared, so onPrepareDialog hides those rows; only title,
		// stream info and the item's description can show.
		this.trackInfoArtist = "";
		this.trackInfoAlbum = "";
		this.trackInfoYear = "";
		this.trackInfoDescription = item.getDescription();
	}
	
	/**
	 * Checks in order: external storage mounted, playlist present, index valid, item not live, and
	 * telephony for the ringtone type. Each failure shows its own long toast, and success hands
	 * the item to SetRingtoneService.
	 */
	private void setRingtone(final int position, final int ringtoneType) {
		
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			
			if (this.playlist != null) {
				// Get the selected track
				AudioItem item = null;
				// An invalid index leaves item null and leads to the could-not-get-item toast
				// rather than an exception.
				if (this.playlist.isValidIndex(position)) {
					item = this.playlist.getItem(position);
				}
				if (item != null) {
					
					// Checked before telephony, so a live item always gets the live-stream
					// message.
					if (item.getSource().isLive()) {
						// Can't set ringtone based on live stream URL
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream,
										getRingtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG
							).show();
					} else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						// Unable to set ringtone on devices without telephony
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG
							).show();
					} else {
						// The ringtone is set by a service
					    Intent intent = new Intent(this, SetRingtoneService.class);
					    // The service gets the item, the playlist folder and the ringtone type;
					    // the folder lets it locate the track's file.
					    intent.putExtra("com.mivorio.dev260045.app472730.SetRingtoneService.AUDIO_ITEM", item);
					    intent.putExtra("com.mivorio.dev260045.app472730.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
					    intent.putExtra("com.mivorio.dev260045.app472730.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
					    this.startService(intent);
					}
					
    			} else {
    				Toast.makeText(this,
    						R.string.error_could_not_get_selected_item,
    						Toast.LENGTH_LONG
    					).show();
    			}
			} else {
				Toast.makeText(this,
						R.string.error_no_playlist,
						Toast.LENGTH_LONG
					)
					.show();
			}
		} else {
			// If SD Card isn't available, warn user...
			Toast.makeText(this,
				getString(
						R.string.unable_to_set_no_external_storage,
						getRingtoneTypeName(ringtoneType)),
                Toast.LENGTH_LONG
			).show();
		}
    }

	/**
	 * Turns a RingtoneManager type into the user-facing name for error toasts; every caller in
	 * this class passes one of the three handled constants.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String name;
		switch (ringtoneType) {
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
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return name;
	}

	/**
	 * Asks the manager service to load Radio171488_playlist.json no older than maxAgeMillis; the
	 * result is delivered by broadcast, not returned here.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent i = new Intent(
				"com.mivorio.dev260045.app472730.Radio171488.PlaylistManager.action.LOAD",
				null,
				this,
				Radio171488_PlaylistManager.class);

		i.putExtra(
				"com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME",
				"Radio171488_playlist.json");
		
		i.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillis);
		
		this.startService(i);
	}
	
	private void refreshList(ListView lv) {
		// A null list view makes this a no-op, including the auto-play step.
		if (lv != null) {
			// The adapter is created once; later calls only swap in the current playlist so the
			// list keeps its adapter.
			if (this.getListAdapter() == null) {
				final PlaylistAdapter adapter =
						new PlaylistAdapter(
							this,
							playlist,
							R.layout.audio_list_row_radio171488);
				this.setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter =
						(PlaylistAdapter) this.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// Restores the row and pixel offset written by saveListPosition; with none stored,
			// both default to 0, the top of the list.
			SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int position = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				
				// Restore scroll position
				ListView view = this.getListView();
				view.setSelectionFromTop(position, top);
				
			}
			
			// Was auto-play requested?
			if (needsServiceSync &&
					playlist != null && audioService != null) {
	
				// isSamePlaylist decides whether a paused service is on this playlist or another
				// one.
				boolean sameSong = playlist.isSamePlaylist(
						audioService.getPlaylist());

				// Example: service idle, or paused on another playlist, starts track 0; paused on
				// this playlist or playing keeps the current playback.
				if (audioService.isIdle() || (audioService.isPaused() && !sameSong)) {
					this.playTrack(0);
				}

				// One-shot: cleared whether or not playback started, so a later refresh does not
				// restart the track.
				this.needsServiceSync = false;
			}
		}
	}

	/**
	 * Clears pendingTask and pendingItem before posting, so a cancel or save after this point does
	 * not see the finished fetch as still running.
	 */
	private void showTrackInfo(
			AudioItem item,
			StreamInfo streamInfo) {

		// Not processing jobs any more
		pendingTask = null;

		// Not processing this track any more
		pendingItem = null;

		// Run in UI thread
		if (handler != null) {
			// StartTrackAltRunnable carries the item and stream info to the UI thread.
			handler.post(new StartTrackAltRunnable(this,item,streamInfo));
		}
	}

	/**
	 * True only with a cache service and a non-empty URI whose cache path names an existing file.
	 */
	private boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}
	
	/**
	 * Applies the mode to this playlist and to the service's playlist. It stores the mode under
	 * PLAYLIST_MODE in the shared AudioActivity preferences and shows a toast only for a non-empty
	 * message.
	 */
	private void setPlaylistMode(ShuffleMode mode, String toastMessage) {
		if (playlist != null) {
			playlist.setShuffleMode(mode);
		}
		Playlist servicePlaylist =
				null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setShuffleMode(mode);
		}
		final SharedPreferences prefs =
				getSharedPreferences("com.mivorio.dev260045.app472730.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Same pattern as setPlaylistMode; the REPEAT_MODE value written here is what the repeat box
	 * click reads to pick the next mode.
	 */
	private void setRepeatMode(RepeatMode mode,
			String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		final SharedPreferences prefs =
				getSharedPreferences("com.mivorio.dev260045.app472730.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}
	
	/**
	 * Exactly one of play and pause is shown. Pause shows only when visible is true and the
	 * service plays from this playlist. Example: visible true while the service runs another
	 * playlist shows play.
	 */
	private void setPlayButtonsVisible(boolean visible) {
		int visibleService = View.GONE;
		int invisibleService = View.GONE;
		if (visible && this.isPlayingFromPlaylist()) {
			visibleService = View.VISIBLE;
		}
		if (visibleService != View.VISIBLE) {
			invisibleService = View.VISIBLE;
		}
			if (this.playButton == null) {
				this.playButton = (ImageButton) findViewById(R.id.play);
			}
	 		if (this.playButton != null) {
	 			this.playButton.setVisibility(invisibleService);
	 		}
			if (this.pauseButton == null) {
				this.pauseButton = (ImageButton) findViewById(R.id.pause);
			}
	 		if (this.pauseButton != null) {
				this.pauseButton.setVisibility(visibleService);
	 		}
	}

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	/**
	 * A null argument returns false, so a live item with a null URI goes straight to showTrackInfo
	 * with empty stream info.
	 */
	private boolean isDifferentFromLast(String trackInfo) {
		return trackInfo != null &&
				!trackInfo.equals(lastStatusHtml);
	}

	/**
	 * Hands the given playlist to the audio service, keeping the
	 * service's current track and state where possible.
	 */
	private void syncServicePlaylist(Playlist newPlaylist) {
		// Without a service or a new playlist nothing happens; a service with no playlist skips
		// the matching and just takes the new one.
		if (audioService != null && newPlaylist != null) {
			Playlist serviceList = audioService.getPlaylist();
			if (serviceList != null) {
				Playlist.reset();
				// When the service's list differs from this.playlist, the handover only proceeds
				// if the new playlist is the same playlist as the service's; otherwise the method
				// returns without touching the service.
				if (!serviceList.matches(this.playlist)) {
					if (!serviceList.isSamePlaylist(newPlaylist)) {
						return;
					}
					int index = serviceList.getCurrentIndex();
					// The service's index is trusted only when it points at the item the service
					// reports as current.
					if (index == -1 || !AudioItem.isSame(
							serviceList.getItem(index),
							audioService.getCurrentItem())) {
						// Find the service's current item in the new playlist
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							// Lookup by item first, then by URI. Example: current item at index 4
							// of the new list gives 4; no match gives -1, and the index stays
							// unset.
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOf(currentItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The new playlist takes over the service's playback state so the list shows the
				// same playing or paused marker.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.updatePlaylist();
		}
	}

	/**
	 * Used for the Preparing, Playing and Stopped broadcasts; Paused uses hideProgressIndicator
	 * instead.
	 */
	private void showProgressIndicator() {
		// Nothing is shown until timeCurrentView has been looked up, which setTimeText does lazily.
		if (progressIndicator != null && timeCurrentView != null) {
			progressIndicator.stopBlinking();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Called on Paused, after a load when the service is paused, and through resumePlayback.
	 */
	private void hideProgressIndicator() {
		if (progressIndicator != null) {
			progressIndicator.startBlinking();
		}
	}

	/**
	 * Zeroes the seek bar and the time text for a Stopped broadcast.
	 */
	private void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		// Is a share provider being used?
		if (shareEnabled) {
			final MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				final ShareActionProvider actionProvider =
						(ShareActionProvider) shareMenuItem.getActionProvider();
				if (actionProvider != null) {
					actionProvider.setShareHistoryFileName("share_history.xml");
					actionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);

		// Was playlist refresh requested?
		if (needRefreshAction) {
			// refreshMenuItem must be set before showProgress so the deferred request takes the
			// action-view path instead of being recorded again.
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * @return Intent sharing what is currently playing
	 */
	private Intent createShareIntent() {
		String trackInfoText = "";
		if (this.audioService != null && audioService.hasTrack()) {
			String title = this.audioService.getNowPlayingText();
			if (title != null && title.length() > 0 &&
					!title.equals(getString(R.string.no_track))) {
				trackInfoText =
						getString(R.string.listening_to, title);
			}
			AudioItem currentItem = audioService.getCurrentItem();
			if (currentItem != null && currentItem.isShowUri()) {
				trackInfoText += (trackInfoText.length() > 0 ? " " : "") +
						currentItem.getUri();
			}

		} else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
			trackInfoText = buildNowPlayingText(playlist.getCurrentItem());
		}
		
		String canonicalChannelName = "";
		if (trackInfoText.length() == 0) {
			canonicalChannelName = ActivityUtils.getThemeName(this,this.themeId);
		}

		final String shareText =
		trackInfoText.length() != 0 ?
				trackInfoText :
					getString(R.string.listening_to, canonicalChannelName);
					
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		return intent;
	}

	/**
	 * Without the menu item the request is only recorded, and onCreateOptionsMenu applies it
	 * later.
	 */
	private void showProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady  = true;
		}
	}

	/**
	 * Clears both the spinner and any deferred request, so a pending showProgress cannot reappear
	 * after onStop.
	 */
	final void hideProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}

	/**
	 * Updates the user interface components showing the
	 * playback status of the audio service.
	 */
	final void refreshPlaybackUi()  {

		// Nothing changes while the service plays another playlist or is not bound.
		if (audioService != null && isPlayingFromPlaylist()) {
			if (audioService.hasTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int position = audioService.getPosition();
				// A position of -1 shows "0:00".
				if (position != -1) {
					setTimeText(TimeFormat.format(position));
				} else {
					setTimeText("0:00");
				}
				// removeCallbacks runs before postDelayed so repeated refreshes leave at most one
				// progressUpdater queued.
				if (audioService.isPlaying() && timeCurrentView != null) {
					// Update the time once per second during playback
					timeCurrentView.removeCallbacks(progressUpdater);
					timeCurrentView.postDelayed(progressUpdater, 1000L);
				}
			} else {
				setTimeText("0:00");
			}
			// Play or pause visibility follows the service's isPlaying.
			setPlayButtonsVisible(audioService.isPlaying());
		}
	}

	/**
	 * The playlist is handed over through setCurrentPlaylist before the SAVE intent starts, and
	 * both name the same file used by loadPlaylist and expandPlaylist.
	 */
	final void savePlaylist() {
		
		Intent intent = new Intent(
				"com.mivorio.dev260045.app472730.Radio171488.PlaylistManager.action.SAVE",
				null,
				this,
				Radio171488_PlaylistManager.class);

		intent.putExtra(
				"com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME",
				"Radio171488_playlist.json");

		Radio171488_PlaylistManager.setCurrentPlaylist(this.playlist);
		this.startService(intent);
	}

	/**
	 * Example: title "Song", artist "A", no album, year "1999" gives "Song (A, 1999)". An empty
	 * title falls back to the URI with no details. A null item or an empty text yields "" rather
	 * than the listening_to text.
	 */
	private String buildNowPlayingText(AudioItem item) {
		
		String title = "";
		if (item != null) {
			title = item.getTitle();
			// A missing title falls back to the URI, and an item with neither yields "".
			if (title == null || title.length() == 0) {
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					title = item.getUri();
				} else {
					title = "";
				}
			} else {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear= year != null && year.length() > 0;
				// Present parts join with ", " inside parentheses. Example: only album "B" and
				// year "2001" gives "Title (B, 2001)".
				if (hasArtist || hasAlbum || hasYear) {
					title += " (";
					if (hasArtist) {
						title += "" + artist;
						if (hasAlbum) {
							title += ", " + album;
						}
						if (hasYear) {
							title += ", " + year;
						}
					} else if (hasAlbum) {
						title += "" + album;
						if (hasYear) {
							title += ", " + year;
						}
					} else if (hasYear) {
						title += "" + year;
					}
					title += ")";
				}
				// The URI is appended only in this branch, so an untitled item shows its URI once,
				// not twice.
				if (item.isShowUri()) {
					title += (title.length() > 0 ? " " : "") +
								item.getUri();
				}
			}
		}
		// Empty text stays empty so callers can detect it and use the channel name instead.
		final String text = title.length() > 0 ? getString(R.string.listening_to, title) : "";
		return text;
	}
	
	/**
	 * The gate used by the audio receiver and the prev and next buttons: true only with a bound
	 * service whose playlist isSamePlaylist reports as this one.
	 */
	final boolean isPlayingFromPlaylist() {
		return audioService != null && playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * A missing TelephonyManager counts as telephony present; only PHONE_TYPE_NONE reports false.
	 */
	private boolean hasTelephony() {
		final TelephonyManager manager =
				(TelephonyManager) this.getSystemService(
						Context.TELEPHONY_SERVICE);
		return manager == null ||
				manager.getPhoneType() !=
		  	TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Each entry uses its action constant as group id and the adapter position as item id;
	 * onContextItemSelected reads both back.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Invalid indexes add no entries at all, and a null item gets a generic header with no
		// track info entry.
		int position = info.position + playlistOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(CONTEXT_MENU_TRACK_INFO_ID, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneAllowed && hasTelephony()) {
				menu.add(CONTEXT_MENU_SET_RINGTONE_ID, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationAllowed) {
				menu.add(CONTEXT_MENU_NOTIFICATION_SOUND_ID, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed) {
				menu.add(CONTEXT_MENU_SET_ALARM_ID, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed) {
				menu.add(CONTEXT_MENU_SHARE_ID, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * The item id carries the adapter position and the group id picks the action; INVALID_POSITION
	 * goes straight to super.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {

		boolean success = true;

		// Which context menu item was selected?
		int position = item.getItemId();

		if (position != ListView.INVALID_POSITION) {
		  
			// Adapter positions are offset from playlist indexes
			position += playlistOffset;

			switch (item.getGroupId()) {
			// Play and resume both restart the selected track through playTrack.
			case CONTEXT_MENU_PLAY_ID:
				playTrack(position);
				break;
			case CONTEXT_MENU_RESUME_ID:
				playTrack(position);
				break;
			// Pause and stop act only on the current track of this playlist in the service, and
			// auto-start is turned off first so no next track begins.
			case CONTEXT_MENU_PAUSE_ID:
				if (audioService != null && playlist != null &&
				  	playlist.isSamePlaylist(
				  			audioService.getPlaylist()) &&
				  	playlist.isCurrentIndex(position)) {
				
					// Don't try to auto-start another song
					audioService.updatePlaylist();
					audioService.setAutoStart(false);
					startService(new Intent(
							audioService.getPauseAction(),
							null,
							this,
							audioService.getClass()));
				}
				break;
			case CONTEXT_MENU_STOP_ID:
				if (audioService != null && playlist != null &&
				  	playlist.isSamePlaylist(
				  			audioService.getPlaylist()) &&
				  	playlist.isCurrentIndex(position)) {
				
					// Don't try to auto-start another song
					audioService.updatePlaylist();
					audioService.setAutoStart(false);
					startService(new Intent(
							audioService.getStopAction(),
							null,
							this,
							audioService.getClass()));
				}
				break;
			// The service's current track is cleared in the player and its cache progress is set
			// to 0; other tracks only have their cache progress reset, which needs the cache
			// service.
			case  CONTEXT_MENU_RESET_PROGRESS_ID:
	      if (audioService != null && playlist != null) {
	      	boolean handled = false;
					if (playlist.isSamePlaylist(
							audioService.getPlaylist()) &&
						playlist.isCurrentIndex(position)) {

						handled = true;
						
						// Don't try to auto-start another song
						audioService.updatePlaylist();
						audioService.setAutoStart(false);
				
						audioService.clearPlayback();
						if (audioCacheService != null) {
				      audioCacheService.setProgress(playlist.getItemUri(position), 0);
						}
					}
					else if (audioCacheService != null) {
	            audioCacheService.setProgress(playlist.getItemUri(position), 0);
	            handled = true;
		      }
		      // The list is redrawn only when something was reset, so rows showing progress
		      // update.
		      if (handled) {
	  	      BaseAdapter adapter =
	  						(BaseAdapter) getListAdapter();
	  				if (adapter != null) {
	  					adapter.notifyDataSetChanged();
	  				}
					}
				}
				break;
			// Only records the item and opens the progress dialog; onPrepareDialog starts the
			// actual fetch.
			case CONTEXT_MENU_TRACK_INFO_ID:
				// User selected track info option
				if (playlist != null) {
					// Get the item for the selected track
					AudioItem trackItem = playlist.getItem(position);
					if (trackItem != null) {
						boolean live = trackItem.getSource().isLive();

						pendingItem = trackItem;
						showDialog(DIALOG_GET_TRACK_INFO);
					}
				}
				break;
			case CONTEXT_MENU_SET_RINGTONE_ID:
				if (ringtoneAllowed) { 
					setRingtone(position,
						RingtoneManager.TYPE_RINGTONE);
				}
				break;
			// Live and non-downloadable items are skipped. Without a bound cache service, the
			// download request is sent as an intent with AUTOPLAY true.
			case CONTEXT_MENU_DOWNLOAD_AND_PLAY_ID:
				// User selected download and play option
				if (playlist != null) {
					// Get the item for the selected track
					AudioItem trackItem = playlist.getItem(position);
					if (trackItem != null) {
						if (trackItem.isDownloadable()) {
							if (!trackItem.getSource().isLive()) {
								if (audioCacheService != null) {
									audioCacheService.startDownload(
											trackItem.getUri(),
											false,
											true);
								} else {
									Intent intent = new Intent(
										"com.mivorio.dev260045.app472730.AudioCache.action.DOWNLOAD",
										null,
										getApplicationContext(),
										AudioCacheService.class);
									intent.putExtra(
											"com.mivorio.dev260045.app472730.extra.FROM_URI",
											trackItem.getUri());
									intent.putExtra(
											"com.mivorio.dev260045.app472730.extra.AUTOPLAY",
											true);
									startService(intent);
								}
							}
						}
					}
				}
				break;
			// Same as download-and-play but with autoplay false in both the direct call and the
			// intent.
			case CONTEXT_MENU_DOWNLOAD_ONLY_ID:
				// User selected download only option
				if (playlist != null) {
					AudioItem trackItem = playlist.getItem(position);
					if (trackItem != null) {
						if (trackItem.isDownloadable()) {
							if (!trackItem.getSource().isLive()) {
								if (audioCacheService != null) {
									audioCacheService.startDownload(
											trackItem.getUri(),
											false,
											false);
								} else {
									Intent intent = new Intent(
										"com.mivorio.dev260045.app472730.AudioCache.action.DOWNLOAD",
										null,
										getApplicationContext(),
										AudioCacheService.class);
									intent.putExtra(
											"com.mivorio.dev260045.app472730.extra.FROM_URI",
											trackItem.getUri());
									intent.putExtra(
											"com.mivorio.dev260045.app472730.extra.AUTOPLAY",
											false);
									startService(intent);
								}
							}
						}
					}
				}
				break;
			// Falls back to a DELETE intent when the cache service is not bound.
			case CONTEXT_MENU_DELETE_FROM_CACHE_ID:
				// User selected to delete track from cache option
				if (playlist != null) {
					AudioItem trackItem = playlist.getItem(position);
					if (trackItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteItem(trackItem.getUri());
						} else {
							Intent intent = new Intent(
									"com.mivorio.dev260045.app472730.AudioCache.action.DELETE",
									null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.mivorio.dev260045.app472730.extra.FROM_URI",
									trackItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			// Has no intent fallback, so it does nothing without a bound cache service.
			case CONTEXT_MENU_CANCEL_DOWNLOAD_ID:
				// User selected cancel download option
				if (playlist != null && audioCacheService != null) {
					AudioItem trackItem = playlist.getItem(position);
					if (trackItem != null) {
						audioCacheService.cancelDownload(trackItem.getUri());
					}
				}
				break;
			case CONTEXT_MENU_SET_ALARM_ID:
				if (alarmAllowed) {
					setRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			case CONTEXT_MENU_NOTIFICATION_SOUND_ID:
				if (notificationAllowed) {
					setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			// Builds the text like createShareIntent but for the selected row rather than the
			// playing track.
			case CONTEXT_MENU_SHARE_ID:
				if (shareAllowed) {
					final Intent shareIntent;
					AudioItem trackItem = null;
					if (this.playlist != null) {
						trackItem = this.playlist.getItem(position);
						if (trackItem != null) {
							// An empty result, as from an item with no title and no URI, falls
							// back to listening_to with the theme name.
							final String currentStatus = buildNowPlayingText(trackItem);
							String canonicalChannelName = "";
							if (currentStatus.length() == 0) {
								canonicalChannelName = ActivityUtils.getThemeName(this,this.themeId);
							}

							final String shareText =
							currentStatus.length() != 0 ?
									currentStatus :
										getString(R.string.listening_to, canonicalChannelName);

							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);

						} else {
	    				Toast.makeText(this,
	    						R.string.error_could_not_get_selected_item,
	    						Toast.LENGTH_LONG
	    					).show();
							shareIntent = null;
						}
					} else {
						Toast.makeText(this,
								R.string.error_no_playlist,
								Toast.LENGTH_LONG
							)
							.show();
						shareIntent = null;
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			default:
				success = super.onContextItemSelected(item);
				break;
			}
		} else {
			success = super.onContextItemSelected(item);
		}
		return success;
	}

	/**
	 * The list state is only kept here; onResume applies it after the list has its adapter.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);
		listState = inState.getParcelable("listState");
	}

	/**
	 * Lookup is lazy, so text set before the layout has the view is dropped.
	 */
	private void setTimeText(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	/**
	 * statusText is updated even when the view is missing, so the text is still saved and
	 * restored.
	 */
	final void setTrackTitle(String title) {

		this.statusText = title;
		if (trackTitleView == null) {
			this.trackTitleView =  (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Null or empty messages show nothing.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (this.toast == null) {
				this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (this.toast != null) {
				this.toast.setText(message);
				this.toast.show();
			}
		}
	}

	/**
	 * Managed dialogs are created once per id; onPrepareDialog then runs before each showing, so
	 * content is filled there rather than here.
	 */
	@Override
	protected Dialog onCreateDialog(int dialogId) {
		Dialog dialog = null;
		switch (dialogId) {
		case DIALOG_DEFAULT:
			// Created in a separate class
			dialog = DialogFactory.create(this);
			break;
		case DIALOG_TRACK_INFO:
			
			trackInfoView = LayoutInflater.from(this)
				.inflate(R.layout.audio_track_info,	null);

			// The OK button and cancel both use listeners built with this activity to reset dialog
			// state.
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok,
					new ResetFlagOnClickListener171488(this))
						.setOnCancelListener(
							new ResetFlagOnCancelListener171488(this))
				.create();

			break;
		case DIALOG_GET_TRACK_INFO:
			// Use a progress dialog to let the user know
			// that track information is being retrieved
			final ProgressDialog progress =
					new ProgressDialog(this);

			dialog = progress;
			progress.setMessage(
				getString(R.string.getting_track_info));
			progress.setIndeterminate(true);

			// Cancelling the progress dialog goes to CancelTaskOnCancelListener171488, which gets
			// this activity.
			progress.setOnCancelListener(
				new CancelTaskOnCancelListener171488(this));

			break;
		default:
			dialog = super.onCreateDialog(dialogId);
			break;
		}
		return dialog;
	}

	/**
	 * For the track info dialog, each row's heading, divider and text are shown only when their
	 * value is non-empty and hidden otherwise. For the progress dialog, the fetch for pendingItem
	 * starts here.
	 */
	@Override
	protected void onPrepareDialog(int dialogId, Dialog dialog) {
		super.onPrepareDialog(dialogId, dialog);
		
		switch (dialogId) {
		case DIALOG_TRACK_INFO:
			if (showingTrackInfo) {
				View groupView = trackInfoView;
				if (groupView != null) {

					// Show track title
					TextView text = (TextView) groupView.findViewById(R.id.title_text);
				  if (text != null) {
				  	// An empty title shows the track_has_no_title text rather than a blank line.
				  	if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
				  		text.setText(trackInfoTitle);
				  	}
				  	else {
				  		text.setText(this.getString(R.string.track_has_no_title));
				  	}
				  }
				  
				  // Artist, if known
					View heading = groupView.findViewById(R.id.artist_heading);
					View line = groupView.findViewById(R.id.artist_line);
					text = (TextView) groupView.findViewById(R.id.artist_text);
				  // A missing heading, line or text view is skipped while the others are still
				  // updated.
				  if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
				    if (heading != null) {
				  	  heading.setVisibility(View.VISIBLE);
				    }
				    if (line != null) {
				  	  line.setVisibility(View.VISIBLE);
				    }
				    if (text != null) {
				  	  text.setText(trackInfoArtist);
				  	  text.setVisibility(View.VISIBLE);
				    }
				  }
				  else {
				    if (heading != null) {
				  	  heading.setVisibility(View.GONE);
					}
			      if (line != null) {
			  	    line.setVisibility(View.GONE);
			      }
			      if (text != null) {
			  	    text.setVisibility(View.GONE);
			      }
				  }

				  // Album, if known
					heading = groupView.findViewById(R.id.album_heading);
					line = groupView.findViewById(R.id.album_line);
					text = (TextView) groupView.findViewById(R.id.album_text);
				  if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
					  if (line != null) {
					  	line.setVisibility(View.VISIBLE);
					  }
					  if (text != null) {
					  	text.setText(trackInfoAlbum);
					  	text.setVisibility(View.VISIBLE);
					  }
				  }
				  else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
					  if (line != null) {
					  	line.setVisibility(View.GONE);
					  }
					  if (text != null) {
					  	text.setVisibility(View.GONE);
					  }
				  }

				  // Year, if known
					heading = groupView.findViewById(R.id.year_heading);
					line = groupView.findViewById(R.id.year_line);
					text = (TextView) groupView.findViewById(R.id.year_text);
				  if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
					  if (line != null) {
					  	line.setVisibility(View.VISIBLE);
					  }
					  if (text != null) {
					  	text.setText(trackInfoYear);
					  	text.setVisibility(View.VISIBLE);
					  }
				  }
				  else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
					  if (line != null) {
					  	line.setVisibility(View.GONE);
					  }
					  if (text != null) {
					  	text.setVisibility(View.GONE);
					  }
				  }

				  // Shoutcast info, if known
					heading = groupView.findViewById(R.id.shoutcast_heading);
					line = groupView.findViewById(R.id.shoutcast_line);
					text = (TextView) groupView.findViewById(R.id.shoutcast_text);
				  if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
					  if (line != null) {
					  	line.setVisibility(View.VISIBLE);
					  }
					  if (text != null) {
					  	text.setText(trackInfoShoutcast);
					  	text.setVisibility(View.VISIBLE);
					  }
				  }
				  else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
					  if (line != null) {
					  	line.setVisibility(View.GONE);
					  }
					  if (text != null) {
					  	text.setVisibility(View.GONE);
					  }
				  }

				  // Description, if known
					heading = groupView.findViewById(R.id.description_heading);
					line = groupView.findViewById(R.id.description_line);
					text = (TextView) groupView.findViewById(R.id.description_text);
				  if (trackInfoDescription != null &&
	    				trackInfoDescription.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
					  if (line != null) {
					  	line.setVisibility(View.VISIBLE);
					  }
					  if (text != null) {
					  	text.setText(trackInfoDescription);
					  	text.setVisibility(View.VISIBLE);
					  	
					  	// Restore the scroll position of the info view
					  	final ScrollView sview = (ScrollView) groupView.findViewById(R.id.scrollview);
					  	// Scrolling is posted so it runs after layout; it only happens when the
					  	// description row is shown.
					  	if (sview != null) {
					  		sview.post(new ScrollToRunnable171488(this,sview));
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
					  if (text != null) {
					  	text.setVisibility(View.GONE);
					  }
				  }
				}
			}
			break;
		case DIALOG_GET_TRACK_INFO:
			// Three fetch paths: live items use StreamInfoTask, assets use MetadataLoadTask on an
			// asset descriptor, and other items use TrackMetadataTask on the URI.
			if (pendingItem != null) {
				
				// Figure out if item is live, local or remote
				final AudioItem item =
						pendingItem;
				
				if (item.getSource().isLive()) {
					// Live tracks require special handling
					final String uri = item.getUri();
					// A URI equal to lastStatusHtml is not fetched again. The item is shown at once
					// with empty stream info.
					if (isDifferentFromLast(uri)) {
						
						pendingItem = item;
						TrackLoadCallback171488 callback =
								new TrackLoadCallback171488(this,item);
	
						// The task is stored in pendingTask before execute so onDestroy or a
						// cancel can reach it.
						StreamInfoTask pendingTask =
								new StreamInfoTask(callback);
	
						this.pendingTask = pendingTask;
	
						pendingTask.execute(item.getUri());
						
					} else {
						// Reached when the URI matches lastStatusHtml or is null.
						showTrackInfo(item, StreamInfo.empty());
					}
				} else {
					pendingItem = item;

					TrackInfoCallback171488 listener = new TrackInfoCallback171488(this,item);

					if (item.isAsset()) {
						// pendingTask is set before the asset is opened, so the catch below clears
						// it again on failure.
						MetadataLoadTask task = new MetadataLoadTask(listener);
						this.pendingTask = task;
		            
						try {
							String source = item.getUri();
							String assetFolder = (this.playlist != null) ? this.playlist.getFolder() : null;
							// Assets are opened relative to the playlist folder: folder "music"
							// and URI "a.mp3" give "music/a.mp3". A null or empty folder, or no
							// playlist yet, uses the URI alone.
							if (assetFolder != null && !"".equals(assetFolder)) {
								source = assetFolder + '/' + source;
							}
							String path = source;
		            		
							// openFd fails with IOException for a missing asset and also for one
							// stored compressed in the package.
							AssetFileDescriptor afd = getAssets().openFd(path);
							task.execute(afd);
						} catch (IOException e) {
							e.printStackTrace();
      			this.pendingTask = null;
      			pendingItem = null;
      			if (handler != null) {
      				handler.post(new ShowTrackInfoRunnable171488(this,item));
      			}
						}
					} else {
						TrackMetadataTask task =
							new TrackMetadataTask(listener);
						
						this.pendingTask = task;

						task.execute(new String[]{item.getUri()});

					}
				}
			} else {
				// No item to get track info for
				if (handler != null) {
					// No pending item, for example after a cancel, posts the error runnable
					// instead of starting a task.
					handler.post(new TrackInfoErrorRunnable171488(this));
				}
			}
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		// The tracker is notified before super, which may finish the activity.
		ActivityTracker.onBackPressed(Radio171488.this);
		super.onBackPressed();
	}

	/**
	 * Play, pause and stop go to the service by intent. Prev and next use the service only while
	 * it plays this playlist, otherwise they move the local playlist. The shuffle and repeat boxes
	 * change and persist modes.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (this.audioService != null) {

					// The service gets this playlist first so the play intent's index refers to
					// it.
					audioService.setPlaylist(playlist);
					audioService.updatePlaylist();

  				final Intent intent =
  						new Intent(
    						audioService.getPlayAction(),
    						null,
    						Radio171488.this,
    						audioService.getClass());
  				// A null playlist sends index 0.
  				intent.putExtra(
    					"com.mivorio.dev260045.app472730.extra.TRACK_INDEX",
    					playlist != null ? playlist.getCurrentIndex() : 0);

  				intent.putExtra(
    				"com.mivorio.dev260045.app472730.extra.PLAYER_TYPE",
	    				3);

  				Radio171488.this.startService(intent);

				}
			} else if (id == R.id.pause) {
				if (this.audioService != null) {
		  			Radio171488.this.startService(
		  				new Intent(
		    				this.audioService.getPauseAction(),
		    				null,
		    				Radio171488.this,
		    				this.audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (this.audioService != null) {
		  			Radio171488.this.startService(
		  				new Intent(
		    				this.audioService.getStopAction(),
		    				null,
		    				Radio171488.this,
		    				this.audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// With no service on this playlist, previous only moves the local current index
				// and redraws the list; nothing plays.
				if (this.isPlayingFromPlaylist()) {
	  				this.startService(
	  					new Intent(
	    				this.audioService.getRewindAction(),
	    				null,
	    				this,
	    				this.audioService.getClass()));
				} else if (playlist != null) {
					playlist.previous();
      		BaseAdapter adapter =
    						(BaseAdapter) getListAdapter();
    				if (adapter != null) {
    					adapter.notifyDataSetChanged();
    				}
				} else {
					Toast.makeText(this,
							R.string.error_no_playlist,
							Toast.LENGTH_LONG
						).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingFromPlaylist()) {
					this.startService(
	  				new Intent(
	    				this.audioService.getSkipAction(),
	    				null,
	    				this,
	    				this.audioService.getClass()));
				} else if (playlist != null) {
					playlist.advance(AdvanceReason.MANUAL);
      		BaseAdapter adapter =
      				(BaseAdapter) getListAdapter();
      		if (adapter != null) {
      			adapter.notifyDataSetChanged(); 
      		}
      	} else {
      		Toast.makeText(Radio171488.this,
      				R.string.error_no_playlist,
      				Toast.LENGTH_LONG
      			).show();
      	}
			} else if (id == R.id.indicator_shuffle_box) {
      	// Toggle shuffle mode
      	if (this.getPlaylistMode() == ShuffleMode.SEQUENTIAL) {
      		// The toggle reads the live playlist mode, not the stored preference.
      		setPlaylistMode(ShuffleMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
      	} else {
      		setPlaylistMode(ShuffleMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
      	}
			} else if (id == R.id.indicator_repeat_box) {
      	// Cycle through repeat modes
      	RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences(
      			"com.mivorio.dev260045.app472730.AudioActivity", MODE_PRIVATE)
      			.getString("REPEAT_MODE", RepeatMode.OFF.name()));
      	// Cycle: OFF to ONE_TRACK to ALL_TRACKS to OFF. Example: a stored ONE_TRACK becomes
      	// ALL_TRACKS with the repeating_all_songs toast.
      	switch (repeatMode) {
      	case OFF:
      		setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
      		break;
      	case ONE_TRACK:
      		setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
      		break;
      	case ALL_TRACKS:
      		setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
      		break;
      	default:
      		break;
      	}
      }
		}
	}

	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(Radio171488.this);
		super.onDestroy();
		
		// Try to prevent memory leaks by clearing references to
		// frequently used resources.
		//
		AudioService audioService = this.audioService;
		// The pending task is cancelled with interruption and the references are dropped, so a
		// late result finds no item.
		if (this.pendingTask != null) {
			this.pendingTask.cancel(true);
			this.pendingTask = null;
		}
		this.pendingItem = null;
		this.audioService = null;
		
		if (artView != null) {
			artView.setImageDrawable(null);
			artView.setBackgroundDrawable(null);
			artView = null;
		}

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		// Adapter positions are offset from playlist indexes
		int trackIndex = playlistOffset + position;
		// A negative index is ignored, but super is still called.
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}

		super.onListItemClick(l, v, position, id);
	}
	
	/**
	 * Requires the list adapter to be set, since the row item is read from it. A valid item and a
	 * service are needed to send the play intent.
	 */
	private void playTrack(int position) {
		
  	if (this.playlist != null) {
  		this.playlist.setCurrentIndex(position);
  	}
  	
  	AudioItem item = (AudioItem) getListAdapter().getItem(position);
  	if (item != null && audioService != null) {
  			audioService.setPlaylist(playlist);
  			audioService.updatePlaylist();
      	// Auto-start is turned off so the service plays the chosen track rather than continuing on
      	// its own.
      	audioService.setAutoStart(false);

      	// Play the selected track
    		final Intent intent = new Intent(
      		audioService.getPlayAction(),
      		null,
      		this,
      		audioService.getClass());

    		// The index is the adapter position.
    		intent.putExtra("com.mivorio.dev260045.app472730.extra.TRACK_INDEX", position);

          this.startService(intent);

          // Clearing the cached view makes the next refreshPlaybackUi write the new title.
          this.trackTitleView = null;

          // Bind to the service if not bound yet and no bind is pending
          if (!serviceBound) {
  					if (!bindRequested) {
  						bindRequested = true;
  						// The play intent is also used to bind, so a service not yet running is
  						// created by the bind.
  						this.bindService(intent, audioConnection, BIND_AUTO_CREATE);
  					}
  				}
  				else {
  		        this.refreshPlaybackUi();   
  				}
  	}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		// The shuffle cases leave handled false, so those items are also passed to
		// ActivityUtils.handleOptionsItem and then super.
		switch (item.getItemId()) {
		case R.id.stop:
			if (this.audioService != null) {
				this.startService(new Intent(
					this.audioService.getStopAction(),
					null,
					this,
					this.audioService.getClass()));
      }
			handled = true;
			break;
		case R.id.refresh:
			// Save list position
			saveListPosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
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
				setRepeatMode(
					RepeatMode.OFF,
					null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(
					RepeatMode.ONE_TRACK,
					null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(
					RepeatMode.ALL_TRACKS,
					null);
				handled = true;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = this.audioService;
			}
			// The toast is shown in every case, with or without a playlist.
			Toast.makeText(
					this,
					R.string.no_current_track,
					Toast.LENGTH_LONG
				).show();
			handled = true;
			break;
		}
		if (!handled) {
			handled = ActivityUtils.handleOptionsItem(this, item) ||
					super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/**
	 * Source order: the activity's playlist, then the service's play order, then SEQUENTIAL.
	 */
	final ShuffleMode getPlaylistMode() {
		ShuffleMode mode =
				null;
		if (mode == null) {
			if (this.playlist != null) {
				mode = playlist.getShuffleMode();
			} else if (this.audioService != null) {
				mode = audioService.getPlayOrder();
			} else {
				mode = ShuffleMode.SEQUENTIAL;
			} 
		}
		return mode;
	}

	/**
	 * Publishes an empty playlist with this screen's folder and modes to the manager. An EXPAND
	 * intent follows with the four resource arrays, the file name and a save-after flag, and the
	 * spinner is shown until PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives.
	 */
	final void expandPlaylist() {

			Intent expandIntent = new Intent(
					"com.mivorio.dev260045.app472730.Radio171488.PlaylistManager.action.EXPAND",
					null,
					this.getApplicationContext(),
					Radio171488_PlaylistManager.class);

			// Build an empty shell that is filled in once the service
			// has expanded the playlist
	    Playlist playlist = new PlaylistExpander(this)
		    	.setFolder("Radio171488/radio_playlist_472730_260045_171488")
					.setLoadMode(ExpandMode.AUTOMATIC)
					.setShuffleMode(this.getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwner(this.getClass().getName())
				.build();
			
			// A null build shows a toast and refreshes the list with the existing playlist.
			if (playlist != null) {
				Radio171488_PlaylistManager.setCurrentPlaylist(playlist);
				
				expandIntent.putExtra(
					"com.mivorio.dev260045.app472730.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio171488_track_files);
				expandIntent.putExtra(
					"com.mivorio.dev260045.app472730.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio171488_track_titles);
				expandIntent.putExtra(
					"com.mivorio.dev260045.app472730.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio171488_track_descriptions);
				expandIntent.putExtra(
					"com.mivorio.dev260045.app472730.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio171488_track_types);
				expandIntent.putExtra(
						"com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME",
						"Radio171488_playlist.json");

				expandIntent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
	
				this.startService(expandIntent);
				
				showProgress();
				
			} else {
				Toast.makeText(
					this,
					R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG
				).show();
				refreshList(this.getListView());
			}
	}

	// Updates the playback time while playing
	Runnable progressUpdater = new ProgressUpdateAltRunnable2(this);

	@Override
	protected void onPause() {
		ActivityTracker.onPause(Radio171488.this);
		super.onPause();

		// Store current list offsets
		this.saveListPosition();

		// Reset on every pause; onRetainNonConfigurationInstance sets it during a configuration
		// change.
		this.retainingInstance = false;
	}

	/**
	 * Stores the list position and the playlist state.
	 */
	private void saveListPosition() {
		
		// Get the current list position
	  int position = this.getListView().getFirstVisiblePosition();
	  View v = this.getListView().getChildAt(0);
	  // With no visible child the offset is 0.
	  int top = v == null ? 0 : v.getTop();

		// Save the current list position
	  SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
	  if (prefs != null) {
	  	SharedPreferences.Editor editor = prefs.edit();
	  	if (editor != null) {
	  		editor.putInt("listIndex", position);
	  		editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
	  		editor.commit();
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

		// Only expandable playlists react. An EXPANDED status expands again, SAVED reloads a copy
		// up to a day old, and other statuses leave the playlist as it is.
		if (this.playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Radio171488_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Restore list position if known
  	if (listState != null) {
  		// Applied once, then cleared so later resumes keep the user's scroll.
  		getListView().onRestoreInstanceState(listState);
  		listState = null;
  	}
  	
		ActivityTracker.onResume(Radio171488.this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {

		this.retainingInstance = true;

		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The same state is kept in listState and also put in the bundle.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		// Save the item whose track info is being retrieved
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}

		// Save info from dialogs
		outState.putString("LastBad7Html", lastStatusHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is saved only while the track info dialog is showing.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview); 
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY",trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		
		outState.putBoolean(
			"StartProgressWhenActionReady",
			startProgressWhenReady);
		
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		ActivityTracker.onStart(Radio171488.this);
		
		ActivityUtils.updateActionBar(getSupportActionBar(), themeId);
		
		// Refreshed on every start, so a changed preference applies without recreating the screen.
		this.playbackMode =
			PodcastPreferences.getDefaultPlayMode(this);
		
		// Bind to the audio service
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent(
				"com.mivorio.dev260045.app472730.audio.action.START",
				null,
				this,
				AudioService.class);

			// The player type 3 is the same value the play button sends.
			intent.putExtra(
				"com.mivorio.dev260045.app472730.extra.PLAYER_TYPE",
				3);

			this.bindService(intent, audioConnection, BIND_AUTO_CREATE);
		}
		
		// Subscribe to change notifications from the audio service
		if (audioServiceReceiver == null) {
			IntentFilter filter =
					new IntentFilter("com.mivorio.dev260045.app472730.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev260045.app472730.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev260045.app472730.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev260045.app472730.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev260045.app472730.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
	
			audioServiceReceiver = new AudioServiceReceiver(this);
	
			if (audioServiceReceiver != null) {
				this.registerReceiver(audioServiceReceiver, filter);
			}
		}
		
		if (playlistManagerReceiver == null) {
			// Subscribe to change notifications from playlist manager
			IntentFilter filter = new IntentFilter(
	   			"com.mivorio.dev260045.app472730.Radio171488.PlaylistManager.broadcast.PLAYLIST_LOADED");
	    filter.addAction("com.mivorio.dev260045.app472730.Radio171488.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	    filter.addAction("com.mivorio.dev260045.app472730.Radio171488.PlaylistManager.broadcast.PLAYLIST_SAVED");
	    filter.addAction("com.mivorio.dev260045.app472730.Radio171488.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	    filter.addAction("com.mivorio.dev260045.app472730.Radio171488.PlaylistManager.broadcast.ERROR");
	    filter.addCategory(Intent.CATEGORY_DEFAULT);
	
    	playlistManagerReceiver = new PlaylistManagerReceiver(this);
    	
    	if (playlistManagerReceiver != null) {
    		this.registerReceiver(
  				playlistManagerReceiver, filter);
    	}
		}
		
    // Runs after binding is requested; until the service is connected it changes nothing.
    this.refreshPlaybackUi();
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// Save playlist if any changes were made
		if (playlistExpandable &&
				!Radio171488_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}

		// Disconnect from AudioService
		if (serviceBound || bindRequested) {
			// The flags are reset with the unbind so the next onStart binds again.
			this.unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}
		
		if (audioServiceReceiver != null) {
			this.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		
		if (playlistManagerReceiver != null) {
			this.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		
		if (timeCurrentView != null) {
			timeCurrentView.removeCallbacks(progressUpdater);
		}
		
		// The cached views are dropped so the next start looks them up again.
		this.trackTitleView = null;
		this.seekBar = null;
		
		hideProgress();

		ActivityTracker.onStop(Radio171488.this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	/**
	 * Static bridges that give the separate listener and runnable classes, which are constructed
	 * with this activity, access to its private members.
	 */
	static void resumePlayback(Radio171488 radio) {
		radio.hideProgressIndicator();
	}

	/**
	 * Starts playback from the first row through playTrack.
	 */
	static void refreshPlaylistState(Radio171488 radio) {
		radio.playTrack(0);
	}

	/**
	 * Cancels a pending auto-play of the first track in refreshList.
	 */
	static void refreshCacheState(Radio171488 radio) {
		radio.needsServiceSync = false;
	}

	static void clearCacheState(Radio171488 radio) {
		radio.audioCacheService = null;
	}

	static void setElapsedTime(Radio171488 radio, String text) {
		radio.setTimeText(text);
	}

	static void setTrackTitle(Radio171488 radio, String title) {
		radio.setTrackTitle(title);
	}

	static void resetPlayerUi(Radio171488 radio) {
		radio.pendingTask = null;
	}

	static void resetTrackInfo(Radio171488 radio) {
		radio.pendingItem = null;
	}

	static void refreshControls(Radio171488 radio) {
		radio.refreshPlaybackUi();
	}

	/**
	 * Only stores the fields; showing the dialog is up to the caller.
	 */
	static void onTrackInfoLoaded(Radio171488 radio, AudioItem item, StreamInfo streamInfo) {
		radio.setTrackInfo(item, streamInfo);
	}

	static void postTrackInfo(Radio171488 radio, AudioItem item, StreamInfo streamInfo) {
		radio.showTrackInfo(item, streamInfo);
	}

	/**
	 * Receives status reports of the audio service.
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver {

		/**
		 * The activity this receiver updates; it is registered in onStart and unregistered in
		 * onStop.
		 */
		final Radio171488 radio;

		public AudioServiceReceiver(Radio171488 radio) {
			super();
			this.radio = radio;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Every broadcast is ignored unless the service plays this screen's playlist.
			if (radio.isPlayingFromPlaylist()) {
				if ("com.mivorio.dev260045.app472730.broadcast.STATE_CHANGED".equals(action)) {

					String stateName = intent.getStringExtra("com.mivorio.dev260045.app472730.extra.STATE");
					int playerType = intent.getIntExtra(
						"com.mivorio.dev260045.app472730.extra.PLAYER_TYPE", 0);

					// valueOf throws for a missing or unknown state name.
					switch (PlaybackState.valueOf(stateName)) {
					case Preparing:
						
						// Show track title
						if (radio.audioService != null) {
							radio.setTrackTitle(radio.audioService.getNowPlayingText());
						}
						
						radio.setPlayButtonsVisible(true);
						radio.showProgressIndicator();

						// Reset progress to avoid previous values being displayed
						if (radio.seekBar != null) {
							// Zeroed so the previous track's position does not show while the new
							// one prepares.
							radio.seekBar.setProgress(0);
						}
						radio.setTimeText("0:00");
						
						break;
						
					case Stopped:
						
						radio.resetProgress();
						radio.setPlayButtonsVisible(false);
						radio.showProgressIndicator();

						// Clears the title on stop unless it already shows the no_track text.
						if (radio.statusText != null &&
								!radio.statusText.equals(radio.getString(R.string.no_track))) {
							radio.setTrackTitle("");
						}

						break;
						
					case Playing:
						
						radio.refreshPlaybackUi();
						radio.setPlayButtonsVisible(true);
						radio.showProgressIndicator();

						break;
						
					case Paused:

						radio.setPlayButtonsVisible(false);
						radio.hideProgressIndicator();

						break;

					default:
						break;
					}
					
					// The list is redrawn for every state change so the row markers follow
					// playback.
					BaseAdapter listAdapter = (BaseAdapter) radio.getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
					
				} else if ("com.mivorio.dev260045.app472730.broadcast.POSITION_CHANGED".equals(action)) {
					if (radio.seekBar != null) {
						
						int position =
							intent.getIntExtra("com.mivorio.dev260045.app472730.extra.SEEK_POSITION", 0);

						radio.seekBar.setProgress(position);
						
						radio.setTimeText(TimeFormat.format(position));
						
					} else {

						int position =
							intent.getIntExtra("com.mivorio.dev260045.app472730.extra.SEEK_POSITION", 0);

						radio.setTimeText(TimeFormat.format(position));
						
					}

				} else if ("com.mivorio.dev260045.app472730.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					
					String currentStatus = intent.getStringExtra(
						"com.mivorio.dev260045.app472730.extra.NOW_PLAYING_TEXT");

					// Empty text shows no_track. A non-empty text while the service is stopped and
					// the title is not no_track clears the title instead.
					if (currentStatus == null || currentStatus.length() == 0) {
						currentStatus = radio.getString(R.string.no_track);
					}
					else if (radio.audioService != null &&
							radio.audioService.getState() == PlaybackState.Stopped &&
							radio.statusText != null &&
							!radio.statusText.equals(radio.getString(R.string.no_track))) {
						// Stopped: clear the text
						currentStatus = "";
					}
					
					radio.setTrackTitle(currentStatus);
					
				} else if ("com.mivorio.dev260045.app472730.broadcast.TRACK_CHANGED".equals(action)) {

				} else if ("com.mivorio.dev260045.app472730.broadcast.ERROR".equals(action)) {
					String errorMessage =
						intent.getStringExtra(
							"com.mivorio.dev260045.app472730.extra.ERROR_MESSAGE");

					if (errorMessage != null) {
						radio.setTrackTitle(errorMessage);
					}
				}
			}
		}
	}

	/**
	 * Receives broadcasts of the playlist manager service.
	 */
	public static class PlaylistManagerReceiver extends BroadcastReceiver {

		/**
		 * The activity this receiver updates.
		 */
		final Radio171488 radio;

		public PlaylistManagerReceiver(Radio171488 radio) {
			super();
			this.radio = radio;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {

	    String action =
	        intent.getAction();
	  
	    if ("com.mivorio.dev260045.app472730.Radio171488.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
	    	
	    	// Reset the service unless it holds an incompatible playlist
	    	boolean shouldReset = true;
	    	// Parsed as null service, or (service list non-null and not the same as this
	    	// playlist); either gives false. A null or matching service list gives true, so the
	    	// reset below never runs without a service.
	    	if (radio.audioService == null || radio.audioService.getPlaylist() != null
	    			&& !radio.audioService.getPlaylist().isSamePlaylist(radio.playlist)) {
	    		shouldReset = false;
	    	}
	    	
	    	RepeatMode repeatMode = RepeatMode.OFF;
	    	// Read before radio.playlist is replaced, so the shuffle mode carries over from the
	    	// previous playlist while repeat is forced to OFF.
	    	ShuffleMode shuffleMode = radio.getPlaylistMode();
	    	
				Playlist playlist =
						(Radio171488_PlaylistManager.getCurrentPlaylist());
				
				if (playlist != null) {
					// Replace current playlist with newly loaded one
					radio.playlist = playlist;

					radio.playlist.setRepeatMode(repeatMode);
					radio.playlist.setShuffleMode(shuffleMode);

					// Sync runs before the list refresh so the refresh's auto-play check sees the
					// service's updated playlist.
					radio.syncServicePlaylist(radio.playlist);

					// Update adapter to reflect new playlist contents
					radio.refreshList(radio.getListView());

	        // Update saved playlist using the new data
	        radio.savePlaylist();
	        
					if (shouldReset) {

						// Use current playlist in music service
						radio.audioService.setPlaylist(radio.playlist);
						radio.audioService.updatePlaylist();
					}
		
					radio.refreshPlaybackUi();
					
	        if (radio.audioService != null &&
	        		radio.isPlayingFromPlaylist() &&
	        		radio.audioService.getState() == PlaybackState.Paused) {
	        	// A paused service on this playlist shows the blinking indicator straight after
	        	// the load.
	        	radio.hideProgressIndicator();
	        }
				}
	    } else if ("com.mivorio.dev260045.app472730.Radio171488.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// A missing or too old saved playlist is rebuilt by expansion.
				radio.expandPlaylist();
			} else if ("com.mivorio.dev260045.app472730.Radio171488.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

	    	// Reset the service unless it holds an incompatible playlist
	    	boolean shouldReset = true;
	    	if (radio.audioService == null || radio.audioService.getPlaylist() != null
	    			&& !radio.audioService.getPlaylist().isSamePlaylist(radio.playlist)) {
	    		shouldReset = false;
	    	}

	    	// Same reset rule and mode carry-over as for a loaded playlist, but without a save,
	    	// since the expand intent already asked for saving.
	    	RepeatMode repeatMode = RepeatMode.OFF;
	    	ShuffleMode shuffleMode = radio.getPlaylistMode();

				Playlist playlist =
						(Radio171488_PlaylistManager.getCurrentPlaylist());

				if (playlist != null) {
					radio.playlist = playlist;

					radio.playlist.setRepeatMode(repeatMode);
					radio.playlist.setShuffleMode(shuffleMode);

					radio.syncServicePlaylist(radio.playlist);

					radio.refreshList(radio.getListView());

					if (shouldReset) {
						radio.audioService.setPlaylist(radio.playlist);
						radio.audioService.updatePlaylist();
					}
				}

				// Progress is hidden even when the manager returns no playlist.
				radio.hideProgress();
			} else if ("com.mivorio.dev260045.app472730.Radio171488.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

				// Nothing to do once the playlist is saved

			} else if ("com.mivorio.dev260045.app472730.Radio171488.PlaylistManager.broadcast.ERROR".equals(action)) {
				final String errorText = intent.getStringExtra(
					"com.mivorio.dev260045.app472730.PlaylistManager.extra.STATUS");
				if (errorText != null) {
					// valueOf throws for a status name it does not know.
					final PlaylistStatus status =
						PlaylistStatus.valueOf(errorText);

					switch (status) {
					// Only an expansion error needs handling here; other error statuses change
					// nothing.
					case ERROR_EXPANDING:
						// Something went wrong...stop showing progress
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
   * Dialog ids passed to showDialog; DIALOG_GET_TRACK_INFO is 3.
   */
  private static final int DIALOG_DEFAULT = 0;
  private static final int DIALOG_TRACK_INFO = 2;
  private static final int DIALOG_GET_TRACK_INFO = DIALOG_TRACK_INFO+1;
  
  /**
   * Used as context menu group ids, while each item id carries the row's adapter position.
   */
  private static final int CONTEXT_MENU_SET_RINGTONE_ID = 1;
  private static final int CONTEXT_MENU_NOTIFICATION_SOUND_ID = 2;
  private static final int CONTEXT_MENU_SET_ALARM_ID = 3;
  private static final int CONTEXT_MENU_SHARE_ID = 4;
  private static final int CONTEXT_MENU_TRACK_INFO_ID = 6;
  private static final int CONTEXT_MENU_DOWNLOAD_AND_PLAY_ID = 11;
  private static final int CONTEXT_MENU_DOWNLOAD_ONLY_ID = 12;
  private static final int CONTEXT_MENU_CANCEL_DOWNLOAD_ID = 13;
  private static final int CONTEXT_MENU_PLAY_ID = 14;
  private static final int CONTEXT_MENU_RESUME_ID = 15;
  private static final int CONTEXT_MENU_PAUSE_ID = 16;
  private static final int CONTEXT_MENU_STOP_ID = 17;
  private static final int CONTEXT_MENU_RESET_PROGRESS_ID = 18;
  private static final int CONTEXT_MENU_DELETE_FROM_CACHE_ID = 19;

}
