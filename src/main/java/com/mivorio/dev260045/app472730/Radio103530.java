/*
 * Shows a bundled radio playlist as a list and drives a separately bound playback service from it.
 * The playlist is either built straight from resource arrays or, when expandable, loaded, expanded
 * and saved through a playlist manager service whose results return as broadcasts. As those
 * arrive, the activity keeps the list, the service's playlist and stored preferences in step.
 * Playback state, position and now-playing text flow back through a receiver that updates the
 * controls, while list taps, buttons and menus send play, pause, stop, skip and cache requests.
 * onStart binds the service and registers three receivers, and onStop unbinds and unregisters
 * them. A track info dialog fetches stream or file metadata in background tasks whose results are
 * posted back to the UI thread.
 */
package com.mivorio.dev260045.app472730;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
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
 * onCreate attaches this click listener to the play, pause and stop buttons; onClick also handles
 * the prev, next, shuffle and repeat ids.
 */
public class Radio103530 extends SherlockListActivity implements
		View.OnClickListener {
	static boolean sAllowAutoplay = true;
	/**
	 * Feature switches for the menus. With these values the context menu offers only track info
	 * and share, and the options menu drops its share action provider item.
	 */
	private boolean ringtoneMenuEnabled = false;
	private boolean notificationMenuEnabled = false;
	private boolean alarmMenuEnabled = false;
	private boolean shareMenuEnabled = true;
	private boolean shareActionEnabled = false;
	/**
	 * Created while the activity is constructed, so runnables posted through it run on the
	 * activity's thread.
	 */
	private final Handler uiHandler = new Handler();
	/**
	 * Whether the options menu keeps its refresh item; set when the playlist is expandable and
	 * carried across recreation.
	 */
	private boolean refreshActionNeeded;
	/**
	 * Records a request to show refresh progress made before the refresh menu item existed;
	 * onCreateOptionsMenu replays it.
	 */
	private boolean refreshProgressPending;
	/**
	 * Null while there is no options menu or the refresh item was removed.
	 */
	private MenuItem refreshMenuItem;
	private boolean retainedForConfig;
	private PlaybackMode playerType = PlaybackMode.STREAM;
	/**
	 * One Toast reused by showToast, with its text replaced on each call.
	 */
	private Toast toast = null;
	/**
	 * -1 until onCreate fetches the theme id; the share fallback text also uses it for the theme
	 * name.
	 */
	int themeIndex = -1;
	private static HomeAsUpResolver sThemeHelper = new HomeAsUpResolver();
	/**
	 * List scroll state from onRestoreInstanceState, applied once in onResume and then cleared.
	 */
	private Parcelable listState;
	boolean autoStartPending = false;
	/**
	 * Starts null and is cleared in onDestroy, so callers check it before use.
	 */
	AudioService audioService;
	/**
	 * Blocks a second bindService while one is pending; onStop resets it together with
	 * serviceConnected.
	 */
	private boolean bindingInProgress = false;
	private int displayRotation = -1;
	/**
	 * Shift from list row positions to playlist indexes. It stays at its default of 0 here, so
	 * rows map one to one.
	 */
	private int listOffset;
	/**
	 * True when the playlist is handled by the playlist manager service rather than built directly
	 * from resources.
	 */
	private boolean playlistExpandable;
	/**
	 * Blinks while playback is paused; the receivers start and stop it.
	 */
	ProgressIndicator progressIndicator = new ProgressIndicator(
			new BlinkRunnable(this));
	/**
	 * The activity's own playlist object, which may differ from the service's object for the same
	 * list; isSamePlaylist compares them.
	 */
	Playlist playlist;
	/**
	 * One-shot request that lets refreshListAdapter auto-play track 0; onCreate sets it false.
	 */
	boolean needsSelectionRestore;
	/**
	 * Cancelled and dropped in onStop.
	 */
	CacheRefreshTask metadataTask;
	TextView currentTimeView;
	boolean serviceConnected = false;
	/**
	 * Cached lazily by the receiver and cleared in onStop, so the next lookup finds the current
	 * view.
	 */
	SeekBar seekBar;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Id of the progress dialog shown while track info loads. Context group 6 opens it, and
	 * onPrepareDialog starts the fetch.
	 */
	static final int DIALOG_DOWNLOADING_TRACKINFO = 3;

	private ServiceConnection audioConnection = new PlaybackServiceConnection(
			this);
	AsyncTask<?, ?, ?> metadataLoader;
	/**
	 * When null, download and delete requests go out as intents to AudioCacheService instead of
	 * direct calls.
	 */
	AudioCacheService audioCacheService;
	private ServiceConnection cacheConnection = new CacheServiceConnection2(
			this);
	/**
	 * Each receiver field is non-null exactly while registered. onStart registers one only when
	 * its field is null, and onStop unregisters and nulls it.
	 */
	private Radio103530$AudioServiceReceiver audioServiceReceiver;
	private Radio103530$SetRingtoneReceiver setRingtoneReceiver;

	private Radio103530$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Last text given to setTrackTitle. It is saved across recreation, and the receivers compare
	 * it with the no-track string.
	 */
	String statusText;
	/**
	 * Posted on the time view with a one-second delay by refreshPlaybackUi and removed in onStop.
	 */
	Runnable positionUpdater = new ProgressUpdateRunnable(this);
	private View trackInfoView;
	/**
	 * Track info dialog state, kept across recreation through the saved instance bundle.
	 */
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	/**
	 * Item whose info is being fetched. Set from context group 6, cleared by deliverMetadata or a
	 * failed asset open, and saved so onCreate knows a fetch was under way.
	 */
	AudioItem pendingItem;
	/**
	 * Running metadata task; cancelled in onDestroy.
	 */
	AsyncTask<?, ?, ?> activeTask;
	/**
	 * Stream URI for which the live status fetch is skipped; differsFromLastHtml compares against
	 * it and it is saved under the LastBad7Html key.
	 */
	volatile String lastBadHtml;

	/**
	 * Cached title view. playTrack and onStop null it, and refreshPlaybackUi takes a null value as
	 * its cue to rewrite the title.
	 */
	private TextView trackTitleView;

	private ImageView albumArtView;

	boolean pendingBind;

	/**
	 * Builds share text for one item. For example, title "Song", artist "A", no album and year
	 * "1999" give "Song (A, 1999)". A shareable URI is appended after a space. With no title, the
	 * URI alone is used. A non-empty result goes through listening_to; nothing found gives "".
	 */
	private String describeTrack(AudioItem track) {
		String output = "";
		if (track != null) {
			String title = track.getTitle();
			if ((title != null) && (title.length() > 0)) {
				String artist = track.getArtist();
				String album = track.getAlbum();
				String year = track.getYear();
				boolean haveArtist = (artist != null) && (artist.length() > 0);
				boolean haveAlbum = (album != null) && (album.length() > 0);
				boolean haveYear = (year != null) && (year.length() > 0);
				output = title;
				if (haveArtist || haveAlbum || haveYear) {
					output = output + " (";
					if (haveArtist) {
						output = output + artist;
						if (haveAlbum) {
							output = output + ", " + album;
						}
						if (haveYear) {
							output = output + ", " + year;
						}
					} else if (haveAlbum) {
						output = output + album;
						if (haveYear) {
							output = output + ", " + year;
						}
					} else if (haveYear) {
						output = output + year;
					}
					output = output + ")";
				}

				if (track.isShowUri()) {
					if (output.length() > 0) {
						output = output + " ";
					}
					output = output + track.getUri();
				}
			} else {
				// The URI stands in for a missing title only if it is non-empty, and isShowUri is
				// not consulted on this branch.
				title = track.getUri();
				if ((title != null) && (title.length() > 0)) {
					output = track.getUri();
				}
			}
		}

		return (output.length() > 0) ? getString(R.string.listening_to, output) : "";
	}

	/**
	 * Hands the item at position, its playlist folder and the sound type to SetRingtoneService
	 * after checks that each end in a long toast on failure. The type is 1, 2 or 4 (ringtone,
	 * notification, alarm). getSoundTypeName only formats it on the storage and live-stream
	 * failure paths.
	 */
	private void setAsSound(int position, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}

				if (item != null) {
					// Live sources are refused for every sound type.
					if (item.getSource().isLive()) {
						Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream,
										getSoundTypeName(type)),
								Toast.LENGTH_LONG).show();
					} else if ((!isNoCellPhone()) && (type == 1)) {
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						Intent i = new Intent(this, SetRingtoneService.class);
						i.putExtra(
								"com.mivorio.dev260045.app472730.SetRingtoneService.AUDIO_ITEM",
								item);
						i.putExtra(
								"com.mivorio.dev260045.app472730.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						i.putExtra(
								"com.mivorio.dev260045.app472730.SetRingtoneService.RINGTONE_TYPE",
								type);
						startService(i);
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
							getSoundTypeName(type)), Toast.LENGTH_LONG).show();
		}
		return;
	}

	/**
	 * Asks the playlist manager to load the saved JSON playlist, passing maxAge in milliseconds
	 * through. The manager receiver handles the PLAYLIST_LOADED and PLAYLIST_NOT_LOADED replies.
	 * onCreate passes 0 when track info was showing, otherwise 86400000, which is one day.
	 */
	private void loadPlaylist(long maxAge) {
		Intent i = new Intent(
				"com.mivorio.dev260045.app472730.Radio103530.PlaylistManager.action.LOAD",
				null, this, Radio103530_PlaylistManager.class);
		i.putExtra(
				"com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME",
				"Radio103530_playlist.json");
		i.putExtra(
				"com.mivorio.dev260045.app472730.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAge);
		startService(i);
	}

	/**
	 * Creates the adapter on the first call and afterwards swaps the current playlist into the
	 * existing one. It then restores the scroll saved by saveListPosition. A null list view skips
	 * everything, including the selection restore.
	 */
	void refreshListAdapter(ListView listView) {
		if (listView == null) {
			return;
		}

		if (getListAdapter() == null) {
			setListAdapter(new PlaylistAdapter(this, playlist,
					R.layout.audio_list_row_radio103530));
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}

		SharedPreferences prefs = getPreferences(0);
		if(prefs != null)
		{
			// Defaults of 0 put a list with no saved position at its top.
			int pos = prefs.getInt("listIndex", 0);
			int top = prefs.getInt("listTop", 0);
			getListView().setSelectionFromTop(pos, top);
		}

		// The one-shot selection restore plays track 0 only if the service is idle, or paused on
		// a different playlist. The flag is cleared after the check either way.
		if ((needsSelectionRestore) && (playlist != null)
				&& (this.audioService != null)) {
			boolean isSelectedItem = playlist.isSamePlaylist(this.audioService.getPlaylist());
			if ((this.audioService.isIdle())
					|| ((this.audioService.isPaused()) && (!isSelectedItem))) {
				playTrack(0);
			}
			needsSelectionRestore = false;
		}
	}

	// Fills the track info fields from the item and, when present, the stream's status
	void applyTrackInfo(AudioItem item, StreamInfo streamInfo) {
		// The empty case is detected by reference comparison with StreamInfo.empty(), the value
		// passed when a live fetch is skipped.
		if ((streamInfo != null) && (streamInfo != StreamInfo.empty())) {
			String separator = System.getProperty("line.separator");
			// Example: item title "Station" and song title "Song" give "Station", two line
			// separators, then "Song".
			if (streamInfo.getSongTitle().length() > 0) {
				this.trackInfoTitle = item.getTitle() + separator + separator
						+ streamInfo.getSongTitle();
			} else {
				this.trackInfoTitle = item.getTitle();
			}
			// A non-zero status reads as online and zero as offline. Four resource-formatted lines
			// follow: current and unique listeners, peak, maximum and bitrate.
			this.trackInfoShoutcast = new StringBuilder()
					.append(streamInfo.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(separator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(streamInfo.getCurrentListeners()),
							Integer.valueOf(streamInfo.getUniqueListeners())))
					.append(separator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(streamInfo.getPeakListeners())))
					.append(separator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(streamInfo.getMaxListeners())))
					.append(separator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(streamInfo.getBitrate())))
					.toString();
		} else {
			this.trackInfoTitle = item.getTitle();
			this.trackInfoShoutcast = "";
		}
		// Artist, album and year are always blanked here, so onPrepareDialog hides those sections.
		this.trackInfoArtist = "";
		this.trackInfoAlbum = "";
		this.trackInfoYear = "";
		this.trackInfoDescription = item.getDescription();
	}

	/**
	 * True only when the cache service reference exists, the URI is non-empty and the cache's file
	 * for that URI exists on disk.
	 */
	boolean isCached(String uri) {
		return (this.audioCacheService != null) && (uri != null)
				&& (uri.length() > 0)
				&& new File(this.audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * A null input gives false, so a live item with a null URI goes straight to empty stream info.
	 */
	private boolean differsFromLastHtml(String html) {
		return (html != null) && (!html.equals(this.lastBadHtml));
	}

	/**
	 * Clears the task and pending item first, so a later onSaveInstanceState no longer records a
	 * fetch, then posts the dialog update to the UI thread.
	 */
	void deliverMetadata(AudioItem item, StreamInfo streamInfo) {
		this.activeTask = null;
		this.pendingItem = null;
		if (this.uiHandler != null)
			this.uiHandler.post(new PrepareTrackRunnable(this, item, streamInfo));
	}

	// Points the service at the given playlist, carrying over its current track and state
	void syncServicePlaylist(Playlist newPlaylist) {
		if ((this.audioService != null) && (newPlaylist != null)) {
			Playlist servicePlaylist = this.audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.reset();
				// When the service's playlist does not match the activity's, the sync goes on only
				// if the service's list is the same playlist as the new one.
				if (!servicePlaylist.matches(this.playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						// A different playlist on the service is left alone and nothing is pushed.
						return;
					}
					int serviceIndex = servicePlaylist.getCurrentIndex();
					// Example: the service's index is 3 but its current item is not item 3 of its
					// list. The item is then looked up in the new playlist by object, then by URI,
					// and setCurrentIndex runs only if isValidIndex accepts the result.
					if ((serviceIndex == -1)
							|| (!AudioItem.isSame(servicePlaylist.getItem(serviceIndex),
									this.audioService.getCurrentItem()))) {
						AudioItem current = this.audioService.getCurrentItem();
						if (current != null) {
							serviceIndex = newPlaylist.indexOf(current);
							if (serviceIndex == -1)
								serviceIndex = newPlaylist.indexOf(current.getUri());
						} else {
							serviceIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(serviceIndex)) {
						newPlaylist.setCurrentIndex(serviceIndex);
					}
				}
				// Reached only when the playlists match or are the same playlist, so the service's
				// playback state carries over in both cases.
				newPlaylist.setPlaybackState(this.audioService.getState());
			}
			// With no service playlist, the new one is pushed without copying index or state.
			this.audioService.setPlaylist(newPlaylist);
			this.audioService.updatePlaylist();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Applies the mode to both the activity's and the service's playlist objects, since they can
	 * be different objects. It then stores the mode under PLAYLIST_MODE in the AudioActivity
	 * preferences. A null or empty alertText shows no toast.
	 */
	private void setPlaylistMode(ShuffleMode mode, String alertText) {
		if (this.playlist != null) {
			this.playlist.setShuffleMode(mode);
		}

		Playlist p = null;
		if (this.audioService != null)
			p = this.audioService.getPlaylist();
		if (p != null) {
			p.setShuffleMode(mode);
		}

		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev260045.app472730.AudioActivity", 0);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString("PLAYLIST_MODE", mode.name());
				edit.commit();
			}
		}

		if ((alertText != null) && (alertText.length() > 0))
			showToast(alertText);
	}

	/**
	 * The REPEAT_MODE value written here is what the repeat button reads to pick the next mode.
	 */
	private void setRepeatMode(RepeatMode mode, String alertText) {
		if (this.audioService != null)
			this.audioService.setRepeatMode(mode);
		if (this.playlist != null)
			this.playlist.setRepeatMode(mode);
		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev260045.app472730.AudioActivity", 0);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString("REPEAT_MODE", mode.name());
				edit.commit();
			}
		}

		if ((alertText != null) && (alertText.length() > 0))
			showToast(alertText);
	}

	/**
	 * Shows pause and hides play only when visible is true and the service is on this playlist;
	 * every other case shows play and hides pause. Visibility 8 is GONE and 0 is VISIBLE.
	 */
	void updatePlayPauseButtons(boolean visible) {
		boolean playing = (visible) && (isPlayingThisPlaylist());

		if (this.playButton == null) {
			this.playButton = ((ImageButton) findViewById(R.id.play));
		}

		if (this.playButton != null) {
			if (playing)
				this.playButton.setVisibility(8);
			else {
				this.playButton.setVisibility(0);
			}
		}

		if (this.pauseButton == null) {
			this.pauseButton = ((ImageButton) findViewById(R.id.pause));
		}

		if (this.pauseButton != null)
			if (playing)
				this.pauseButton.setVisibility(0);
			else
				this.pauseButton.setVisibility(8);
	}

	/**
	 * Sets the playlist's current index, hands the playlist to the service and starts it with the
	 * play action and TRACK_INDEX. Precondition: the list adapter is set, because the item is read
	 * through getListAdapter().
	 */
	void playTrack(int position) {
		if (this.playlist != null) {
			this.playlist.setCurrentIndex(position);
		}
		AudioItem track = (AudioItem) getListAdapter().getItem(position);
		if ((track != null) && (this.audioService != null)) {
			this.audioService.setPlaylist(this.playlist);
			this.audioService.updatePlaylist();
			this.audioService.setAutoStart(false);
			Intent i = new Intent(this.audioService.getPlayAction(), null, this,
					this.audioService.getClass());
			i.putExtra(
					"com.mivorio.dev260045.app472730.extra.TRACK_INDEX",
					position);
			startService(i);
			// Nulling the cached title view makes refreshPlaybackUi rewrite the title from the
			// service's now-playing text.
			this.trackTitleView = null;
			// While unbound, it binds with the same play intent. Flag 1 is BIND_AUTO_CREATE, and
			// bindingInProgress stops a second bind.
			if (!this.serviceConnected) {
				if (!this.bindingInProgress) {
					this.bindingInProgress = true;
					bindService(i, this.audioConnection, 1);
				}
			} else {
				refreshPlaybackUi();
			}
		}
	}

	private void showToast(String message) {
		if ((message == null) || (message.length() <= 0))
			return;
		if (this.toast == null)
			this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		if (this.toast != null) {
			this.toast.setText(message);
			this.toast.show();
		}
	}

	/**
	 * Maps the context menu's sound types 1, 2 and 4 to display names; any other value throws
	 * IllegalArgumentException.
	 */
	private String getSoundTypeName(int type) {
		switch (type) {
		case 1:
			return getString(R.string.ringtone);
		case 2:
			return getString(R.string.notification_sound);
		case 4:
			return getString(R.string.alarm_sound);
		}
		throw new IllegalArgumentException("Invalid type: " + type);
	}

	/**
	 * Lazy lookup of the time view; a layout without it makes this a no-op.
	 */
	void setTimeText(String text) {
		if (this.currentTimeView == null)
			this.currentTimeView = ((TextView) findViewById(R.id.time_current));
		if (this.currentTimeView != null)
			this.currentTimeView.setText(text);
	}

	final void setTrackTitle(String text) {
		// Recorded even when the title view is missing, so the text is still saved with the
		// instance state.
		this.statusText = text;
		if (this.trackTitleView == null) {
			this.trackTitleView = ((TextView) findViewById(R.id.track_title));
		}
		if (this.trackTitleView != null) {
			this.trackTitleView.setText(text);
		}
	}

	/**
	 * Builds a fresh playlist from the bundled folder and publishes it as the manager's current
	 * playlist before the EXPAND request goes out. The manager is asked to expand it from the
	 * resource arrays and save the result. Progress shows until the receiver sees
	 * PLAYLIST_EXPANDED or ERROR_EXPANDING. A null build gives a toast and a list refresh with the
	 * old playlist.
	 */
	final void expandPlaylist() {
		Intent i = new Intent(
				"com.mivorio.dev260045.app472730.Radio103530.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Radio103530_PlaylistManager.class);

		Playlist loadedPlaylist = new PlaylistExpander(this)
				.setFolder("Radio103530/radio_playlist_472730_260045_103530")
				.setLoadMode(ExpandMode.AUTOMATIC).setShuffleMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
		if (loadedPlaylist != null) {
			Radio103530_PlaylistManager.setCurrentPlaylist(loadedPlaylist);
			i.putExtra(
					"com.mivorio.dev260045.app472730.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio103530_track_files);
			i.putExtra(
					"com.mivorio.dev260045.app472730.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio103530_track_titles);
			i.putExtra(
					"com.mivorio.dev260045.app472730.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio103530_track_descriptions);
			i.putExtra(
					"com.mivorio.dev260045.app472730.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio103530_track_types);
			i.putExtra(
					"com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME",
					"Radio103530_playlist.json");
			i.putExtra(
					"com.mivorio.dev260045.app472730.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(i);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			refreshListAdapter(getListView());
		}
	}

	/**
	 * Prefers the activity's playlist mode, then the service's play order, and falls back to
	 * SEQUENTIAL when neither exists.
	 */
	final ShuffleMode getPlaylistMode() {
		ShuffleMode result = null;
		if (result == null ) {
			if (this.playlist != null) {
				result = this.playlist.getShuffleMode();
			} else if (this.audioService != null)
				result = this.audioService.getPlayOrder();
			else
				result = ShuffleMode.SEQUENTIAL;
		}
		return result;
	}

	/**
	 * Stores the first visible row and its pixel offset from the top, the pair refreshListAdapter
	 * feeds to setSelectionFromTop. Playback state and current index are stored too when a
	 * playlist exists. getPreferences(0) is this activity's private preference file.
	 */
	private void saveListPosition() {
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = v == null ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(0);
		if(prefs != null)
		{
			SharedPreferences.Editor edit = prefs.edit();
			if(edit != null)
			{
				edit.putInt("listIndex", index);
				edit.putInt("listTop", top);
				if(playlist != null)
				{
					edit.putString("playerState", playlist.getPlaybackState().name());
					edit.putInt("currentTrack", playlist.getCurrentIndex());
				}
				edit.commit();
			}
		}
	}

	/**
	 * Needs a service reference, an activity playlist, and isSamePlaylist agreeing with the
	 * service's playlist; a null field gives false.
	 */
	final boolean isPlayingThisPlaylist() {
		return (this.audioService != null)
				&& (this.playlist != null)
				&& (this.playlist.isSamePlaylist(this.audioService.getPlaylist()));
	}

	/**
	 * True when no TelephonyManager is available or the phone type is anything but 0
	 * (PHONE_TYPE_NONE).
	 */
	private boolean isNoCellPhone() {
		TelephonyManager tm = (TelephonyManager) getSystemService("phone");
		return (tm == null)
				|| (tm.getPhoneType() != 0);
	}

	/**
	 * With a track on the service, the share text is its now-playing text plus an optional URI.
	 * Without one, it is the playlist's current item through describeTrack. If both give nothing,
	 * it is listening_to with the theme name. Example: now-playing "Song" with a shown URI gives
	 * listening_to for "Song", a space, then the URI.
	 */
	private Intent buildShareIntent() {
		String nowPlaying = "";
		if ((this.audioService != null)
				&& (this.audioService.hasTrack())) {
			String text = this.audioService.getNowPlayingText();
			// The no-track placeholder is never shared as a title.
			if (((text != null) && (text.length() > 0))
					&& (!text.equals(getString(R.string.no_track)))) {
				nowPlaying = getString(R.string.listening_to, text);
			}
			AudioItem track = this.audioService.getCurrentItem();
			if ((track != null) && (track.isShowUri())) {
				if (nowPlaying.length() > 0) {
					nowPlaying = nowPlaying + " ";
				}
				nowPlaying = nowPlaying + track.getUri();
			}
		} else if ((this.playlist != null) && (this.playlist.getCurrentIndex() != -1)) {
			nowPlaying = describeTrack(this.playlist.getCurrentItem());
		}
		if (nowPlaying.length() == 0) {
			String activityName = ActivityUtils.getThemeName(this, this.themeIndex);
			nowPlaying = getString(R.string.listening_to, activityName);
		}

		Intent i = new Intent("android.intent.action.SEND");
		i.setType("text/plain");
		i.putExtra("android.intent.extra.TEXT", nowPlaying);
		return i;
	}

	/**
	 * Puts an indeterminate progress view in the refresh item; before the menu exists it records
	 * the request so onCreateOptionsMenu can apply it.
	 */
	private void showRefreshProgress() {
		if (this.refreshMenuItem != null) {
			this.refreshMenuItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			this.refreshProgressPending = false;
		} else
			this.refreshProgressPending = true;
	}

	/**
	 * Clears any pending request as well, so a menu created later starts without progress.
	 */
	final void hideRefreshProgress() {
		if (this.refreshMenuItem != null) {
			this.refreshMenuItem.setActionView(null);
		}
		this.refreshProgressPending = false;
	}

	/**
	 * Brings title, time and buttons in line with the service only when it plays this playlist.
	 * The title is rewritten only when the cached title view is null. While playing, any earlier
	 * position update is removed before a new one is posted one second out, so one stays queued.
	 */
	final void refreshPlaybackUi() {
		if ((this.audioService == null) || (!isPlayingThisPlaylist()))
			return;
		if (this.audioService.hasTrack()) {
			if (this.trackTitleView == null) {
				setTrackTitle(this.audioService.getNowPlayingText());
			}
			int position = this.audioService.getPosition();
			// -1 means no known position and shows 0:00.
			if (position != -1)
				setTimeText(TimeFormat.format(position));
			else {
				setTimeText("0:00");
			}
			if ((this.audioService.isPlaying()) && (this.currentTimeView != null)) {
				this.currentTimeView.removeCallbacks(this.positionUpdater);
				this.currentTimeView.postDelayed(this.positionUpdater, 1000L);
			}
		} else {
			setTimeText("0:00");
		}

		updatePlayPauseButtons(this.audioService.isPlaying());
	}

	/**
	 * Publishes the activity's playlist to the manager, then asks it to save to the JSON file.
	 * onStop calls this only when the manager is neither saving nor expanding.
	 */
	final void savePlaylist() {
		Intent i = new Intent(
				"com.mivorio.dev260045.app472730.Radio103530.PlaylistManager.action.SAVE",
				null, this, Radio103530_PlaylistManager.class);
		i.putExtra(
				"com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME",
				"Radio103530_playlist.json");
		Radio103530_PlaylistManager.setCurrentPlaylist(this.playlist);
		startService(i);
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}

		// Play hands the activity's playlist to the service and plays its current index, or 0 with
		// no playlist, with player type 3. Pause and stop only send their actions.
		int id = v.getId();
		if (id == R.id.play) {
			if (this.audioService != null) {
				this.audioService.setPlaylist(this.playlist);
				this.audioService.updatePlaylist();
				Intent i = new Intent(this.audioService.getPlayAction(), null, this,
						this.audioService.getClass());
				i.putExtra("com.mivorio.dev260045.app472730.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
				i.putExtra("com.mivorio.dev260045.app472730.extra.PLAYER_TYPE", 3);
				startService(i);
			}
		} else if (id == R.id.pause) {
			if (this.audioService != null) {
				Intent i = new Intent(this.audioService.getPauseAction(), null, this,
						this.audioService.getClass());
				startService(i);
			}
		} else if (id == R.id.stop) {
			if (this.audioService != null) {
				Intent i = new Intent(this.audioService.getStopAction(), null, this,
						this.audioService.getClass());
				startService(i);
			}
		} else if (id == R.id.prev) 
			{
				// Prev and next go to the service while it plays this playlist. Otherwise they
				// move the local playlist's index and redraw the rows, or toast when there is no
				// playlist.
				if (isPlayingThisPlaylist()) {
					Intent i = new Intent(this.audioService.getRewindAction(), null,
							this, this.audioService.getClass());
					startService(i);
				} else if (this.playlist != null) {
					this.playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} 
			else if (id == R.id.next)
		 	{
				if (isPlayingThisPlaylist()) {
					Intent i = new Intent(this.audioService.getSkipAction(), null,
							this, this.audioService.getClass());
					startService(i);
				} else if (this.playlist != null) {
					this.playlist.advance(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
		 	} else if (id == R.id.indicator_shuffle_box) {
					// SEQUENTIAL becomes SHUFFLE, and any other mode becomes SEQUENTIAL.
					if (getPlaylistMode() == ShuffleMode.SEQUENTIAL) {
						setPlaylistMode(ShuffleMode.SHUFFLE,
								getString(R.string.audio_shuffle_is_on));
					} else
						setPlaylistMode(ShuffleMode.SEQUENTIAL,
								getString(R.string.audio_shuffle_is_off));
		 	} else if (id == R.id.indicator_repeat_box) {
					// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, starting from the
					// stored preference rather than the playlist; an unknown stored name makes
					// valueOf throw.
					RepeatMode currentMode = RepeatMode.valueOf(getSharedPreferences(
							"com.mivorio.dev260045.app472730.AudioActivity", 0)
							.getString("REPEAT_MODE", RepeatMode.OFF.name()));
					switch (currentMode) {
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

	/**
	 * The menu item id carries the row position and the group id the action. onCreateContextMenu
	 * adds groups 1, 2, 3, 4 and 6. Handled groups report true even when a feature flag blocked
	 * the action.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int position = item.getItemId();
		boolean processed = false;
		// An id of -1 carries no row, so the base class decides.
		if (position != -1) {
			position = position + this.listOffset;
			switch (item.getGroupId()) {
			case 1:
				if (this.ringtoneMenuEnabled) {
					setAsSound(position, 1);
				}
				processed = true;
				break;
			case 2:
				if (this.notificationMenuEnabled) {
					setAsSound(position, 2);
				}
				processed = true;
				break;
			case 3:
				if (this.alarmMenuEnabled) {
					setAsSound(position, 4);
				}
				processed = true;
				break;
			case 4:
				if (this.shareMenuEnabled) {
					Intent i = null;
					if (this.playlist != null) {
						AudioItem item_ = this.playlist.getItem(position);
						if (item_ != null) {
							String nowPlaying = describeTrack(item_);

							// An item with neither title nor URI falls back to the theme name.
							if (nowPlaying.length() == 0) {
								String how = ActivityUtils.getThemeName(this,
										this.themeIndex);
								nowPlaying = getString(R.string.listening_to,
										how);
							}

							i = new Intent("android.intent.action.SEND");
							i.setType("text/plain");
							i.putExtra("android.intent.extra.TEXT", nowPlaying);
						} else {
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					if (i != null) {
						startActivity(i);
					}
				}
				processed = true;
				break;
			case 6:
				if (this.playlist != null) {
					AudioItem item6 = this.playlist.getItem(position);
					if (item6 != null) {
						item6.getSource().isLive();
						// Remembers the item and opens dialog 3; onPrepareDialog then starts the
						// metadata fetch for it.
						this.pendingItem = item6;
						showDialog(3);
					}
				}
				processed = true;
				break;
			case 11:
				if (this.playlist != null) {
					AudioItem download1 = this.playlist.getItem(position);
					// Groups 11 and 12 download only non-live, downloadable items, 11 with
					// autoplay and 12 without. With no cache service reference, the same request
					// goes out as a DOWNLOAD intent.
					if ((download1 != null)
							&& (download1.isDownloadable())
							&& (!download1.getSource()
									.isLive())) {
						if (this.audioCacheService != null) {
							this.audioCacheService.startDownload(download1.getUri(), false,
									true);
						} else {
							Intent intent = new Intent(
									"com.mivorio.dev260045.app472730.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.mivorio.dev260045.app472730.extra.FROM_URI",
									download1.getUri());
							intent.putExtra(
									"com.mivorio.dev260045.app472730.extra.AUTOPLAY",
									true);
							startService(intent);
						}
					}
				}
				processed = true;

				break;
			case 12:
				if (this.playlist != null) {
					AudioItem download2 = this.playlist.getItem(position);
					if ((download2 != null)
							&& (download2.isDownloadable())
							&& (!download2.getSource()
									.isLive())) {
						if (this.audioCacheService != null) {
							this.audioCacheService.startDownload(download2.getUri(), false,
									false);
						} else {
							Intent intent = new Intent(
									"com.mivorio.dev260045.app472730.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.mivorio.dev260045.app472730.extra.FROM_URI",
									download2.getUri());
							intent.putExtra(
									"com.mivorio.dev260045.app472730.extra.AUTOPLAY",
									false);
							startService(intent);
						}
					}
				}
				processed = true;

				break;
			case 13:
				if ((this.playlist != null)
						&& (this.audioCacheService != null)) {
					// Cancelling needs the cache service reference; there is no intent fallback
					// here.
					AudioItem delete1 = this.playlist.getItem(position);
					if (delete1 != null) {
						this.audioCacheService.cancelDownload(delete1.getUri());
					}
				}
				processed = true;

				break;
			case 14:
				playTrack(position);
				processed = true;

				break;
			case 15:
				playTrack(position);
				processed = true;

				break;
			case 16:
				if ((this.audioService != null)
						&& (this.playlist != null)) {

					boolean isSelectedItem = this.playlist
							.isSamePlaylist(this.audioService
									.getPlaylist());
					boolean isCurrentItem = isSelectedItem
							&& (this.playlist.isCurrentIndex(position));
					// Pause (16) and stop (17) act only when the row is the current item of the
					// playlist the service is playing.
					if (isCurrentItem) {
						this.audioService.updatePlaylist();
						this.audioService.setAutoStart(false);
						Intent i = new Intent(this.audioService.getPauseAction(),
								null, this, this.audioService.getClass());
						startService(i);
					}
				}
				processed = true;

				break;
			case 17:
				if ((this.audioService != null)
						&& (this.playlist != null)) {

					boolean isSelectedItem = this.playlist
							.isSamePlaylist(this.audioService
									.getPlaylist());
					boolean isCurrentItem = isSelectedItem
							&& (this.playlist.isCurrentIndex(position));
					if (isCurrentItem) {
						this.audioService.updatePlaylist();
						this.audioService.setAutoStart(false);
						Intent i = new Intent(this.audioService.getStopAction(),
								null, this, this.audioService.getClass());
						startService(i);
					}
				}
				processed = true;

				break;
			case 18:
				if ((this.audioService != null)
						&& (this.playlist != null)) {
					boolean success = false;
					boolean isSelectedItem = this.playlist
							.isSamePlaylist(this.audioService
									.getPlaylist());
					boolean isCurrentItem = isSelectedItem
							&& (this.playlist.isCurrentIndex(position));
					// On the service's current item, playback is cleared as well as the row's
					// cache progress. Other rows only get progress reset to 0. The list redraws
					// only if something was reset.
					if (isCurrentItem) {
						this.audioService.updatePlaylist();
						this.audioService.setAutoStart(false);
						this.audioService.clearPlayback();
						success = true;
						if (this.audioCacheService != null) {
							this.audioCacheService.setProgress(
									this.playlist.getItemUri(position), 0);
						}
					} else if (this.audioCacheService != null) {
						this.audioCacheService.setProgress(this.playlist.getItemUri(position), 0);

						success = true;
					}
					if (success) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				processed = true;

				break;
			case 19:
				if (this.playlist != null) {
					AudioItem delete2 = this.playlist.getItem(position);
					if (delete2 != null)
						if (this.audioCacheService != null) {
							this.audioCacheService.deleteItem(delete2.getUri());
						} else {
							Intent intent = new Intent(
									"com.mivorio.dev260045.app472730.AudioCache.action.DELETE",
									null, getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.mivorio.dev260045.app472730.extra.FROM_URI",
									delete2.getUri());
							startService(intent);
						}
				}
				processed = true;

				break;
			default:
				// Unknown groups return the base class result directly.
				return super.onContextItemSelected(item);
			}
		} else {
			processed = super.onContextItemSelected(item);

		}

		return processed;
	}

	/**
	 * Inflates the radio controls, wires the buttons, applies the theme and restores saved track
	 * info and refresh flags. It then gets a playlist: through the manager when expandable and the
	 * manager is idle, otherwise built directly from resources. While the manager is busy it only
	 * restores flags and shows progress for an expansion, and the manager receiver adopts the
	 * playlist when it arrives.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(-1);
			View stubView = stub.inflate();
			if (stubView == null) {
				stub.setVisibility(8);
			} else {
				TextView trackTitle = (TextView) stubView
						.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						// A parse failure leaves the layout's text colour.
						int color = ColorParser.parse("#bebebe");
						trackTitle.setTextColor(color);
					} catch (IllegalArgumentException iae) {
					}
				}
			}
		}

		if (this.playButton == null)
			this.playButton = ((ImageButton) findViewById(R.id.play));
		if (this.playButton != null)
			this.playButton.setOnClickListener(this);
		if (this.pauseButton == null)
			this.pauseButton = ((ImageButton) findViewById(R.id.pause));
		if (this.pauseButton != null)
			this.pauseButton.setOnClickListener(this);
		if (this.stopButton == null)
			this.stopButton = ((ImageButton) findViewById(R.id.stop));
		if (this.stopButton != null) {
			this.stopButton.setOnClickListener(this);
		}

		if (this.themeIndex == -1) {
			this.themeIndex = ActivityUtils.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActivityUtils.setupActionBar(actionBar, false,
					sThemeHelper.shouldUseHomeAsUp(this, "list"));

			ActivityUtils.applyTheme(this, actionBar, this.themeIndex);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null)
			frosting.setBackgroundColor(2134061875);
		
		boolean haveTrackInfo = false;
		if(savedInstanceState != null)
		{
			// A restored pending fetch also counts as track info, which forces a fresh load below.
			haveTrackInfo = this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
			String s = "got mLastBad7Html: " + this.lastBadHtml;
			this.pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (this.pendingItem != null) {
				haveTrackInfo = true;
			}
			
			this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			this.statusText = savedInstanceState.getString("StatusText");
			if(this.statusText != null)
				setTrackTitle(this.statusText);
			this.refreshProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			this.refreshActionNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
			this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		// The selection restore is switched off on every create, so refreshListAdapter does not
		// auto-play from here.
		this.needsSelectionRestore = false;

		if (!Radio103530_PlaylistManager.isLoadingOrExpanding(this)) {
			this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio103530_track_types, R.array.Radio103530_track_files);
			if (this.playlistExpandable) {
				this.refreshActionNeeded = true;
				// Max age 0 when track info was showing or being fetched, otherwise one day in
				// milliseconds.
				loadPlaylist(this.showingTrackInfo || haveTrackInfo ? 0 : 86400000);
			} else {
				this.playlist = new PlaylistExpander(this).setFolder("Radio103530/radio_playlist_472730_260045_103530")
						.setResources(this, R.array.Radio103530_track_files,
								R.array.Radio103530_track_titles,
								R.array.Radio103530_track_descriptions,
								R.array.Radio103530_track_types)
						.setLoadMode(ExpandMode.AUTOMATIC)
						.setShuffleMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName()).build();
	
				refreshListAdapter(listView);
			}
		}
		else
		{
			if(savedInstanceState == null)
			{
				// Only without saved state is the expandable flag recomputed; otherwise the
				// restored values stand.
				this.refreshActionNeeded = this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio103530_track_types, R.array.Radio103530_track_files);
			}
			if(Radio103530_PlaylistManager.isExpanding(this))
			{
				showRefreshProgress();
			}
		}

		// 3 is AudioManager.STREAM_MUSIC, so the volume keys adjust media volume on this screen.
		setVolumeControlStream(3);

		ActivityTracker.attach(this,
				(LinearLayout) findViewById(R.id.contentLayout));
		ThemeHelper.apply(this);

		WindowManager wm = (WindowManager) getSystemService("window");
		Display display = wm.getDefaultDisplay();
		if (display != null)
			this.displayRotation = display.getRotation();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Menu item ids carry the raw row position; onContextItemSelected adds listOffset back.
		int position = info.position + this.listOffset;

		// Only rows with a valid playlist index get entries. A null item keeps the sound and share
		// entries but loses track info.
		if (this.playlist != null && (this.playlist.isValidIndex(position))) {
			AudioItem item = this.playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());

				menu.add(6, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry also needs isNoCellPhone, matching the check in setAsSound.
			if ((this.ringtoneMenuEnabled) && (isNoCellPhone())) {
				menu.add(1, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (this.notificationMenuEnabled) {
				menu.add(2, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (this.alarmMenuEnabled) {
				menu.add(3, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}

			if (this.shareMenuEnabled) {
				menu.add(4, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result = null;
		switch (id) {
		// Dialog 2 is the track info alert around a freshly inflated view, kept in trackInfoView
		// for onPrepareDialog. Dialog 3 is an indeterminate progress dialog with a
		// CancelTaskListener. Dialog 0 comes from DialogFactory.
		case 2:
			this.trackInfoView = LayoutInflater.from(this).inflate(
					R.layout.audio_track_info, null);

			result = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(this.trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new DialogClickListener(this))
					.setOnCancelListener(new DialogCancelListener(this))
					.create();
			break;
		case 3:
			result = new ProgressDialog(this);
			((ProgressDialog) result)
					.setMessage(getString(R.string.getting_track_info));
			((ProgressDialog) result).setIndeterminate(true);
			((ProgressDialog) result)
					.setOnCancelListener(new CancelTaskListener(this));
			break;
		case 0:
			result = DialogFactory.create(this);
			break;

		default:
			result = super.onCreateDialog(id);
		}
		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = false;
		MenuInflater inflater = getSupportMenuInflater();
		// The radio menu and the default menu are inflated into the same Menu. The refresh item
		// survives only when refreshActionNeeded, and a progress request made earlier is replayed
		// once the item exists.
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (this.shareActionEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider actionProvider = (ShareActionProvider) shareItem
						.getActionProvider();
				if (actionProvider != null) {
					actionProvider.setShareHistoryFileName("share_history.xml");
					Intent shareIntent = buildShareIntent();
					actionProvider.setShareIntent(shareIntent);
				}
			}
		} else
			menu.removeItem(R.id.share);
		inflater.inflate(R.menu.default_options_menu, menu);
		if (this.refreshActionNeeded) {
			this.refreshMenuItem = menu.findItem(R.id.refresh);
			if (this.refreshProgressPending)
				showRefreshProgress();
		} else {
			this.refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		result = super.onCreateOptionsMenu(menu);

		return result;
	}

	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();

		// Cancels any metadata task and drops the service reference and album art before the
		// activity goes away.
		AudioService service = this.audioService;
		if (this.activeTask != null) {
			this.activeTask.cancel(true);
			this.activeTask = null;
		}
		this.pendingItem = null;
		this.audioService = null;
		if (this.albumArtView != null) {
			this.albumArtView.setImageDrawable(null);
			this.albumArtView.setBackgroundDrawable(null);
			this.albumArtView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View v, int position,
			long id) {
		int track = position + this.listOffset;
		// Negative indexes are ignored.
		if (track >= 0) {
			playTrack(track);
		}

		super.onListItemClick(listView, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;
		int i = item.getItemId();
		switch (i) {
		case R.id.stop:
			if (this.audioService != null)
				startService(new Intent(this.audioService.getStopAction(), null,
						this, this.audioService.getClass()));
			consumed = true;

			break;
		case R.id.refresh:
			// Saving the scroll first lets refreshListAdapter return to it when the expanded
			// playlist arrives.
			saveListPosition();
			expandPlaylist();
			consumed = true;

			break;
		case R.id.share:
			Intent shareIntent = buildShareIntent();
			startActivity(shareIntent);
			consumed = true;

			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(ShuffleMode.SHUFFLE, null);
			// Shuffle items leave consumed false, so after changing the mode they still pass to
			// ActivityUtils and the base class.
			consumed = false;

			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(ShuffleMode.SEQUENTIAL, null);

			consumed = false;

			break;
		case R.id.repeat_mode_off:
			// Repeat items count as consumed only when a playlist exists.
			if (this.playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);

				consumed = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (this.playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);

				consumed = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (this.playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);

				consumed = true;
			}
			break;
		case R.id.goto_current_track:
			if (this.playlist != null) {
				AudioService service = this.audioService;
			}
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			consumed = true;

			break;
		}
		if ((consumed) || (ActivityUtils.handleOptionsItem(this, item))
				|| (super.onOptionsItemSelected(item))) {
			consumed = true;

		}

		return consumed;
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);

		super.onPause();
		// Saves the list position on every pause, the value refreshListAdapter restores from.
		saveListPosition();
		this.retainedForConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			// For dialog 2, each section shows its text from the trackInfo fields; an empty or
			// null value hides that section's heading, divider and text.
			if ((this.showingTrackInfo) && (this.trackInfoView != null)) {
				TextView trackInfoTitleView = (TextView) this.trackInfoView
						.findViewById(R.id.title_text);
				if (trackInfoTitleView != null) {
					if ((this.trackInfoTitle != null)
							&& (this.trackInfoTitle.length() > 0))
						trackInfoTitleView.setText(this.trackInfoTitle);
					else {
						trackInfoTitleView
								.setText(getString(R.string.track_has_no_title));
					}
				}

				View artistHeading = this.trackInfoView
						.findViewById(R.id.artist_heading);
				View artistDivider = this.trackInfoView
						.findViewById(R.id.artist_line);
				TextView artistTextView = (TextView) this.trackInfoView
						.findViewById(R.id.artist_text);
				if ((this.trackInfoArtist != null)
						&& (this.trackInfoArtist.length() > 0)) {
					if (artistHeading != null)
						artistHeading.setVisibility(View.VISIBLE);
					if (artistDivider != null)
						artistDivider.setVisibility(View.VISIBLE);
					if (artistTextView != null) {
						artistTextView.setText(this.trackInfoArtist);
						artistTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistDivider != null) {
						artistDivider.setVisibility(View.GONE);
					}
					if (artistTextView != null) {
						artistTextView.setVisibility(View.GONE);
					}
				}

				View albumHeading = this.trackInfoView
						.findViewById(R.id.album_heading);
				View albumDivider = this.trackInfoView
						.findViewById(R.id.album_line);
				TextView albumTextView = (TextView) this.trackInfoView
						.findViewById(R.id.album_text);
				if ((this.trackInfoAlbum != null)
						&& (this.trackInfoAlbum.length() > 0)) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumDivider != null)
						albumDivider.setVisibility(View.VISIBLE);
					if (albumTextView != null) {
						albumTextView.setText(this.trackInfoAlbum);
						albumTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumDivider != null) {
						albumDivider.setVisibility(View.GONE);
					}
					if (albumTextView != null) {
						albumTextView.setVisibility(View.GONE);
					}
				}

				View yearHeading = this.trackInfoView
						.findViewById(R.id.year_heading);
				View yearDivider = this.trackInfoView
						.findViewById(R.id.year_line);
				TextView yearTextView = (TextView) this.trackInfoView
						.findViewById(R.id.year_text);
				if ((this.trackInfoYear != null)
						&& (this.trackInfoYear.length() > 0)) {
					if (yearHeading != null)
						yearHeading.setVisibility(View.VISIBLE);
					if (yearDivider != null)
						yearDivider.setVisibility(View.VISIBLE);
					if (yearTextView != null) {
						yearTextView.setText(this.trackInfoYear);
						yearTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearDivider != null) {
						yearDivider.setVisibility(View.GONE);
					}
					if (yearTextView != null) {
						yearTextView.setVisibility(View.GONE);
					}
				}

				View shoutcastHeading = this.trackInfoView
						.findViewById(R.id.shoutcast_heading);
				View shoutcastDivider = this.trackInfoView
						.findViewById(R.id.shoutcast_line);
				TextView shoutcastTextView = (TextView) this.trackInfoView
						.findViewById(R.id.shoutcast_text);
				if ((this.trackInfoShoutcast != null)
						&& (this.trackInfoShoutcast.length() > 0)) {
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.VISIBLE);
					if (shoutcastDivider != null)
						shoutcastDivider.setVisibility(View.VISIBLE);
					if (shoutcastTextView != null) {
						shoutcastTextView.setText(this.trackInfoShoutcast);
						shoutcastTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.GONE);
					if (shoutcastDivider != null)
						shoutcastDivider.setVisibility(View.GONE);
					if (shoutcastTextView != null) {
						shoutcastTextView.setVisibility(View.GONE);
					}
				}

				View descriptionHeading = this.trackInfoView
						.findViewById(R.id.description_heading);
				View descriptionDivider = this.trackInfoView
						.findViewById(R.id.description_line);
				TextView descriptionTextView = (TextView) this.trackInfoView
						.findViewById(R.id.description_text);
				if ((this.trackInfoDescription != null)
						&& (this.trackInfoDescription.length() > 0)) {
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.VISIBLE);
					if (descriptionDivider != null)
						descriptionDivider.setVisibility(View.VISIBLE);
					if (descriptionTextView != null) {
						descriptionTextView
								.setText(this.trackInfoDescription);
						descriptionTextView.setVisibility(View.VISIBLE);
						ScrollView sv = (ScrollView) this.trackInfoView
								.findViewById(R.id.scrollview);
						if (sv != null)
							sv.post(new ScrollRunnable(this, sv));
					}
				} else {
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.GONE);
					if (descriptionDivider != null)
						descriptionDivider.setVisibility(View.GONE);
					if (descriptionTextView != null)
						descriptionTextView.setVisibility(View.GONE);
				}

			}

		} else if (id == DIALOG_DOWNLOADING_TRACKINFO) {
			AudioItem pendingItem_ = this.pendingItem;
			if (pendingItem_ != null) {
				// A live item fetches stream status unless its URI equals lastBadHtml, in which
				// case empty stream info is delivered at once.
				if (pendingItem_.getSource().isLive()) {
					if (differsFromLastHtml(pendingItem_.getUri())) {
						this.pendingItem = pendingItem_;
						TrackCallbackAdapter callback = new TrackCallbackAdapter(this,
								pendingItem_);
						this.activeTask = new StreamInfoTask(callback);
						((StreamInfoTask) this.activeTask)
								.execute(new String[] { pendingItem_.getUri() });
					} else {
						StreamInfo streamInfo = StreamInfo.empty();
						deliverMetadata(pendingItem_, streamInfo);
					}
				} else {
					this.pendingItem = pendingItem_;
					InfoCallbackAdapter infoCallback = new InfoCallbackAdapter(this,
							pendingItem_);
					// Assets are opened from the playlist folder joined with the relative URI. An
					// IOException drops the task and pending item and posts
					// ShowTrackDialogRunnable for the item.
					if (pendingItem_.isAsset()) {
						this.activeTask = new MetadataLoadTask(infoCallback);
						try {
							String trackPath;
							String startPath = pendingItem_.getUri();
							String folder = (this.playlist != null) ? this.playlist.getFolder() : null;
							// Example: folder "a" and URI "b.mp3" give "a/b.mp3"; a null or empty
							// folder uses the URI alone.
							if ((folder != null) && (!"".equals(folder))) {
								trackPath = folder + "/" + startPath;
							}
							else
							{
								trackPath = startPath;
							}
							((MetadataLoadTask) this.activeTask).execute(new AssetFileDescriptor[] { getAssets()
									.openFd(trackPath) });
						} catch (IOException fnf) {
							fnf.printStackTrace();
							this.activeTask = null;
							this.pendingItem = null;
							if (this.uiHandler != null)
								this.uiHandler.post(new ShowTrackDialogRunnable(
										this, pendingItem_));
						}
					} else {
						// Non-asset, non-live items read metadata through TrackMetadataTask from
						// the URI.
						this.activeTask = new TrackMetadataTask(infoCallback);
						((TrackMetadataTask) this.activeTask)
								.execute(new String[] { pendingItem_.getUri() });
					}
				}
			} else if (this.uiHandler != null) {
				// With no pending item, an error runnable is posted instead of a fetch.
				this.uiHandler.post(new TrackInfoErrorRunnable(this));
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
		// When expandable, it re-syncs with the manager by status: an expanded playlist is
		// expanded again, and a saved one is reloaded with a one-day max age.
		if(this.playlistExpandable)
		{
			ActivityTracker.onRestart();
			PlaylistStatus status = Radio103530_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
					expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				long maxAge = 86400000;

				loadPlaylist(maxAge);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);

		// Held until onResume, which applies it once to the list view.
		this.listState = state.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (this.listState != null) {
			getListView().onRestoreInstanceState(this.listState);
			this.listState = null;
		}
		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		this.retainedForConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Keys match the ones onCreate and onRestoreInstanceState read back.
		this.listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", this.listState);
		if (this.pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", this.pendingItem);
		}
		outState.putString("LastBad7Html", this.lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
		// The scroll offset is saved only while the info dialog shows; otherwise onCreate reads
		// the default 0.
		if ((this.showingTrackInfo) && (this.trackInfoView != null)) {
			View sv = this.trackInfoView
					.findViewById(R.id.scrollview);
			if (sv != null) {
				this.trackInfoScrollY = sv.getScrollY();
				outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", this.trackInfoTitle);
		outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
		outState.putString("TrackInfoArtist", this.trackInfoArtist);
		outState.putString("TrackInfoYear", this.trackInfoYear);
		outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
		outState.putString("TrackInfoDescription",
				this.trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady",
				this.refreshProgressPending);
		outState.putBoolean("NeedRefreshAction",
				this.refreshActionNeeded);
		outState.putBoolean("PlaylistIsExpandable",
				this.playlistExpandable);
		outState.putString("StatusText", this.statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		ActivityTracker.onStart(this);

		ActivityUtils.updateActionBar(getSupportActionBar(), this.themeIndex);

		this.playerType = PodcastPreferences.getDefaultPlayMode(this);

		// Binds with a START intent and player type 3 unless bound or already binding.
		if (!this.serviceConnected) {
			if (!this.bindingInProgress) {
				this.bindingInProgress = true;
				Intent i = new Intent(
						"com.mivorio.dev260045.app472730.audio.action.START",
						null, this, AudioService.class);
				i.putExtra("com.mivorio.dev260045.app472730.extra.PLAYER_TYPE", 3);
				bindService(i, this.audioConnection, 1);
			}
		}

		// Each receiver is created and registered only when its field is null, so a repeated
		// onStart does not register it twice.
		if (this.audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev260045.app472730.broadcast.STATE_CHANGED");

			filter.addAction("com.mivorio.dev260045.app472730.broadcast.NOW_PLAYING_TEXT_CHANGED");

			filter.addAction("com.mivorio.dev260045.app472730.broadcast.POSITION_CHANGED");

			filter.addAction("com.mivorio.dev260045.app472730.broadcast.TRACK_CHANGED");

			filter.addAction("com.mivorio.dev260045.app472730.broadcast.ERROR");

			filter.addCategory("android.intent.category.DEFAULT");

			this.audioServiceReceiver = new Radio103530$AudioServiceReceiver(this);
			if (this.audioServiceReceiver != null)
				registerReceiver(this.audioServiceReceiver, filter);
		}
		if (this.setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev260045.app472730.SetRingtoneService.RINGTONE_SET");

			filter.addAction("com.mivorio.dev260045.app472730.SetRingtoneService.ERROR");

			filter.addCategory("android.intent.category.DEFAULT");

			this.setRingtoneReceiver = new Radio103530$SetRingtoneReceiver(this);
			if (this.setRingtoneReceiver != null)
				registerReceiver(this.setRingtoneReceiver, filter);
		}
		if (this.playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev260045.app472730.Radio103530.PlaylistManager.broadcast.PLAYLIST_LOADED");

			filter.addAction("com.mivorio.dev260045.app472730.Radio103530.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");

			filter.addAction("com.mivorio.dev260045.app472730.Radio103530.PlaylistManager.broadcast.PLAYLIST_SAVED");

			filter.addAction("com.mivorio.dev260045.app472730.Radio103530.PlaylistManager.broadcast.PLAYLIST_EXPANDED");

			filter.addAction("com.mivorio.dev260045.app472730.Radio103530.PlaylistManager.broadcast.ERROR");

			filter.addCategory("android.intent.category.DEFAULT");

			this.playlistManagerReceiver = new Radio103530$PlaylistManagerReceiver(this);
			if (this.playlistManagerReceiver != null)
				registerReceiver(this.playlistManagerReceiver, filter);
		}
		// Returns early while the service reference is still null.
		refreshPlaybackUi();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Saves an expandable playlist unless the manager is already saving or expanding.
		if ((this.playlistExpandable)
				&& (!Radio103530_PlaylistManager
						.isSavingOrExpanding(this))) {
			savePlaylist();
		}
		if (this.metadataTask != null) {
			this.metadataTask.cancel(true);
			this.metadataTask = null;
		}
		// A pending bind is unbound too, and both flags reset so the next onStart binds again.
		if (this.serviceConnected || this.bindingInProgress) {
			unbindService(this.audioConnection);
			this.serviceConnected = false;
			this.bindingInProgress = false;
		}
		if (this.audioServiceReceiver != null) {
			unregisterReceiver(this.audioServiceReceiver);
			this.audioServiceReceiver = null;
		}
		if (this.setRingtoneReceiver != null) {
			unregisterReceiver(this.setRingtoneReceiver);
			this.setRingtoneReceiver = null;
		}
		if (this.playlistManagerReceiver != null) {
			unregisterReceiver(this.playlistManagerReceiver);
			this.playlistManagerReceiver = null;
		}
		if (this.currentTimeView != null) {
			this.currentTimeView.removeCallbacks(this.positionUpdater);
		}
		// Cached title and seek bar views are dropped so later lookups start fresh.
		this.trackTitleView = null;
		this.seekBar = null;
		hideRefreshProgress();
		ActivityTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = this.audioService;
	}
}
