/*
 * Shows one station's playlist as a list with transport controls and drives a bound AudioService
 * by starting it with action intents. The playlist is either built at once by PlaylistExpander
 * from the Radio103538 resource arrays or, when those arrays are expandable, obtained from
 * Radio103538_PlaylistManager through LOAD, EXPAND and SAVE intents; for EXPAND and SAVE the
 * playlist is passed through the manager's static setCurrentPlaylist. Service and manager
 * broadcasts reach receivers that onStart registers and onStop removes. A long press opens a
 * per-row menu for sounds, sharing, cache actions and track info, the last shown through dialogs 3
 * and 2.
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
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

public class Radio103538 extends SherlockListActivity implements View.OnClickListener {
	static boolean keepScreenOn = true;
	private static HomeAsUpResolver homeAsUpResolver = new HomeAsUpResolver();
	/**
	 * -1 means the theme has not been read yet; onCreate then fills it from
	 * ActivityUtils.getThemeId and passes it to the action bar and the share text.
	 */
	int preferredTheme = -1;
	private PlaybackMode podcastPrefs = PlaybackMode.STREAM;
	/**
	 * Package-visible so the receiver and the position runnables can update it. onStop sets it to
	 * null, and the receiver looks it up again on Stopped.
	 */
	SeekBar seekBar;
	/**
	 * Found on first use by setTimeText. timeUpdater is also posted on this view and removed from
	 * it.
	 */
	TextView timeView;
	// For toast notifications
    private Toast toast = null;
    
	// Service values
    AudioService audioService;
	/**
	 * Bound in onStart and in playTrack and unbound in onStop; serviceBound and bindRequested keep
	 * it from being bound twice.
	 */
	private ServiceConnection audioConnection = new PlayerServiceConnection(this);
	/**
	 * Non-null exactly while registered. onStart creates and registers it, and onStop unregisters
	 * it and clears it; the two receivers below follow the same rule.
	 */
	private Radio103538$AudioServiceReceiver audioServiceReceiver;

    private ServiceConnection cacheConnection = new CacheServiceConnection3(this);

    private Radio103538$SetRingtoneReceiver ringtoneReceiver;
    private Radio103538$PlaylistManagerReceiver playlistManagerReceiver;
   	boolean bound;
	boolean serviceBound = false;
	/**
	 * Set as soon as bindService is called, before any connection exists, so a second onStart or
	 * playTrack does not bind again. onStop clears it so the next start can bind.
	 */
	private boolean bindRequested = false;
	boolean blinkOn = false;
	
	// Thread
	private final Handler handler = new Handler();;
	
	// Configuration changes
	private int displayRotation = -1;
	
	// UI elements;
	private TextView trackTitleView;
	/**
	 * Its image and background drawables are dropped in onDestroy.
	 */
	private ImageView frostingView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private View trackInfoView;
	/**
	 * The refresh action's menu item. It is null before the menu is built or when
	 * needRefreshAction is false, and showRefreshProgress then records the request in
	 * progressShowing instead.
	 */
	private MenuItem refreshItem;
	/**
	 * A request to show the refresh spinner that is still waiting for the menu item. It is saved
	 * as StartProgressWhenActionReady so it survives recreation.
	 */
	private boolean progressShowing;
	/**
	 * Whether the options menu keeps its refresh item. onCreate sets it from playlistExpandable,
	 * or it is restored from the saved state.
	 */
	private boolean needRefreshAction;
	/**
	 * Null when no cache service is bound. Download and delete then fall back to intents for
	 * AudioCacheService, while cancel and progress reset do nothing.
	 */
	AudioCacheService cacheService;
	/**
	 * The last text given to setTrackTitle, kept even when the title view is missing. It is saved
	 * across recreation and compared with no_track before the title is cleared.
	 */
	String statusText;

	// Settings
	private boolean ringtoneAllowed = false;
	/**
	 * With these initial values the context menu offers only track info and share; the three sound
	 * groups need their flags set.
	 */
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	private boolean shareProviderEnabled = false;

	// Playlist management
	private boolean playlistExpandable;
	/**
	 * The list scroll state restored in onRestoreInstanceState. onResume applies it once and then
	 * drops it.
	 */
	private Parcelable listState;
	/**
	 * The screen's playlist, null until it is built or delivered. While it is null, most actions
	 * show error_no_playlist or do nothing.
	 */
	Playlist playlist;

	/**
	 * Set in onRetainNonConfigurationInstance and cleared in every onPause.
	 */
	private boolean configChanging;
	/**
	 * When true, the next updateListAdapter with a bound service may start track 0, and then
	 * clears the flag; onCreate starts it as false.
	 */
	boolean needsSync;

	/**
	 * Blinks the time label while playback is paused; BlinkRunnable2 is the callback run every
	 * half second.
	 */
	ProgressIndicator progressPoller = new ProgressIndicator(new BlinkRunnable2(this));
	/**
	 * Posted on timeView to refresh the position once a second while playing; onStop removes it.
	 */
	Runnable timeUpdater = new ProgressRunnable(this);

	/**
	 * Added to list positions to get playlist indexes, both for row clicks and for context menu
	 * item ids.
	 */
	private int listOffset;

	/**
	 * Cancelled and cleared in onStop, and when the progress dialog is cancelled.
	 */
	CacheStatusTaskB infoTask;

	// Used to restore track info dialog state
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The track-info scroll offset. It is saved only while that dialog is showing and restores as
	 * 0 otherwise.
	 */
	int    scrollY;

	CacheStore activeTask;
	/**
	 * The item whose track info is being fetched. It is saved as GettingTrackInfo, and its
	 * presence on restore makes onCreate pass a maxAge of 0 to the playlist load.
	 */
	AudioItem pendingItem;
	/**
	 * The running info lookup. onDestroy cancels it, and showTrackInfo clears it when results
	 * arrive.
	 */
	AsyncTask pendingTask;

	/**
	 * Compared with a live item's uri in onPrepareDialog: an equal uri skips the lookup. It is
	 * volatile, so a write from another thread is seen here.
	 */
	volatile String lastHtml;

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
	 * Dispatches the control buttons by view id. Play, pause and stop need a bound service. Prev
	 * and next go through the service only when it holds this playlist; otherwise they move the
	 * local playlist's position and redraw the list.
	 */
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// The service gets this playlist before PLAY so that TRACK_INDEX refers to it;
					// with no playlist the index sent is 0.
					audioService.setPlaylist(playlist);
					audioService.updatePlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int index = (playlist != null) ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.mivorio.dev260045.app472730.extra.TRACK_INDEX", index);
					// PLAYER_TYPE 3 is the same value onStart sends with the bind intent.
					intent.putExtra("com.mivorio.dev260045.app472730.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.prev) {
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getRewindAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getSkipAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else {
					if (playlist != null) {
						playlist.advance(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
				// Shuffle toggles between its two modes, each with its own toast.
				if (getPlayMode() == ShuffleMode.SEQUENTIAL) {
					setPlayMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setPlayMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box) {
				// The repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. It starts from
				// the REPEAT_MODE preference written by setRepeatMode, not from the playlist.
				RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences(
					"com.mivorio.dev260045.app472730.AudioActivity", 
					Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
				switch (repeatMode) {
					case OFF: setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song)); break;
					case ONE_TRACK: setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs)); break;
					case ALL_TRACKS: setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off)); break;
				}
			}
		}	
	}

	/**
	 * Menu item ids are raw list positions, so listOffset is added back to get the playlist index,
	 * and the group id picks the action. Groups not listed go to the superclass, and an id of -1
	 * skips the switch.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = false;

		int id = item.getItemId();
		if (id != -1) {
			int groupId = item.getGroupId();
			id += listOffset;

			switch (groupId) {
				// Groups 1 to 3 pass the RingtoneManager sound type to setAsSound, but only when
				// the matching permission flag is set.
				case 1: if (ringtoneAllowed) {
						setAsSound(id, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2: if (notificationAllowed) {
						setAsSound(id, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3: if (alarmAllowed) {
						setAsSound(id, RingtoneManager.TYPE_ALARM);
					}
					break;
				// Shares buildNowPlayingText for the item. When that is empty, it falls back to
				// listening_to with the theme name.
				case 4: if (shareAllowed) {
						Intent sendIntent = null;
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(id);
							if (audioItem != null) {
								String title = buildNowPlayingText(audioItem);
								if (title.length() == 0) {
									title = getString(R.string.listening_to, ActivityUtils.getThemeName(this, preferredTheme));
								}
								sendIntent = new Intent(Intent.ACTION_SEND);
								sendIntent.setType("text/plain");
								sendIntent.putExtra(Intent.EXTRA_TEXT, title);
							}
							else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						}
						else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (sendIntent != null) {
							startActivity(sendIntent);
						}
					}
					break;
				// Stores the item in pendingItem and shows dialog 3; that dialog's onPrepareDialog
				// starts the info lookup for it.
				case 6: if (playlist != null) {
						AudioItem audioItem = playlist.getItem(id);
						if (audioItem != null) {
							audioItem.getSource().isLive();
							pendingItem = audioItem;
							showDialog(3);
						}
					}
					break;
				case 11: if (playlist != null) {
						AudioItem audioItem = playlist.getItem(id);
						// Only items for which isDownloadable() holds and getSource().isLive() is false go to the cache.
						// Groups 11 and 12 differ only in the last argument, which matches the
						// AUTOPLAY extra used when no cache service is bound.
						if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSource().isLive()) {
							if (cacheService != null) {
								cacheService.startDownload(audioItem.getUri(), false, true);
							}
							else {
								Intent dlIntent = new Intent("com.mivorio.dev260045.app472730.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								dlIntent.putExtra("com.mivorio.dev260045.app472730.extra.FROM_URI", audioItem.getUri());
								dlIntent.putExtra("com.mivorio.dev260045.app472730.extra.AUTOPLAY", true);
								startService(dlIntent);
							}
						}
					}
					break;
				case 12: if (playlist != null) {
						AudioItem audioItem = playlist.getItem(id);
						if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSource().isLive()) {
							if (cacheService != null) {
								cacheService.startDownload(audioItem.getUri(), false, false);
							}
							else {
								Intent dlIntent = new Intent("com.mivorio.dev260045.app472730.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								dlIntent.putExtra("com.mivorio.dev260045.app472730.extra.FROM_URI", audioItem.getUri());
								dlIntent.putExtra("com.mivorio.dev260045.app472730.extra.AUTOPLAY", false);
								startService(dlIntent);
							}
						}
					}
					break;
				// Cancel needs a bound cache service and has no intent fallback.
				case 13: if (playlist != null && cacheService != null) {
						AudioItem audioItem = playlist.getItem(id);
						if (audioItem != null) {
							cacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
				// Groups 14 and 15 both start the chosen item through playTrack.
				case 14: playTrack(id);
					break;
				case 15: playTrack(id);
					break;
				// Groups 16 and 17 act only when the service holds this playlist and isCurrentIndex(id) holds
				// for the chosen index.
				case 16: if (audioService != null && playlist != null) {
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
							audioService.updatePlaylist();
							audioService.setAutoStart(false);
							Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(intent);
						}	
					}
					break;
				case 17: if (audioService != null && playlist != null) {
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
							audioService.updatePlaylist();
							audioService.setAutoStart(false);
							Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(intent);
						}	
					}
					break;
				// Resets the stored progress of the item to 0. If the item is the service's
				// current track, playback is cleared first and the list is always redrawn.
				// Otherwise the reset and redraw happen only with a bound cache service.
				case 18: if (audioService != null && playlist != null) {
						boolean saveService = false;
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
							// Stop playback.
							audioService.updatePlaylist();
							audioService.setAutoStart(false);
							audioService.clearPlayback();

							if (cacheService != null) {
								cacheService.setProgress(playlist.getItemUri(id), 0);
							}
							saveService = true;
						}
						else {
							if (cacheService != null) {
								cacheService.setProgress(playlist.getItemUri(id), 0);
								saveService = true;
							}
						}
						if (saveService) {
							// Refresh UI to reflect changes
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				// Deletion goes straight to the bound cache service, or else is sent as a DELETE
				// intent to AudioCacheService.
				case 19:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(id);
						if (audioItem != null) {
							if (cacheService != null) {
								cacheService.deleteItem(audioItem.getUri());
							}
							else {
								Intent delIntent = new Intent("com.mivorio.dev260045.app472730.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								delIntent.putExtra("com.mivorio.dev260045.app472730.extra.FROM_URI", audioItem.getUri());
								startService(delIntent);
							}
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}
			// Every listed group reports the item as handled, even when its permission flag
			// blocked the action.
			result = true;
		}
		else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub) findViewById(R.id.music_controls); 
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			// -1 is View.NO_ID, so the inflated control layout keeps its own id.
			stub.setInflatedId(-1);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			}
			else {
				TextView trackTitle = (TextView) inflated.findViewById(R.id.track_title);
				if (trackTitle != null) {
					// If ColorParser throws IllegalArgumentException, the layout's own title color
					// stays.
					try {
						int color = ColorParser.parse("#bebebe");
						trackTitle.setTextColor(color);
					}
					catch (IllegalArgumentException ex) {
						// If not set, just do without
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

		if (preferredTheme == -1) {
			preferredTheme = ActivityUtils.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActivityUtils.setupActionBar(actionBar, false, homeAsUpResolver.shouldUseHomeAsUp(this, "list"));
			ActivityUtils.applyTheme(this, actionBar, preferredTheme);
		}

		ListView listView = getListView();
		// Registering the list is what makes a long press call onCreateContextMenu.
		registerForContextMenu(listView);

		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7f333333); // Set alpha to 0x7f , or 127 decimal
		}

		// True when a track-info lookup was running at save time; it forces a maxAge of 0 for the
		// load below.
		boolean stopped = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString("LastBad7Html");
			String szLog = "got mLastBad7Html: " + lastHtml;
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			stopped = (pendingItem != null);
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			scrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			// Restoring through setTrackTitle also writes the title view at once.
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressShowing = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		needsSync = false;
		// When Radio103538_PlaylistManager.isLoadingOrExpanding is false, this activity builds or loads the playlist
		// itself. Otherwise it only recomputes the expandable flag on a fresh start and shows
		// progress if isExpanding(this) holds.
		if (!Radio103538_PlaylistManager.isLoadingOrExpanding(this)) {
			// Expandable arrays go through the manager's saved JSON file and get the refresh
			// action. Plain arrays are built right here.
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio103538_track_types, R.array.Radio103538_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// 86400000 ms is one day, so a normal start accepts a saved file up to a day old.
				// Restoring an open track-info dialog or an interrupted lookup passes 0.
				long maxAge = (!showingTrackInfo && !stopped) ? 86400000 : 0;
				loadPlaylist(maxAge);
			}
			else {
				// The folder given here comes back through playlist.getFolder(). onPrepareDialog
				// prefixes it to asset paths, and setAsSound sends it to the ringtone service.
				playlist = new PlaylistExpander(this)
				.setFolder("Radio103538/radio_playlist_472730_260045_103538")
				.setResources(this, R.array.Radio103538_track_files, R.array.Radio103538_track_titles, R.array.Radio103538_track_descriptions, R.array.Radio103538_track_types)
				.setLoadMode(ExpandMode.AUTOMATIC)
				.setShuffleMode(getPlayMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();
				// The adapter is filled at once because this playlist is ready now, unlike the
				// load path, which only sends an intent.
				updateListAdapter(listView);
			}
		}
		else {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio103538_track_types, R.array.Radio103538_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio103538_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ActivityTracker.attach(this, (LinearLayout) findViewById(R.id.contentLayout));
		ThemeHelper.apply(this);

		// Set initial rotation
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Builds each row's menu only for an index that playlist.isValidIndex accepts. Track info is
	 * added only when the item exists, and the ringtone entry also needs canSetSound().
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// Menu items use the raw list position as their id. Positions for which playlist.isValidIndex fails
		// get no items beyond the default header.
		AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Example: with listOffset 0, row 2 maps to playlist index 2, and its items get id 2,
		// which onContextItemSelected turns back into index 2 the same way.
		int index = acmi.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem audioItem = playlist.getItem(index);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, acmi.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneAllowed && canSetSound()) {
				menu.add(1, acmi.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationAllowed) {
				menu.add(2, acmi.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed) {
				menu.add(3, acmi.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed) {
				menu.add(4, acmi.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	// Create dialog for internal use
	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog 0 comes from DialogFactory, dialog 2 is the track-info alert built around
		// trackInfoView, and dialog 3 is the cancellable progress shown while info loads. Their
		// contents are set in onPrepareDialog.
		Dialog dialog;
		switch(id) {
			case 0:
				dialog = DialogFactory.create(this);
				break;
			case 2: // Track info
				LayoutInflater inflater = LayoutInflater.from(this);
				// Kept in a field so onPrepareDialog and onSaveInstanceState can reach its text
				// views and scroll view.
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new OkResetListenerB(this))
				.setOnCancelListener(new CancelResetListenerB(this))
				.create();
				break;
			case 3:
				dialog = new ProgressDialog(this);
				((ProgressDialog)dialog).setMessage(getString(R.string.getting_track_info));
				((ProgressDialog)dialog).setIndeterminate(true);
				((ProgressDialog)dialog).setOnCancelListener(new CancelTaskListenerB(this));
				break;
			default:
				dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * Share stays only with shareProviderEnabled, and refresh only with needRefreshAction; the
	 * default items are inflated after this screen's own items.
	 */
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareProviderEnabled) {
			com.actionbarsherlock.view.MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				// Set share history filename
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(createShareIntent());
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		// Inflate default items for different layouts
		menuInflater.inflate(R.menu.default_options_menu, menu);

		if (needRefreshAction) {
			refreshItem = (com.actionbarsherlock.view.MenuItem) menu.findItem(R.id.refresh);
			// progressShowing was set by showRefreshProgress while refreshItem was still null.
			// Calling it again now attaches the spinner and clears the flag.
			if (progressShowing) {
				showRefreshProgress();
			}
		}
		else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any info lookup still running and drops the service reference; unbinding and
	 * unregistering the receivers happen in onStop.
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();

		AudioService svc = audioService;

		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		pendingItem = null;

		audioService = null;

		if (frostingView != null) {
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
	}

	/**
	 * A row click plays the track at position plus listOffset; negative indexes are ignored, and
	 * the superclass is still called.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = position + listOffset;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Handled items set result to true. The shuffle items leave it false, so they also pass on to
	 * ActivityUtils.handleOptionsItem and the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		boolean result = false;
		int id = item.getItemId();
		if (id == R.id.stop) {
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			result = true;
		}
		else if (id == R.id.refresh) {
			// The list position is saved before expanding so that updateListAdapter can restore it
			// afterwards.
			savePlaybackState();
			expandPlaylist();
			result = true;
		}
		else if (id == R.id.share) {
			startActivity(createShareIntent());
			result = true;
		}
		else if (id == R.id.shuffle_mode_on) {
			setPlayMode(ShuffleMode.SHUFFLE, null);
		}
		else if (id == R.id.shuffle_mode_off) {
			setPlayMode(ShuffleMode.SEQUENTIAL, null);
		}
		else if (id == R.id.repeat_mode_off) {
			// The repeat items act only with a playlist; without one they fall through to the
			// default handling.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				result = true;
			}
		}
		else if (id == R.id.repeat_mode_single) {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				result = true;
			}
		}
		else if (id == R.id.repeat_mode_all) {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				result = true;
			}
		}
		else if (id == R.id.goto_current_track) {
			if (playlist != null) {
				AudioService svc = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			result = true;
		}

		if (!result) {
			result = ActivityUtils.handleOptionsItem(this, item);
		}
		return result || super.onOptionsItemSelected(item);
	}

	/**
	 * Saves the list position and playback state on every pause, and clears the configChanging
	 * flag set by onRetainNonConfigurationInstance.
	 */
	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		
		super.onPause();
		savePlaybackState();
		configChanging = false;
	}
	
	// Initialize internal dialog
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// id is the dialog's id, not the index that was passed when the dialog was shown
		if (id == 2) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					// Set UI values
					TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (titleText != null) {
						// An empty or null title shows track_has_no_title. Each section below
						// hides its heading, divider line and text when its value is null or
						// empty, and shows all three otherwise.
						if (trackInfoTitle == null || trackInfoTitle.length() <= 0) {
							titleText.setText(getString(R.string.track_has_no_title));
						}
						else {
							titleText.setText(trackInfoTitle);
						}
					}
					View headingView = trackInfoView.findViewById(R.id.artist_heading);
					View lineView = trackInfoView.findViewById(R.id.artist_line);
					TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
						if (headingView != null) { headingView.setVisibility(View.GONE); }
						if (lineView != null) { lineView.setVisibility(View.GONE); }
						if (artistText != null) { artistText.setVisibility(View.GONE); }
					}
					else {
						if (headingView != null) { headingView.setVisibility(View.VISIBLE); }
						if (lineView != null) { lineView.setVisibility(View.VISIBLE); }
						if (artistText != null) { artistText.setText(trackInfoArtist); artistText.setVisibility(View.VISIBLE); }
					}
					headingView = trackInfoView.findViewById(R.id.album_heading);
					lineView = trackInfoView.findViewById(R.id.album_line);
					TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
						if (headingView != null) { headingView.setVisibility(View.GONE); }
						if (lineView != null) { lineView.setVisibility(View.GONE); }
						if (albumText != null) { albumText.setVisibility(View.GONE); }
					}
					else {
						if (headingView != null) { headingView.setVisibility(View.VISIBLE); }
						if (lineView != null) { lineView.setVisibility(View.VISIBLE); }
						if (albumText != null) { albumText.setText(trackInfoAlbum); albumText.setVisibility(View.VISIBLE); }
					}
					headingView = trackInfoView.findViewById(R.id.year_heading);
					lineView = trackInfoView.findViewById(R.id.year_line);
					TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear == null || trackInfoYear.length() <= 0) {
						if (headingView != null) { headingView.setVisibility(View.GONE); }
						if (lineView != null) { lineView.setVisibility(View.GONE); }
						if (yearText != null) { yearText.setVisibility(View.GONE); }
					}
					else {
						if (headingView != null) { headingView.setVisibility(View.VISIBLE); }
						if (lineView != null) { lineView.setVisibility(View.VISIBLE); }
						if (yearText != null) { yearText.setText(trackInfoYear); yearText.setVisibility(View.VISIBLE); }
					}
					headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
					lineView = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
						if (headingView != null) { headingView.setVisibility(View.GONE); }
						if (lineView != null) { lineView.setVisibility(View.GONE); }
						if (shoutcastText != null) { shoutcastText.setVisibility(View.GONE); }
					}
					else {
						if (headingView != null) { headingView.setVisibility(View.VISIBLE); }
						if (lineView != null) { lineView.setVisibility(View.VISIBLE); }
						if (shoutcastText != null) { shoutcastText.setText(trackInfoShoutcast); shoutcastText.setVisibility(View.VISIBLE); }
					}
					headingView = trackInfoView.findViewById(R.id.description_heading);
					lineView = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
						if (headingView != null) { headingView.setVisibility(View.GONE); }
						if (lineView != null) { lineView.setVisibility(View.GONE); }
						if (descriptionText != null) { descriptionText.setVisibility(View.GONE); }
					}
					else {
						if (headingView != null) { headingView.setVisibility(View.VISIBLE); }
						if (lineView != null) { lineView.setVisibility(View.VISIBLE); }
						if (descriptionText != null) { 
							descriptionText.setText(trackInfoDescription);
							descriptionText.setVisibility(View.VISIBLE);
							// Scroll to previous location (or top)
							ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (sv != null) {
								// Only the description section restores the scroll position,
								// through ScrollRunnableB posted on the scroll view.
								sv.post(new ScrollRunnableB(this, sv));
							}
						}
	
					}
				}
			}
		}
		else if (id == 3) {
			// Items for which getSource().isLive() holds, which setAsSound rejects as live streams, get a
			// stream lookup only when their uri differs from lastHtml. Other items read metadata
			// from an asset when isAsset() holds, or from the uri otherwise.
			AudioItem item = pendingItem;
			if (item != null) {
				PlaybackType ptype = item.getSource();
				if (ptype.isLive()) {
					// isNewHtml compares the uri with lastHtml; a null uri counts as not new.
					String html = item.getUri();
					if (isNewHtml(html)) {
						pendingItem = item;
						RadioResultListenerB listener = new RadioResultListenerB(this, item);
						// The lookup runs as a StreamInfoTask on the item's uri, and
						// RadioResultListenerB receives the result together with this item.
						pendingTask = new StreamInfoTask(listener);
						StreamInfoTask task = (StreamInfoTask) pendingTask;
						task.execute(new String[] { item.getUri() });
					}
					else {
						// An unchanged uri skips the lookup and shows the dialog with
						// StreamInfo.empty(), which setTrackInfo treats like having no info.
						StreamInfo info = StreamInfo.empty();
						showTrackInfo(item, info);
					}
				}
				else {
					pendingItem = item;
					if (item.isAsset()) { 
						ResolveSuccessHandlerB listener = new ResolveSuccessHandlerB(this, pendingItem);
						pendingTask = new MetadataLoadTask(listener);
						String path = item.getUri();
						// Asset paths are relative to the playlist folder. Example: folder
						// "Radio103538/radio_playlist_472730_260045_103538" and uri "a.mp3" open
						// "Radio103538/radio_playlist_472730_260045_103538/a.mp3". A null or empty
						// folder leaves the uri as it is.
						String folder = (playlist != null) ? playlist.getFolder() : null;
						if (folder != null && !"".equals(folder)) {
							path = folder + "/" + path;
						}
						try {
							AssetFileDescriptor afd = getAssets().openFd(path);
							MetadataLoadTask task = (MetadataLoadTask) pendingTask;
							task.execute(new AssetFileDescriptor[] { afd });
						}
						catch (IOException e) {
							e.printStackTrace();
							pendingTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new TrackLoadedTaskB(this, item));
							}
						}
					}
					else {
						ResolveSuccessHandlerB listener = new ResolveSuccessHandlerB(this, pendingItem);
						pendingTask = new TrackMetadataTask(listener);
						TrackMetadataTask task = (TrackMetadataTask) pendingTask;
						task.execute(new String[] { item.getUri() });
					}
				}
			}
			else {
				// Dialog 3 prepared without a pending item posts ToastTrackErrorB instead of
				// starting a lookup.
				if (handler != null) {
					handler.post(new ToastTrackErrorB(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For an expandable playlist, a manager status of EXPANDED triggers a new expand, and SAVED
	 * triggers a load of a saved file up to a day old. Any other status changes nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Radio103538_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restore list scroll position after rotation
		listState = savedInstanceState.getParcelable("listState");
	}

	/**
	 * The saved list scroll is applied once and then cleared, so later resumes keep the current
	 * scroll.
	 */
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
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves the list scroll, the pending lookup item, lastHtml, the track-info dialog fields, the
	 * status text and the playlist flags under the keys that onCreate reads back.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Save list scroll position for rotation
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}

		outState.putString("LastBad7Html", lastHtml);

		// Save track info dialog contents, including scroll position
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the live scroll view only while the dialog shows.
		// Otherwise TrackInfoScrollY is not written and restores as 0.
		if (showingTrackInfo) {
			View contentView = trackInfoView;
			if (contentView != null) {
				View sv = contentView.findViewById(R.id.scrollview);
				if (sv != null) {
					scrollY = sv.getScrollY();
					outState.putInt("TrackInfoScrollY", scrollY);
				}
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressShowing);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds to AudioService at most once per start, registers each receiver that is not yet
	 * registered, then refreshes the controls from the service.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);

		ActivityUtils.updateActionBar(getSupportActionBar(), preferredTheme);
		podcastPrefs = PodcastPreferences.getDefaultPlayMode(this);
		
		if (!serviceBound) {
			if (!bindRequested) {
				bindRequested = true;
				// The bind intent carries the START action and PLAYER_TYPE 3, the same type the
				// play button sends.
				Intent intent = new Intent("com.mivorio.dev260045.app472730.audio.action.START", null, this, AudioService.class);
				intent.putExtra("com.mivorio.dev260045.app472730.extra.PLAYER_TYPE", 3);
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			}
		}
		if (audioServiceReceiver == null) {
			// These five service actions are the ones Radio103538$AudioServiceReceiver handles.
			IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app472730.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev260045.app472730.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev260045.app472730.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev260045.app472730.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev260045.app472730.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio103538$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app472730.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev260045.app472730.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio103538$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			// The manager's results arrive here as PLAYLIST_LOADED, PLAYLIST_NOT_LOADED,
			// PLAYLIST_SAVED, PLAYLIST_EXPANDED or ERROR broadcasts.
			IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app472730.Radio103538.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev260045.app472730.Radio103538.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev260045.app472730.Radio103538.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev260045.app472730.Radio103538.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev260045.app472730.Radio103538.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio103538$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// Updates the controls only if audioService is already set; otherwise it has no effect.
		refreshPlaybackUi();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding. It then
	 * cancels the info lookup, unbinds, unregisters the receivers and stops the position updates.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		// If we can, save playlist to disk
		if (playlistExpandable && !Radio103538_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}

		// Unbinding when bound or a bind is pending. Clearing bindRequested lets the next onStart
		// bind again.
		if (serviceBound || bindRequested) {
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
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
		
		// Removing timeUpdater stops the once-a-second position refresh while the screen is
		// hidden.
		if (timeView != null) {
			timeView.removeCallbacks(timeUpdater);
		}
		// With the title view cleared, the next refreshPlaybackUi fetches the title from the
		// service again.
		trackTitleView = null;
		seekBar = null;

		hideRefreshProgress();
		ActivityTracker.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	// Build text as "Listening to station_title (track_title)"
	private String buildNowPlayingText(AudioItem item) {
		String status;
		if (item != null) {
			status = item.getTitle();
			if (status != null && status.length() > 0) {
				String title = item.getArtist();
				String artist = item.getAlbum();
				String album = item.getYear();
				boolean hasTitle = (title != null && title.length() > 0);
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				if (hasTitle || hasArtist || hasAlbum) {
					status += " (";
					if (hasTitle) {
						status += title;
						if (hasArtist) { status += ", " + artist; }
						if (hasAlbum) { status += ", " + album; }
					}
					else if (hasArtist) {
						status += artist;
						if (hasAlbum) { status += ", " + album; }
					}
					else if (hasAlbum) {
						status += album;
					}
					status += ")";
				}
				// The uri is appended only in the titled branch; an untitled item already shows
				// its uri alone.
				if (item.isShowUri()) {
					if (status.length() > 0) {
						status += " ";
					}
					status += item.getUri();
				}
			}
			else {
				status = item.getUri();
				if (status == null || status.length() <= 0) {
					status = "";
				}
				else {
					status = item.getUri();
				}
			}
		}
		else {
			status = "";
		}
		status = status.length() > 0 ? getString(R.string.listening_to, status) : "";
		
		return status;
	}

	// Ask the ringtone service to set the sound
	private void setAsSound(int position, int type) {
		// Check for sdcard
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = (playlist.isValidIndex(position)) ? playlist.getItem(position) : null;
				if (item != null) {
					if (item.getSource().isLive()) {
						String msg = getString(R.string.unable_to_set_live_stream, getSoundTypeName(type));
						Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
					}
					else if (!canSetSound() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else {
						Intent svcIntent = new Intent(this, SetRingtoneService.class);
						svcIntent.putExtra("com.mivorio.dev260045.app472730.SetRingtoneService.AUDIO_ITEM", item);
						svcIntent.putExtra("com.mivorio.dev260045.app472730.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						svcIntent.putExtra("com.mivorio.dev260045.app472730.SetRingtoneService.RINGTONE_TYPE", type);
						startService(svcIntent);
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			// getSoundTypeName throws for any type other than the three RingtoneManager types, so
			// only those may be passed to this method.
			String msg = getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type));
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
	}

	// Ask the playlist manager to load the saved playlist, if not older than maxAge
	private void loadPlaylist(long maxAge) {
		// The manager's broadcasts for this request are received by playlistManagerReceiver, which
		// onStart registers.
		Intent loadIntent = new Intent("com.mivorio.dev260045.app472730.Radio103538.PlaylistManager.action.LOAD", null, this, Radio103538_PlaylistManager.class);
		loadIntent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", "Radio103538_playlist.json");
		loadIntent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(loadIntent);
	}

	@SuppressWarnings("unchecked")
	void updateListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio103538));
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			if (needsSync && playlist != null && audioService != null) {
				boolean playlistCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
				// Depending on audioService.isIdle() and isPaused(), the first track is started. The flag is
				// cleared either way.
				if (audioService.isIdle() || (audioService.isPaused() && !playlistCurrent)) {
					// Example: an idle service, or one paused on another playlist, starts track 0
					// of this one. A service that is playing, or paused on this playlist, is left
					// alone.
					playTrack(0);
				}
				needsSync = false;
			}
		}
	}

	// Callback used by seperate thread
	void showTrackInfo(AudioItem item, StreamInfo info) {
		pendingTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new TrackLoadTask(this, item, info));
		}
	}

	// Fill the track info fields from the item and its stream metadata
	static void setTrackInfo(Radio103538 radio, AudioItem item, StreamInfo info) {
		// StreamInfo.empty() is treated like null: the title comes from the item only, and the stream
		// section is empty. With info, getStatus() nonzero shows online and getSongTitle(), when non-empty, follows
		// the item title after a blank line.
		if (info != null && info != StreamInfo.empty()) {
			String newline = System.getProperty("line.separator");
			if (info.getSongTitle().length() > 0) {
				radio.trackInfoTitle = item.getTitle() + newline + newline + info.getSongTitle();
			}
			else {
				radio.trackInfoTitle = item.getTitle();
			}
			// The stream section has five lines, joined by the system line separator: online or
			// offline from getStatus(), current and unique listeners, peak listeners, maximum
			// listeners, and bitrate.
			radio.trackInfoShoutcast = new StringBuilder()
				.append(info.getStatus() != 0
					? radio.getString(R.string.metadata_status_online)
					: radio.getString(R.string.metadata_status_offline))
				.append(newline)
				.append(radio.getString(R.string.metadata_current_listeners,
					Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners()))).append(newline)
				.append(radio.getString(R.string.metadata_peak_listeners,
					Integer.valueOf(info.getPeakListeners()))).append(newline)
				.append(radio.getString(R.string.metadata_max_listeners,
					Integer.valueOf(info.getMaxListeners()))).append(newline)
				.append(radio.getString(R.string.metadata_bitrate,
					Integer.valueOf(info.getBitrate()))).toString();
		}
		else {
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}
		// Artist, album and year are always blanked, so dialog 2 hides those sections; the
		// description comes from the item.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();
	}

	// Check whether the cache service has a local file for the given uri
	static boolean isCached(Radio103538 radio, String uri) {
		// False without a cache service or with a null or empty uri. Otherwise it checks that the
		// file at cacheService.getFilePath(uri) exists.
		return radio.cacheService != null && uri != null && uri.length() > 0 && new File(radio.cacheService.getFilePath(uri)).exists();
	}

	// Hand the new playlist to the service, keeping the service's current track where possible
	static void syncServicePlaylist(Radio103538 radio, Playlist playlist) {
		// When the service has a playlist that is not this activity's and isSamePlaylist() matches the new one,
		// the new playlist is moved to the service's track. That is the service playlist's own
		// index if its item matches getCurrentItem(), else a lookup of it by item and then by uri. An index
		// that isValidIndex() rejects, including -1, leaves the position unchanged. If isSamePlaylist() fails, the method
		// returns early and the service keeps its playlist.
		if (radio.audioService != null && playlist != null) {
			Playlist svcPlaylist = radio.audioService.getPlaylist();
			if (svcPlaylist != null) {
				Playlist.reset();
				if (!svcPlaylist.matches((Object) radio.playlist)) {
					if (!svcPlaylist.isSamePlaylist(playlist)) {
						return;
					}
					int index = svcPlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(svcPlaylist.getItem(index), radio.audioService.getCurrentItem())) {
						AudioItem currentTrack = radio.audioService.getCurrentItem();
						if (currentTrack != null) {
							index = playlist.indexOf(currentTrack);
							if (index == -1) {
								index = playlist.indexOf(currentTrack.getUri());
							}
						}
						else {
							index = -1;
						}
					}
					if (playlist.isValidIndex(index)) {
						playlist.setCurrentIndex(index);
					}
				}
				// The playback state is copied from the service whenever the service has a
				// playlist, including when that playlist is already this activity's own.
				playlist.setPlaybackState(radio.audioService.getState());
			}
			// Reached unless the early return above ran. The service then gets the new playlist
			// even if it had none before.
			radio.audioService.setPlaylist(playlist);
			radio.audioService.updatePlaylist();
		}
	}

	/**
	 * Applies the mode to both the screen's playlist and the service's playlist and stores it as
	 * PLAYLIST_MODE in the shared AudioActivity preferences. It shows msg as a toast only when it
	 * is non-empty, and the menu passes null.
	 */
	private void setPlayMode(ShuffleMode shuffleMode, String msg) {
		if (playlist != null) {
			playlist.setShuffleMode(shuffleMode);
		}
		// This local hides the field from here on, so the next check is on the service's playlist.
		Playlist playlist = (audioService != null) ? audioService.getPlaylist() : null;
		if (playlist != null) {
			playlist.setShuffleMode(shuffleMode);
		}
		SharedPreferences sp = getSharedPreferences(
			"com.mivorio.dev260045.app472730.AudioActivity", 
			Context.MODE_PRIVATE);
		
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", shuffleMode.name());
				editor.commit();
			}
		}
		if (msg != null && msg.length() > 0) { 
			showToast(msg); 
		}
	}

	/**
	 * Follows the same pattern as setPlayMode, but the service takes the mode directly.
	 * REPEAT_MODE is the preference that the repeat box in onClick reads back.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String msg) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		SharedPreferences sp = getSharedPreferences(
			"com.mivorio.dev260045.app472730.AudioActivity", 
			Context.MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if (msg != null && msg.length() > 0) {
			showToast(msg); 
		}
	}

	/**
	 * Exactly one of play and pause is visible. Pause shows only when playing is true and the
	 * service holds this playlist; play shows otherwise.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean thisPlaylist = playing && isPlayingThisPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (thisPlaylist) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (thisPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	private boolean isNewHtml(String html) {
		boolean result = false;
		if (html != null) {
			result = !html.equals(lastHtml);
		}
		return result;
	}

	// Play track, using whatever playlist is current
	void playTrack(int trackIndex) {
		// Requires a list adapter, since the item is read from it at the same trackIndex that is
		// set on the playlist.
		Playlist playlist = this.playlist;
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.updatePlaylist();
				audioService.setAutoStart(false);

				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.mivorio.dev260045.app472730.extra.TRACK_INDEX", trackIndex);
				startService(intent);

				// Force refresh
				trackTitleView = null;
				// If no bind has been requested yet, the same PLAY intent is used for bindService;
				// otherwise the controls refresh right away.
				if (!serviceBound) {
					if (!bindRequested) {
						bindRequested = true;
						bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
					}
				}
				else {
					refreshPlaybackUi();
				}
			}
		}
	}

	// Toast notifications are a pain - make sure we only have one active
	private void showToast(String msg) {
		// A single Toast is created on first use and reused; each message sets its text and shows
		// it again.
		if (msg != null && msg.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(msg);
				toast.show();
			}
		}
	}

	/**
	 * Maps a RingtoneManager type to the display name used in the error toasts.
	 */
	private String getSoundTypeName(int type) {
		String ringtoneType;
		switch(type) {
			case RingtoneManager.TYPE_ALARM: ringtoneType = getString(R.string.alarm_sound); break;
			case RingtoneManager.TYPE_NOTIFICATION: ringtoneType = getString(R.string.notification_sound); break;
			case RingtoneManager.TYPE_RINGTONE: ringtoneType = getString(R.string.ringtone); break;
			default: throw new IllegalArgumentException("Invalid type: " + type);
		}
		return ringtoneType;
	}

	void setTimeText(String text) {
		if (timeView == null) {
			timeView = (TextView) findViewById(R.id.time_current);
		}
		if (timeView != null) {
			timeView.setText(text);
		}
	}
	
	final void setTrackTitle(String text) {
		// Always records the text in statusText, even when the view is missing, so it is saved and
		// compared later.
		this.statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	// Ask the playlist manager to expand the playlist
	final void expandPlaylist() {
		// The built playlist is handed over through the static Radio103538_PlaylistManager.setCurrentPlaylist
		// before the intent starts. The manager saves after expanding and replies with
		// PLAYLIST_EXPANDED, or ERROR with ERROR_EXPANDING, and both hide the progress. If no
		// playlist can be built, the current adapter is refreshed instead.
		Intent expandIntent = new Intent("com.mivorio.dev260045.app472730.Radio103538.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio103538_PlaylistManager.class);
		// The template has no resource arrays, so build() here makes no network request and
		// returns the mode settings with no tracks. The manager adds the four arrays from the
		// extras.
		Playlist pl = new PlaylistExpander(this)
		.setFolder("Radio103538/radio_playlist_472730_260045_103538")
		.setLoadMode(ExpandMode.AUTOMATIC)
		.setShuffleMode(getPlayMode())
		.setRepeatMode(RepeatMode.OFF)
		.setOwner(getClass().getName())
		.build();
		if (pl != null) {
			Radio103538_PlaylistManager.setCurrentPlaylist(pl);
			expandIntent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILES_RES_ID", R.array.Radio103538_track_files);
			expandIntent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio103538_track_titles);
			expandIntent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio103538_track_descriptions);
			expandIntent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio103538_track_types);
			expandIntent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", "Radio103538_playlist.json");
			expandIntent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			showRefreshProgress();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	// Shuffle mode to use for this playlist
	final ShuffleMode getPlayMode() {
		// The screen's playlist takes precedence, then the service's play order, then SEQUENTIAL.
		ShuffleMode result;

		result = null;
		if (result == null) {
			if (playlist != null) {
				result = playlist.getShuffleMode();
			}
			else if (audioService != null) {
				result = audioService.getPlayOrder();
			}
			else {
				result = ShuffleMode.SEQUENTIAL;
			}
		}
		return result;
	}

	// Save playlist positioning for later resumption
	private void savePlaybackState()  {
		// Example: with row 5 first visible and scrolled up 20 px, listIndex is 5 and listTop is
		// -20, which updateListAdapter passes to setSelectionFromTop. With a playlist, this also
		// stores playerState and currentTrack.
		int position = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putInt("listIndex", position);
				prefsEditor.putInt("listTop", top);
				if (playlist != null) {
					prefsEditor.putString("playerState", playlist.getPlaybackState().name());
					prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				prefsEditor.commit();
			}
		}
	}

	// Check if the given playlist is the same as the one used by the current service
	final boolean isPlayingThisPlaylist() {
		return (audioService!= null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
	}

	// Can a ringtone be set on this device (it has phone capability)?
	private boolean canSetSound() {
		// A device reporting PHONE_TYPE_NONE can't take a ringtone; without a TelephonyManager the
		// answer is true.
		boolean allowed = false;
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			allowed = (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
		}
		else {
			// If there is no telephony manager, use functionality
			allowed = true;
		}
		return allowed;
	}

	/**
	 * Prefers the service's text when hasTrack() holds, skipping the no_track placeholder, and appends
	 * the uri when the item's isShowUri() holds. It falls back to the playlist's current item, then to the
	 * generic listening text.
	 */
	private Intent createShareIntent() {
		String modeInfo = "";
		if (audioService != null && audioService.hasTrack()) {
			String statusText = audioService.getNowPlayingText();
			if (statusText != null && statusText.length() > 0 && !statusText.equals(getString(R.string.no_track))) {
				modeInfo = getString(R.string.listening_to, statusText);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isShowUri()) {
				if (modeInfo.length() > 0) {
					modeInfo += " ";
				}
				modeInfo += item.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			modeInfo = buildNowPlayingText(playlist.getCurrentItem());
		}
		if (modeInfo.length() == 0) {
			modeInfo = getString(R.string.listening_to, ActivityUtils.getThemeName(this, preferredTheme));
		}
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, modeInfo);
		return sendIntent;
	}


	/**
	 * With the menu item present, the spinner replaces it at once and the request flag is cleared.
	 * Before the menu exists, progressShowing records the request for onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressShowing = false;
		}
		else {
			progressShowing = true;
		}
	}
	
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressShowing = false;
	}
	
	/**
	 * The title is fetched only when trackTitleView is null. A position of -1 shows "0:00". While
	 * isPlaying() holds, timeUpdater is posted after 1000 ms.
	 */
	final void refreshPlaybackUi() {
		// Only update track/time display if we are controlling current playback
		if (audioService != null && isPlayingThisPlaylist()) {
			if (audioService.hasTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int position = audioService.getPosition();
				if (position != -1) {
					setTimeText(TimeFormat.format(position));
				}
				else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying()) {
					if (timeView != null) {
						// Removing before posting keeps at most one pending timeUpdater, so
						// repeated refreshes don't make the ticks come faster.
						timeView.removeCallbacks(timeUpdater);
						timeView.postDelayed(timeUpdater, 1000);
					}
				}
			}
			else {
				setTimeText("0:00");
			}
			boolean playing = audioService.isPlaying();
			updatePlayPauseButtons(playing);
			
		}
	}
	
	//Saves the playlist for next session.
	final void savePlaylist() {
		// As with EXPAND, the playlist travels through the static setCurrentPlaylist before SAVE
		// starts, and a null playlist is handed over unchanged.
		Intent intent = new Intent("com.mivorio.dev260045.app472730.Radio103538.PlaylistManager.action.SAVE", null, this, Radio103538_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", "Radio103538_playlist.json");
		Radio103538_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	

}
