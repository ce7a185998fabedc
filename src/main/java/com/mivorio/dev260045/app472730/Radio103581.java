/*
 * A list screen for a playlist of radio and audio tracks that controls a separately running
 * AudioService and, for downloads, an AudioCacheService. onStart binds the audio service and
 * registers three receivers, and onStop saves the playlist, unbinds and unregisters them, so
 * broadcasts only reach the screen between those two calls. The playlist is either built straight
 * from resource arrays or, when it is expandable, obtained from Radio103581_PlaylistManager
 * through LOAD and EXPAND intents whose results come back as broadcasts. Buttons, list clicks and
 * context menu items become startService intents using the service's own action strings, with list
 * positions turned into playlist indices by adding listOffset. Track details are fetched by
 * background tasks while progress dialog 3 shows, and then shown in dialog 2.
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

public class Radio103581 extends SherlockListActivity implements View.OnClickListener {
	static boolean sEnabled = true;
	// style helper
	private static HomeAsUpResolver styleHelper = new HomeAsUpResolver();
	/**
	 * -1 means the theme has not been resolved; onCreate looks it up once and later starts reuse
	 * it.
	 */
	int themeResId = -1;
	private Radio103581$PlaylistManagerReceiver playlistReceiver;
	/**
	 * The activity's playlist; the playlist receiver replaces it when a load or expansion
	 * finishes.
	 */
	Playlist playlist;
	AsyncTask bgTask;
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean stateRetained;
	/**
	 * Overwritten on every onStart from the default play mode preference.
	 */
	private PlaybackMode playerMode = PlaybackMode.STREAM;
	private CacheSyncTask2 cacheSyncTask;
	private Toast toast = null;

	/**
	 * Null until the service connection supplies it and again after onDestroy; most uses check it
	 * for null first.
	 */
	AudioService audioService;
	private Radio103581$AudioServiceReceiver audioReceiver;
	boolean serviceBound = false;
	private Radio103581$SetRingtoneReceiver ringtoneReceiver;
	boolean cacheBound;
	AudioCacheService audioCacheService;
	/**
	 * Set when bindService is called and cleared with serviceBound in onStop, so repeated onStart
	 * or playTrack calls never bind twice while one bind is outstanding.
	 */
	private boolean bindPending = false;
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	/* package */ String statusText; // for status text when no track is playing
	private boolean shareVisible = false;
	boolean paused = false;
	/* package */ TextView timeCurrentView;
	/* package */ SeekBar seekBar;
	/**
	 * Blinks the time text while playback is paused; driven by startTimeBlink and stopTimeBlink.
	 */
	ProgressIndicator progressTimer = new ProgressIndicator(new ProgressTimerCallback(this));
	/**
	 * Posted on the time view one second after updatePlaybackUi sees playback, and removed in
	 * onStop.
	 */
	Runnable timeUpdater = new TimeUpdateRunnable(this);
	/**
	 * Created on the thread that constructs the activity, so runnables posted from track-info
	 * callbacks run on that thread.
	 */
	private final Handler handler = new Handler();

	/**
	 * True when the playlist comes through the playlist manager; it decides whether onStop saves
	 * and onRestart reloads, and is kept across recreation.
	 */
	private boolean playlistExpandable;
	/**
	 * When set, the next updateListAdapter call with a playlist and a bound service may start
	 * track 0; onCreate clears it.
	 */
	boolean pendingListRefresh;
	// The offset in the complete list of where this list starts
	private int listOffset;
	View trackInfoView; // layout for track info dialog
	/**
	 * The item whose details are being fetched; it is saved as GettingTrackInfo, and its presence
	 * after recreation makes onCreate load the playlist without the 24 hour age limit.
	 */
	AudioItem pendingItem;
	/**
	 * A live item whose URI equals this value skips the stream metadata fetch; it is saved and
	 * restored with the instance state.
	 */
	volatile String lastBad7Html;
	/* package */ AsyncTask pendingTask;
	/* package */ boolean showingTrackInfo;
	/* package */ String trackInfoTitle;
	/* package */ String trackInfoAlbum;
	/* package */ String trackInfoArtist;
	/* package */ String trackInfoYear;
	/* package */ String trackInfoShoutcast;
	/* package */ String trackInfoDescription;
	/* package */ int trackInfoScrollY;

	/**
	 * List scroll state captured in onSaveInstanceState and onRestoreInstanceState, applied once
	 * in onResume and then cleared.
	 */
	Parcelable listState;

	// background image
	private ImageView backgroundImage;   // background image view

	// media buttons
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	// context menu handler
	@Override
	public boolean onContextItemSelected(android.view.MenuItem aItem) {
		boolean result;
		final int index;

		// The item id carries the list position given in onCreateContextMenu, and adding
		// listOffset turns it into a playlist index; items with id -1 go straight to the
		// superclass.
		if(aItem.getItemId() != -1) {
			result = true;
			index = aItem.getItemId() + listOffset;

			// The group id picks the action. Each capability flag is checked again here, so a
			// disabled action does nothing even if its item exists.
			switch(aItem.getGroupId()) {
			case 1:
				if (ringtoneEnabled) {
					setRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationEnabled) {
					setRingtone(index,
							RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmEnabled) {
					setRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem item = playlist.getItem(index);
						if (item != null) {
							// getNowPlayingText gives "" only when the item has neither a title
							// nor a path; the share text then names the theme instead.
							String s = getNowPlayingText(item);
							if (s.length() == 0) {
								s = getString(R.string.listening_to,
										ActivityUtils.getThemeName(this,
												themeResId));
							}
							shareIntent = new Intent(
									Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(
									Intent.EXTRA_TEXT, s);
						} else {
							Toast.makeText(
									this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this,
								R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}

					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			// Stores the item and shows progress dialog 3; onPrepareDialog for that id starts the
			// actual fetch.
			case 6: // get track info
				{
					if (playlist != null) {
						AudioItem item = playlist.getItem(index);
						if (item != null) {
							item.getSource().isLive();
							pendingItem = item;
							showDialog(3);
						}
					}
				}
				break;
			// Group 11 downloads and then plays, group 12 only downloads. Live or non-downloadable
			// items are ignored; without a bound cache service, the service is started with a
			// DOWNLOAD intent carrying the same URI and autoplay flag.
			case 11:
				// cache download
				if (playlist != null) {
					AudioItem item = playlist.getItem(index);
					if ((item != null) && item.isDownloadable() && !item.getSource().isLive()) {
						if (audioCacheService != null) {
							audioCacheService.startDownload(item.getUri(), false,
									true);
						} else {
							// start service
							Intent intent = new Intent(
									"com.mivorio.dev260045.app472730.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.mivorio.dev260045.app472730.extra.FROM_URI",
									item.getUri());
							intent.putExtra(
									"com.mivorio.dev260045.app472730.extra.AUTOPLAY",
									true);
							startService(intent);
						}
					}
				}
				break;
			case 12:
				// cache download
				if (playlist != null) {
					AudioItem item = playlist.getItem(index);
					if ((item != null) && item.isDownloadable() && !item.getSource().isLive()) {
						if (audioCacheService != null) {
							audioCacheService.startDownload(item.getUri(), false,
									false);
						} else {
							// start service
							Intent intent = new Intent(
									"com.mivorio.dev260045.app472730.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.mivorio.dev260045.app472730.extra.FROM_URI",
									item.getUri());
							intent.putExtra(
									"com.mivorio.dev260045.app472730.extra.AUTOPLAY",
									false);
							startService(intent);
						}
					}
				}
				break;
			// Cancelling needs the bound cache service; without it nothing happens.
			case 13:
				// cancel download
				if ((playlist != null) && (audioCacheService != null)) {
					AudioItem item = playlist.getItem(index);
					if (item != null) {
						audioCacheService.cancelDownload(item.getUri());
					}
				}
				break;
			// Groups 14 and 15 both start playback of the chosen track.
			case 14:
				playTrack(index);
				break;
			case 15:
				playTrack(index);
				break;
			// Pause only acts on the track the service is currently on, in the same playlist; auto
			// start is turned off before the pause intent goes out.
			case 16:
				if ((audioService != null) && (playlist != null)) {
					boolean isCurrentTrack = playlist
							.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(index);
					if (isCurrentTrack) {
						audioService.updatePlaylist();
						audioService.setAutoStart(false);
						Intent intent = new Intent(
								audioService.getPauseAction(), null,
								Radio103581.this,
								audioService.getClass());
						startService(intent);
					}
				}
				break;
			// Stop follows the same rule as pause: only the service's current track in this
			// playlist is affected.
			case 17:
				if ((audioService != null) && (playlist != null)) {
					boolean isCurrentTrack = playlist
							.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(index);
					if (isCurrentTrack) {
						audioService.updatePlaylist();
						audioService.setAutoStart(false);
						Intent intent = new Intent(
								audioService.getStopAction(), null,
								Radio103581.this,
								audioService.getClass());
						startService(intent);
					}
				}
				break;
			case 18:
				// delete file
				if ((audioService != null) && (playlist != null)) {
					// For the current track playback is cleared and the list always redrawn; for
					// another track only the cached progress is reset, and the list is redrawn
					// only when the cache service is bound to do that.
					boolean needsRefresh = false;
					boolean isCurrentTrack = playlist
							.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(index);
					if (isCurrentTrack) {
						audioService.updatePlaylist();
						audioService.setAutoStart(false);
						needsRefresh = true;
						audioService.clearPlayback();
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(index),
									0);
						}
					} else {
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(index),
									0);
							needsRefresh = true;
						}
					}
					if (needsRefresh) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			// Deletes the cached download through the bound cache service, or by starting it with
			// a DELETE intent for the item's URI.
			case 19:
				// delete download
				if (playlist != null) {
					AudioItem item = playlist.getItem(index);
					if (item != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteItem(item
									.getUri());
						} else {
							// start service
							Intent intent = new Intent(
									"com.mivorio.dev260045.app472730.AudioCache.action.DELETE",
									null, getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.mivorio.dev260045.app472730.extra.FROM_URI",
									item.getUri());
							startService(intent);
						}
					}
				}
				break;
			// Unknown groups are left to the superclass, which decides the result.
			default:
				result = super.onContextItemSelected(aItem);
				break;
			}
		} else {
			result = super.onContextItemSelected(aItem);
		}

		return result;
	}

	@Override
	public void onCreate(Bundle aSavedInstanceState) {
		super.onCreate(aSavedInstanceState);

		// The layout must contain the list and the music_controls stub that the radio controls are
		// inflated into.
		setContentView(R.layout.audio_list);

		// inflate the radio controls into the placeholder
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			// With -1, View.NO_ID, the inflated controls keep the root id from their own layout.
			stub.setInflatedId(-1);
			View inflatedView = stub.inflate();
			if (inflatedView == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView) inflatedView
						.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						// If parsing fails the title keeps its default color.
						int textColor = ColorParser
								.parse("#bebebe");
						trackTitle.setTextColor(textColor);
					} catch (IllegalArgumentException x) {
						; // ignore
					}
				}
			}
		}

		// set up buttons
		if (playButton == null) {
			// Buttons are looked up only if not already held; clicks go to onClick through this
			// activity.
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

		// The theme is resolved once; later calls to onCreate on the same instance keep it.
		if (themeResId == -1) {
			themeResId = ActivityUtils.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActivityUtils.setupActionBar(actionBar, false, styleHelper.shouldUseHomeAsUp(this, "list"));
			ActivityUtils.applyTheme(this, actionBar, themeResId);
		}
		ListView listView = getListView();
		// A long press on a row builds its menu in onCreateContextMenu.
		registerForContextMenu(listView);
		View toolbar = findViewById(R.id.background_frosting);

		if (toolbar != null) {
			toolbar.setBackgroundColor(0x7F333333);
		}
		boolean hasTrackInfo = false;
		// Restores the track-info dialog fields, status title and refresh flags saved by
		// onSaveInstanceState, under the same keys.
		if (aSavedInstanceState != null) {
			showingTrackInfo = aSavedInstanceState
					.getBoolean("ShowingTrackInfo");
			lastBad7Html = aSavedInstanceState.getString("LastBad7Html");
			String message = "got mLastBad7Html: " + lastBad7Html;
			pendingItem = (AudioItem) aSavedInstanceState.getParcelable("GettingTrackInfo");
			// A track-info fetch or an open info dialog before recreation marks the track info as
			// in progress.
			if (pendingItem != null) {
				hasTrackInfo = true;
			}
			if (showingTrackInfo) {
				hasTrackInfo = true;
			}

			trackInfoTitle = aSavedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = aSavedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = aSavedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = aSavedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = aSavedInstanceState
					.getString("TrackInfoShoutcast");
			trackInfoDescription = aSavedInstanceState
					.getString("TrackInfoDescription");
			trackInfoScrollY = aSavedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = aSavedInstanceState.getString("StatusText");
			// The restored title is shown at once, before any service broadcast arrives.
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			// These flags let onCreateOptionsMenu show the refresh item and its progress as before
			// the recreation.
			progressWhenReady = aSavedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = aSavedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = aSavedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		pendingListRefresh = false;
		// Only when the manager is idle does the screen start its own load or build. An expandable
		// playlist is loaded with a 24 hour limit, 24*60*60*1000 = 86,400,000 ms, or with 0 when
		// track info was in progress.
		if (!Radio103581_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio103581_track_types,
					R.array.Radio103581_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				long maxAgeMillis = 0;
				if (!showingTrackInfo && !hasTrackInfo) {
					maxAgeMillis = 24 * 60 * 60 * 1000; // 24 hours
				}
				loadPlaylist(maxAgeMillis);
			} else {
				// A non-expandable playlist is built directly from the four resource arrays, with
				// the current shuffle mode and repeat off, and the list is filled at once.
				ShuffleMode mode = getPlaylistMode();
				playlist = new PlaylistExpander(this).setFolder("Radio103581/radio_playlist_472730_260045_103581").
						setResources(this, R.array.Radio103581_track_files,
								R.array.Radio103581_track_titles,
								R.array.Radio103581_track_descriptions,
								R.array.Radio103581_track_types).setLoadMode(
								ExpandMode.AUTOMATIC).setShuffleMode(mode)
						.setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
				updateListAdapter(listView);
			}
		} else {
			// With the manager busy, a fresh start works out the flags itself while a recreation
			// keeps the restored ones; the playlist arrives later through the playlist receiver.
			if (aSavedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
						R.array.Radio103581_track_types,
						R.array.Radio103581_track_files);
			}
			if (Radio103581_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Hardware volume keys on this screen adjust the music stream.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.attach(this, (LinearLayout) findViewById(R.id.contentLayout));
		ThemeHelper.apply(this);

		// Records the display rotation as one of the Surface.ROTATION_ constants.
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		if (display != null) {
			// get value like Surface.ROTATION_0
			lastRotation = display.getRotation();
		}
	}

	// context menu creation
	@Override
	public void onCreateContextMenu(ContextMenu aMenu,
			View aView, ContextMenu.ContextMenuInfo aMenuInfo) {
		super.onCreateContextMenu(aMenu, aView, aMenuInfo);

		// Menu items get the raw list position as their id, and onContextItemSelected adds
		// listOffset again, so listOffset must not change between building and selecting the menu.
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) aMenuInfo;
		int index = info.position + listOffset;
		if (playlist != null) {
			if (playlist.isValidIndex(index)) {
				AudioItem item = playlist.getItem(index);
				if (item != null) {
					String title = item.getTitle();
					aMenu.setHeaderTitle(title);
					// Track info is offered only when the row has an item; the sound and share
					// items below depend only on a valid index and their flags.
					aMenu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
				} else {
					aMenu.setHeaderTitle(R.string.audio_context_menu_title);
				}

				// The ringtone entry also requires telephony; hasTelephony treats a missing
				// telephony manager as present.
				if (ringtoneEnabled && hasTelephony()) {
					aMenu.add(
							1,
							info.position,
							0,
							R.string.audio_context_menu_ringtone);
				}
				if (notificationEnabled) {
					aMenu.add(
							2,
							info.position,
							0,
							R.string.audio_context_menu_notification_sound);
				}
				if (alarmEnabled) {
					aMenu.add(3, info.position, 0,
							R.string.audio_context_menu_alarm_sound);
				}
				if (shareEnabled) {
					aMenu.add(4, info.position, 0,
							R.string.audio_context_menu_share);
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialogs shown with showDialog are created once per id and reused, so per-show content is
		// filled in onPrepareDialog; ids 2 and 3 are the track info dialog and its progress
		// dialog.
		Dialog dialog;
		switch (id) {
		case 0:
			dialog = DialogFactory.create(this);
			break;
		case 2:
			// Kept in a field so onPrepareDialog and onSaveInstanceState can reach the dialog's
			// views.
			trackInfoView = LayoutInflater.from(this).inflate(
					R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new DialogDismissListener(this))
							.setOnCancelListener(new DismissCancelListener2(this)).create();
			break;

		case 3:
			ProgressDialog progressDialog;
			progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			// Cancelling the progress dialog hands the activity to CancelTaskListener103581.
			progressDialog.setOnCancelListener(new CancelTaskListener103581(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The share action provider is configured only when shareVisible is true; otherwise the
		// share item is removed from the menu.
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareVisible) {
			final MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem
						.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider
					.setShareHistoryFileName("share_history.xml");
					Intent shareIntent = createShareIntent();
					shareActionProvider.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);
		// refreshMenuItem is kept so showRefreshProgress can swap its action view; a progress
		// request made before the menu existed is replayed here.
		if (needRefreshAction) {
			refreshMenuItem = menu
					.findItem(R.id.refresh);
			// show progress if it was started while menu items were still
			// being created
			if (progressWhenReady) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	protected void onDestroy() {
		// Cancels any pending track-info task and drops references to the service, the pending
		// item and the background drawables.
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		AudioService service = audioService;
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		pendingItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	// list item click handler
	@Override
	protected void onListItemClick(ListView aListView, View aView, int position,
			long id) {
		// Turns the list position into a playlist index; negative indices are not played.
		int index = position + listOffset;

		// player state bar may be showing
		if (index >= 0) {
			playTrack(index);
		}

		super.onListItemClick(aListView, aView, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem aItem) {
		boolean result = false;

		switch (aItem.getItemId()) {

		case R.id.stop:
			// stop the service unless it is not running
			if (audioService != null) {
				Intent intent = new Intent(
						audioService.getStopAction(), null, this,
						audioService.getClass());
				startService(intent);
			}
			result = true;
			break;

		// The scroll position is saved before the playlist is rebuilt, so updateListAdapter can
		// restore it afterwards.
		case R.id.refresh:
			savePlaybackState();
			expandPlaylist();
			result = true;
			break;

		case R.id.share:
			startActivity(createShareIntent());
			result = true;
			break;

		// The shuffle cases leave result false, so the item still reaches ActivityUtils and the
		// superclass.
		case R.id.shuffle_mode_on:
			setPlaylistMode(ShuffleMode.SHUFFLE, null);
			break;

		case R.id.shuffle_mode_off:
			setPlaylistMode(ShuffleMode.SEQUENTIAL, null);
			break;

		// Repeat items are handled here only when a playlist exists; without one they fall through
		// to ActivityUtils and the superclass.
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
				setRepeatMode(RepeatMode.ALL_TRACKS,
						null);
				result = true;
			}
			break;

		// Always shows the no_current_track toast and reports the item as handled.
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			result = true;
			break;

		default:
			break;
		}
		// Items not handled above go to ActivityUtils first, then to the superclass.
		if (!result) {
			result = ActivityUtils.handleOptionsItem(this, aItem);
		}

		if (!result) {
			result = super.onOptionsItemSelected(aItem);
		}
		return result;
	}

	@Override
	protected void onPause() {
		// Every time the screen leaves the foreground the scroll position and playback state are
		// written to preferences.
		ActivityTracker.onPause(this);
		super.onPause();
		savePlaybackState();
		stateRetained = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Dialog 2 fills five sections from the trackInfo fields, showing each heading, line and
		// text only when its string is non-empty; dialog 3 starts fetching details for
		// pendingItem.
		super.onPrepareDialog(id, dialog);
		TextView titleText;
		TextView bodyText;
		View header;
		View line;
		View view;
		if (id == 2) {
			// track has information
			if (showingTrackInfo && (trackInfoView != null)) {
				titleText = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (titleText != null) {
					// An empty or null title falls back to the track_has_no_title string.
					if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				header = trackInfoView.findViewById(R.id.artist_heading);
				line = trackInfoView.findViewById(R.id.artist_line);
				bodyText = (TextView) trackInfoView.findViewById(R.id.artist_text);

				if ((trackInfoArtist != null)
						&& (trackInfoArtist.length() > 0)) {
					if (header != null) {
						header.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (bodyText != null) {
						bodyText.setText(trackInfoArtist);
						bodyText.setVisibility(View.VISIBLE);
					}
				} else {
					if (header != null) {
						header.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (bodyText != null) {
						bodyText.setVisibility(View.GONE);
					}
				}

				header = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				bodyText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null)
						&& (trackInfoAlbum.length() > 0)) {
					if (header != null) {
						header.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (bodyText != null) {
						bodyText.setText(trackInfoAlbum);
						bodyText.setVisibility(View.VISIBLE);
					}
				} else {
					if (header != null) {
						header.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (bodyText != null) {
						bodyText.setVisibility(View.GONE);
					}
				}

				header = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				bodyText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if ((trackInfoYear != null)
						&& (trackInfoYear.length() > 0)) {
					if (header != null) {
						header.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (bodyText != null) {
						bodyText.setText(trackInfoYear);
						bodyText.setVisibility(View.VISIBLE);
					}
				} else {
					if (header != null) {
						header.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (bodyText != null) {
						bodyText.setVisibility(View.GONE);
					}
				}

				header = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				bodyText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null)
						&& (trackInfoShoutcast.length() > 0)) {
					if (header != null) {
						header.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (bodyText != null) {
						bodyText.setText(trackInfoShoutcast);
						bodyText.setVisibility(View.VISIBLE);
					}
				} else {
					if (header != null) {
						header.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (bodyText != null) {
						bodyText.setVisibility(View.GONE);
					}
				}

				header = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				bodyText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if ((trackInfoDescription != null)
						&& (trackInfoDescription.length() > 0)) {
					if (header != null) {
						header.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (bodyText != null) {
						bodyText.setText(trackInfoDescription);
						bodyText.setVisibility(View.VISIBLE);
						// Posted to the scroll view so it runs on a later pass of the UI thread,
						// after the description text has been set.
						view = trackInfoView.findViewById(R.id.scrollview);
						if (view != null) {
							view.post(new ScrollRunnable103581(this, (ScrollView) view));
						}
					}
				} else {
					if (header != null) {
						header.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (bodyText != null) {
						bodyText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// get track info
			AudioItem item = pendingItem;
			// Without a pending item there is nothing to fetch, so an error toast is posted
			// instead.
			if (item != null) {
				// Live streams are queried with StreamInfoTask; a stream whose URI matches
				// lastBad7Html gets empty info posted directly, without a network fetch.
				if (item.getSource().isLive()) {
					// skip repeated notices for the same stream
					if (isNewTrackInfo(item.getUri())) {
						pendingItem = item;
						TrackLoadListener trackListener = new TrackLoadListener(
								this, item);
						StreamInfoTask metadataTask = new StreamInfoTask(
								trackListener);
						pendingTask = metadataTask;
						metadataTask.execute(item.getUri());
					} else {
						postTrackInfo(item, StreamInfo.empty());
					}
				} else {
					// Files are read with TrackInfoCallback2: assets through MetadataLoadTask,
					// other items through TrackMetadataTask by URI.
					pendingItem = item;
					TrackInfoCallback2 trackInfoCallback = new TrackInfoCallback2(
							this, item);
					if (item.isAsset()) {
						MetadataLoadTask assetInfoTask = new MetadataLoadTask(
								trackInfoCallback);
						pendingTask = assetInfoTask;
						try {
							String path = item.getUri();
							// Asset paths are relative to the playlist folder; for example folder
							// "Radio103581/radio_playlist_472730_260045_103581" and path "a.mp3"
							// open "Radio103581/radio_playlist_472730_260045_103581/a.mp3".
							String playlistFolder = (playlist != null) ? playlist.getFolder() : null;
							if ((playlistFolder != null) && !"".equals(playlistFolder)) {
								path = playlistFolder + "/" + path;
							}
							assetInfoTask.execute(getAssets().openFd(path));
						} catch (IOException e1) {
							// If the asset cannot be opened, the pending task and item are cleared
							// so a later save does not record them, and TrackLoadedRunnable is
							// posted for the item.
							e1.printStackTrace();
							pendingTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new TrackLoadedRunnable(this, item));
							}
						}
					} else {
						TrackMetadataTask streamLoader = new TrackMetadataTask(
								trackInfoCallback);
						pendingTask = streamLoader;
						streamLoader.execute(new String[] {item.getUri()});
					}
				}
			} else {
				if (handler != null) {
					handler.post(new UnableToGetInfoToast(this));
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
		// Only expandable playlists are refreshed: EXPANDED status expands again, SAVED loads with
		// a 24 hour limit, and any other status does nothing.
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus playlistStatus = Radio103581_PlaylistManager
					.readStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylist(24 * 60 * 60 * 1000); // 24 hours
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle aState) {
		super.onRestoreInstanceState(aState);
		// Held until onResume, which applies it to the list view once and then clears it.
		listState = aState.getParcelable("listState");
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
		// Marks that a configuration change is retaining the instance; onPause clears the flag
		// again.
		stateRetained = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle aOutState) {
		super.onSaveInstanceState(aOutState);
		// Every key written here is read back in onCreate or onRestoreInstanceState under the same
		// name.
		listState = getListView().onSaveInstanceState();
		aOutState.putParcelable("listState", listState);
		if (pendingItem != null) {
			aOutState.putParcelable("GettingTrackInfo", pendingItem);
		}
		aOutState.putString("LastBad7Html", lastBad7Html);
		aOutState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The info dialog's scroll offset is saved only while that dialog is showing; otherwise
		// the earlier trackInfoScrollY value is not written.
		if (showingTrackInfo && (trackInfoView != null)) {
			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				trackInfoScrollY = view.getScrollY();
				aOutState
				.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		aOutState.putString("TrackInfoTitle", trackInfoTitle);
		aOutState.putString("TrackInfoAlbum", trackInfoAlbum);
		aOutState.putString("TrackInfoArtist", trackInfoArtist);
		aOutState.putString("TrackInfoYear", trackInfoYear);
		aOutState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		aOutState.putString("TrackInfoDescription", trackInfoDescription);
		aOutState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
		aOutState.putBoolean("NeedRefreshAction", needRefreshAction);
		aOutState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		aOutState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		// Starts binding, receivers and UI state each time the screen becomes visible; onStop
		// undoes all of them.
		super.onStart();
		ActivityTracker.onStart(this);

		ActionBar actionBar = getSupportActionBar();
		ActivityUtils.updateActionBar(actionBar, themeResId);
		playerMode = PodcastPreferences.getDefaultPlayMode(this);
		// Binds with the START action and player type 3, unless a bind is already in place or
		// pending.
		if (!serviceBound) {
			if (!bindPending) {
				bindPending = true;
				// set up service
				Intent intent = new Intent(
						"com.mivorio.dev260045.app472730.audio.action.START",
						null, this, AudioService.class);
				intent.putExtra("com.mivorio.dev260045.app472730.extra.PLAYER_TYPE",
						3);
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			}
		}

		// Each receiver is created and registered only when onStop has cleared the previous one,
		// so a second onStart without onStop does not register twice.
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev260045.app472730.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev260045.app472730.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev260045.app472730.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev260045.app472730.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev260045.app472730.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			audioReceiver = new Radio103581$AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev260045.app472730.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev260045.app472730.SetRingtoneService.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			ringtoneReceiver = new Radio103581$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev260045.app472730.Radio103581.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev260045.app472730.Radio103581.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev260045.app472730.Radio103581.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev260045.app472730.Radio103581.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev260045.app472730.Radio103581.PlaylistManager.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			playlistReceiver = new Radio103581$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}

		// Brings the buttons and time text up to date, which only has effect once the service is
		// bound and playing this playlist.
		updatePlaybackUi();

	}

	@Override
	protected void onStop() {
		super.onStop();
		// An expandable playlist is saved when leaving, unless the manager is already saving or
		// expanding it.
		if (playlistExpandable) {
			if (!Radio103581_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}

		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		if (serviceBound || bindPending) {
			// This unbinds after a connection or while a bind is pending. bindPending is cleared
			// too, so the next onStart binds again.
			unbindService(playerConnection);
			serviceBound = false;
			bindPending = false;
		}

		// Receivers are dropped here, so service and playlist broadcasts sent while the screen is
		// stopped are not seen.
		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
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
			timeCurrentView.removeCallbacks(timeUpdater);
		}

		// clear views for garbage collection
		trackTitleView = null;
		// Views cleared here are looked up again lazily by setTrackTitle, setTimeText and
		// resetSeekBar.
		seekBar = null;

		// The refresh indicator is hidden when leaving; onCreate shows it again after recreation
		// if the manager is still expanding.
		hideRefreshProgress();
		ActivityTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			final int viewId = v.getId();
			if (viewId == R.id.play) {
				// Play hands the playlist to the service and asks it to play the playlist's
				// current index, or 0 without a playlist, with player type 3.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.updatePlaylist();

					Intent intent = new Intent(
							audioService.getPlayAction(),
							null, Radio103581.this, audioService.getClass());
					int index = (playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev260045.app472730.extra.TRACK_INDEX", index);
					intent.putExtra("com.mivorio.dev260045.app472730.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(
							audioService.getPauseAction(),
							null, Radio103581.this, audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(
							audioService.getStopAction(), null,
							Radio103581.this, audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.prev) {
				// When the service plays this playlist, rewind and skip go to the service;
				// otherwise only the playlist's own current index moves and the list is redrawn.
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(
							audioService.getRewindAction(), null,
							Radio103581.this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.next) {
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(
							audioService.getSkipAction(), null,
							Radio103581.this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.advance(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL counts as shuffling, so this toggles between the
				// two modes and confirms with a toast.
				ShuffleMode mode = getPlaylistMode();
				if (mode == ShuffleMode.SEQUENTIAL) {
					setPlaylistMode(ShuffleMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(ShuffleMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, starting from the stored
				// REPEAT_MODE preference rather than the playlist; an unknown stored name throws
				// from valueOf.
				RepeatMode mode = RepeatMode.valueOf(getSharedPreferences(
						"com.mivorio.dev260045.app472730.AudioActivity", MODE_PRIVATE)
						.getString("REPEAT_MODE", RepeatMode.OFF.name()));
				switch (mode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF,
							getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	/* package */ final void setTrackTitle(final String text) {
		// statusText keeps the last title shown; the receivers compare it with no_track, and
		// onSaveInstanceState saves it.
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/* package */ void updateListAdapter(ListView aListView) {
		// The first call creates the PlaylistAdapter; later calls hand the same adapter the
		// current playlist.
		if (aListView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio103581));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// restore the saved list position
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				// Restores the scroll position written by savePlaybackState, with index 0 and
				// offset 0 when nothing was saved.
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);

				getListView().setSelectionFromTop(index, top);
			}

			// A pending refresh plays track 0 when the service is idle, or paused on another
			// playlist; the flag stays set until a playlist and a service are both present.
			if (pendingListRefresh &&
					(playlist != null) && (audioService != null)) {
				boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService
						.getPlaylist());

				if (audioService.isIdle()
						||
						(audioService.isPaused() && !isCurrentPlaylist)) {
					playTrack(0);
				}

				pendingListRefresh = false;
			}
		}
	}

	/* package */ void playTrack(int index) {
		if (playlist != null) {
			// The playlist's index moves even without a bound service, so the next play uses it.
			playlist.setCurrentIndex(index);
		}
		// The list adapter must already be set; the item is looked up by the same index the
		// playlist uses.
		if (((AudioItem) getListAdapter().getItem(index) != null) && (audioService != null)) {
			audioService.setPlaylist(playlist);
			audioService.updatePlaylist();
			audioService.setAutoStart(false);
			Intent intent = new Intent(
					audioService.getPlayAction(), null,
					this, audioService.getClass());
			intent.putExtra("com.mivorio.dev260045.app472730.extra.TRACK_INDEX", index);
			startService(intent);
			// Clearing the cached view makes updatePlaybackUi, which sets the title only while
			// this is null, take the title from the service again.
			trackTitleView = null;
			// If the service is not bound yet and no bind is pending, the bind reuses the play
			// intent.
			if (!serviceBound) {
				if (!bindPending) {
					bindPending = true;
					bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
				}
			} else {
				updatePlaybackUi();
			}
		}
	}


	private Intent createShareIntent() {
		// Share text comes from the service's now-playing text plus the item's URI when it is
		// shown, else from the playlist's current item, and finally from the theme name when both
		// give "".
		String s = ""; // empty string means to use default text for intent
		if ((audioService != null) && audioService.hasTrack()) {
			String text = audioService.getNowPlayingText();
			if ((text != null) && (text.length() > 0)
					&& !text.equals(getString(R.string.no_track))) {
				s = getString(R.string.listening_to, text);
			}
			AudioItem item = audioService.getCurrentItem();
			if ((item != null) && item.isShowUri()) {
				if (s.length() > 0) {
					s += " ";
				}
				s += item.getUri();
			}
		} else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			// nothing playing, but we have a playlist
			AudioItem item = playlist.getCurrentItem();
			s = getNowPlayingText(item);
		}
		if (s.length() == 0) {
			s = getString(R.string.listening_to,
					ActivityUtils.getThemeName(this, themeResId));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, s);
		return intent;
	}

	/**
	 * Null until onCreateOptionsMenu runs, and null again when the menu has no refresh item.
	 */
	private MenuItem refreshMenuItem;
	private boolean needRefreshAction;
	private boolean progressWhenReady; // menu item is not ready yet
	private int lastRotation = -1;

	private void showRefreshProgress() {
		// Before the menu exists the request is remembered in progressWhenReady, and
		// onCreateOptionsMenu applies it.
		if (refreshMenuItem != null) {
			refreshMenuItem
			.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		} else {
			progressWhenReady = true;
		}
	}

	/* package */ final void hideRefreshProgress() {
		// Clears the pending request too, so a later menu creation does not bring the indicator
		// back.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressWhenReady = false;
	}

	// UI elements
	private TextView trackTitleView;

	/* package */ final void updatePlaybackUi() {
		// Does nothing unless the service plays this playlist. A position of -1 shows "0:00";
		// while playing, the updater is removed and reposted so only one is ever pending.
		if ((audioService != null) && isPlayingThisPlaylist()) {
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
					if (timeCurrentView != null) {
						// update time after 1 second
						timeCurrentView.removeCallbacks(timeUpdater);
						timeCurrentView.postDelayed(timeUpdater, 1000);
					}
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/* package */ final void savePlaylist() {
		// The playlist goes to the manager through its static current-playlist slot rather than in
		// the intent, under the same file name that loading and expanding use.
		Intent intent = new Intent("com.mivorio.dev260045.app472730.Radio103581.PlaylistManager.action.SAVE",
				null, this, Radio103581_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME",
				"Radio103581_playlist.json");
		// put the current playlist in there
		Radio103581_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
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

	/* package */ final boolean isPlayingThisPlaylist() {
		return (audioService != null) && (playlist != null)
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/* package */ void updatePlayPauseButtons(boolean isPlaying) {
		// A request to show the pause button is turned into showing play when the service is
		// playing another playlist; exactly one of the two buttons is visible afterwards.
		isPlaying = (isPlaying && isPlayingThisPlaylist());
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
		}
	}

	private boolean hasTelephony() {
		TelephonyManager telephonyMgr = (TelephonyManager) getSystemService(android.content.Context.TELEPHONY_SERVICE);
		// Only a telephony manager that reports PHONE_TYPE_NONE counts as no telephony; a missing
		// manager counts as having it.
		return (telephonyMgr == null)
				|| (telephonyMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/* package */ void setTimeText(String text) {
		// The time view is found on first use and then reused until onStop.
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	/* package */ final void stopTimeBlink() {
		// Stops blinking only once the time view has been found, and leaves the time text visible.
		if ((progressTimer != null) && (timeCurrentView != null)) {
			progressTimer.stopBlinking();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/* package */ final void startTimeBlink() {
		if (progressTimer != null) {
			progressTimer.startBlinking();
		}
	}

	/* package */ final void resetSeekBar() {
		// Resets the seek bar to 0 when it can be found, and always sets the time text to "0:00".
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

	/* package */ static boolean hasSeekBar() {
		// These static answers are fixed; callers in the receivers ignore the returned values.
		return false;
	}

	/* package */ static boolean hasTimeDisplay() {
		return true;
	}

	/* package */ static boolean showsNowPlayingText() {
		return true;
	}

	/* package */ static boolean usesAudioCache() {
		return false;
	}

	/* package */ final boolean isCached(String path) {
		// True only when the cache service is bound, the path is non-empty and a file exists at
		// the path the cache service maps it to.
		return (audioCacheService != null) && (path != null) && (path.length() > 0)
				&& new File(audioCacheService.getFilePath(path)).exists();
	}

	/* package */ final void expandPlaylist() {
		// An empty playlist without resource data is handed to the manager's static slot, and the
		// resource ids travel in the intent so the manager can fill and save it; progress shows
		// until an EXPANDED or ERROR_EXPANDING broadcast.
		Intent intent = new Intent(
				"com.mivorio.dev260045.app472730.Radio103581.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Radio103581_PlaylistManager.class);
		ShuffleMode mode = getPlaylistMode();
		Playlist newPlaylist = new PlaylistExpander(this).
				setFolder("Radio103581/radio_playlist_472730_260045_103581").
				setLoadMode(ExpandMode.AUTOMATIC).setShuffleMode(
						mode).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName())
						.build();
		if (newPlaylist != null) {
			// pass resource ids instead of the item data
			Radio103581_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio103581_track_files);
			intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio103581_track_titles);
			intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio103581_track_descriptions);
			intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio103581_track_types);
			intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME",
					"Radio103581_playlist.json");
			intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(intent);
			showRefreshProgress();
		} else {
			// If no playlist could be built, a toast is shown and the list is refreshed with the
			// existing playlist.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	private void loadPlaylist(long maxAge) {
		// maxAge is in milliseconds; the playlist receiver handles PLAYLIST_LOADED by installing
		// the result and PLAYLIST_NOT_LOADED by calling expandPlaylist.
		Intent intent = new Intent(
				"com.mivorio.dev260045.app472730.Radio103581.PlaylistManager.action.LOAD",
				null, this, Radio103581_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME",
				"Radio103581_playlist.json");
		intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAge);
		startService(intent);
	}

	/* package */ final ShuffleMode getPlaylistMode() {
		ShuffleMode mode;
		// The mode comes from this playlist, then the service, else SEQUENTIAL.
		mode = null;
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

	private void setPlaylistMode(ShuffleMode mode, String aToast) {
		// The mode is applied to both the activity's and the service's playlist, which may be one
		// object, then persisted as PLAYLIST_MODE; the toast is shown only for non-empty text.
		if (playlist != null) {
			playlist.setShuffleMode(mode);
		}
		Playlist curPlaylist = null;
		if (audioService != null) {
			curPlaylist = audioService.getPlaylist();
		}
		if (curPlaylist != null) {
			curPlaylist.setShuffleMode(mode);
		}

		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev260045.app472730.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		if ((aToast != null) && (aToast.length() > 0)) {
			showToast(aToast);
		}
	}

	private void setRepeatMode(RepeatMode mode, String aToast) {
		// The service is told through its own setter, and the REPEAT_MODE preference written here
		// is what the repeat indicator cycles from in onClick.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev260045.app472730.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if ((aToast != null) && (aToast.length() > 0)) {
			showToast(aToast);
		}
	}

	private void showToast(String text) {
		if ((text != null) && (text.length() > 0)) {
			// One Toast is created and reused, so quick toggles change its text instead of queuing
			// separate toasts.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	private void savePlaybackState() {
		// Stores the first visible row and its top offset in pixels; for example row 5 starting 20
		// px above the list gives listIndex 5 and listTop -20, which updateListAdapter passes to
		// setSelectionFromTop.
		int index = getListView().getFirstVisiblePosition();
		View listItem = getListView().getChildAt(0);
		int top = (listItem == null ? 0 : listItem.getTop());

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState()
							.name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	// convenience method for callbacks
	/* package */ final boolean isNewTrackInfo(String html) {
		// A null URI is never new, so such a live item gets no metadata fetch.
		return ((html != null) && !html.equals(lastBad7Html));
	}

	private void setRingtone(int index, int type) {
		// Needs mounted external storage and a valid non-live item; ringtones also need telephony.
		// Otherwise the item, its folder and the type go to SetRingtoneService, whose result
		// broadcasts reach the ringtone receiver.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				if (item != null) {
					if (item.getSource().isLive()) {
						// can not set streams as ringtones
						Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream,
										getRingtoneTypeName(type)),
										Toast.LENGTH_LONG).show();

					} else if (!hasTelephony()
							&& (type == RingtoneManager.TYPE_RINGTONE)) {
						// can not set ringtones on Wi-Fi devices
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this,
								SetRingtoneService.class);
						intent.putExtra(
								"com.mivorio.dev260045.app472730.SetRingtoneService.AUDIO_ITEM",
								item);
						intent.putExtra(
								"com.mivorio.dev260045.app472730.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						intent.putExtra(
								"com.mivorio.dev260045.app472730.SetRingtoneService.RINGTONE_TYPE",
								type);
						startService(intent);
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							getRingtoneTypeName(type)), Toast.LENGTH_LONG)
							.show();
		}
	}

	private String getRingtoneTypeName(int type) {
		String result;
		// Only the three RingtoneManager types used by the context menu are accepted; any other
		// value throws.
		if (type == RingtoneManager.TYPE_RINGTONE) {
			result = getString(R.string.ringtone);
		} else if (type == RingtoneManager.TYPE_NOTIFICATION) {
			result = getString(R.string.notification_sound);
		} else if (type == RingtoneManager.TYPE_ALARM) {
			result = getString(R.string.alarm_sound);
		} else {
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return result;
	}

	/**
	 * Passed to both bindService and unbindService, so the same instance must be kept for the
	 * activity's lifetime.
	 */
	private final ServiceConnection playerConnection = new PlayerConnection(this);

	private final ServiceConnection cacheConnection = new CacheConnection(this);

	// convenience method
	/* package */ final String getNowPlayingText(AudioItem item) {
		String text;

		// Example: title "Song", artist "A", year "1999" gives "Song (A, 1999)". A link path is
		// appended after a space. An empty title uses the path instead. A non-empty result is
		// wrapped in listening_to; an empty one stays "".
		if (item != null) {
			text = item.getTitle();
			if ((text != null) && (text.length() > 0)) {
				// check for additional info
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = ((artist != null) && (artist.length() > 0));
				boolean hasAlbum = ((album != null) && (album.length() > 0));
				boolean hasYear = ((year != null) && (year.length() > 0));
				// Present parts are joined with ", " in the order artist, album, year; for example
				// title "Song" with only album "B" and year "1999" gives "Song (B, 1999)".
				if (hasArtist || hasAlbum || hasYear) {
					String s = text + " (";
					if (hasArtist) {
						s += artist;
						if (hasAlbum) {
							s += ", ";
							s += album;
						}
						if (hasYear) {
							s += ", ";
							s += year;
						}
					} else if (hasAlbum) {
						s += album;
						if (hasYear) {
							s += ", ";
							s += year;
						}
					} else if (hasYear) {
						s += year;
					}

					s += ")";
					text = s;
				}

				if (item.isShowUri()) {
					if (text.length() > 0) {
						text += " ";
					}
					text += item.getUri();
				}
			} else {
				// A null or empty path with an empty title yields "", which the caller must
				// handle.
				String s = item.getUri();
				if (s != null) {
					if (s.length() > 0) {
						text = item.getUri();
					} else {
						text = "";
					}
				} else {
					text = "";
				}
			}
		} else {
			text = "";
		}

		return (text.length() > 0) ? getString(R.string.listening_to, text) : "";
	}

	/* package */ final void postTrackInfo(AudioItem item, StreamInfo info) {
		// The pending task and item are cleared before posting, so a state save after this point
		// no longer records the item.
		pendingTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new LoadTrackRunnable(this, item, info));
		}
	}

	// fills the track info dialog fields from the item and its stream metadata
	/* package */ final void setTrackInfo(AudioItem item, StreamInfo info) {
		// Empty info is detected by identity with StreamInfo.empty(). With a song title the dialog
		// title gets a blank line before it, for example "Station", blank line, "Tune"; status is
		// online when non-zero, and the listener counts and bitrate are given one per line.
		if ((info != null) && (info != StreamInfo.empty())) {
			String separator = System.getProperty("line.separator");
			if (info.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + separator + separator + info.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
					.append(info.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(separator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(info.getCurrentListeners()),
							Integer.valueOf(info.getUniqueListeners()))).append(separator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(info.getPeakListeners()))).append(separator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(info.getMaxListeners()))).append(separator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(info.getBitrate()))).toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always emptied, so those dialog sections stay hidden and only
		// title, stream details and description show.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	// hands the new playlist to the audio service, keeping its current track
	/* package */ final void updateServicePlaylist(Playlist newPlaylist) {
		// If the service's playlist does not match the activity's, a different playlist is left
		// unchanged and the method returns; if it is the same playlist, its current track carries
		// over to the new one. The playback state is copied and the new playlist installed.
		if ((audioService != null) && (newPlaylist != null)) {
			Playlist oldPlaylist = audioService.getPlaylist();
			if (oldPlaylist != null) {
				Playlist.reset();
				if (!oldPlaylist.matches((Object) playlist)) {
					if (!oldPlaylist.isSamePlaylist(newPlaylist)) {
						// don't update the current playlist
						return;
					}
					int position = oldPlaylist.getCurrentIndex();
					// The old index counts as stale when it is -1 or points at an item other than
					// the service's current one. The item is then searched for in the new
					// playlist, first by item and then by URI; for example if it moved from index
					// 3 to 5, position becomes 5.
					if ((position == -1) || !AudioItem.isSame(oldPlaylist.getItem(position),
							audioService.getCurrentItem())) {
						// the index is outdated; look up the position
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							position = newPlaylist.indexOf(item);
							if (position == -1) {
								// try getting the current item by path instead
								position = newPlaylist.indexOf(item.getUri());
							}
						} else {
							position = -1;
						}
					}
					// An index that is not valid leaves the new playlist's own current index
					// untouched.
					if (newPlaylist.isValidIndex(position)) {
						newPlaylist.setCurrentIndex(position);
					}
				}
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.updatePlaylist();
		}
	}
}
