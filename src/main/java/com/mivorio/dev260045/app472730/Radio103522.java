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

/**
 * Extends SherlockListActivity for the action bar and the list, and handles clicks from its own
 * play, pause, stop, prev, next, shuffle and repeat controls in onClick.
 */
public class Radio103522 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * -1 means the theme has not been resolved yet; onCreate looks it up once, and the value also
	 * picks the theme name used in share text when no track text is available.
	 */
	int themeId = -1;
	private static boolean sEnabled = true;
	/**
	 * Shared by all instances; onCreate asks it whether the action bar should show home-as-up for
	 * the "list" screen.
	 */
	private static HomeAsUpResolver sThemeHelper = new HomeAsUpResolver();

	/**
	 * Reloaded from PodcastPreferences at each onStart.
	 */
	private PlaybackMode playerType = PlaybackMode.STREAM;

	/**
	 * Each allow flag gates both adding its context-menu entry and acting on it in
	 * onContextItemSelected; with these initial values only the share entry is added.
	 */
	private boolean allowRingtone = false;
	private boolean allowNotificationSound = false;
	private boolean allowAlarmSound = false;
	private boolean allowShare = true;
	/**
	 * When false, onCreateOptionsMenu removes the share item instead of wiring a
	 * ShareActionProvider.
	 */
	private boolean showShareAction = false;

	/**
	 * Dialog ids passed to showDialog; onCreateDialog builds each one and onPrepareDialog fills it
	 * before every showing.
	 */
	private static final int DIALOG_IMPORT_PROGRESS = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
	/**
	 * Content view of the track info dialog, null until onCreateDialog first builds that dialog;
	 * onPrepareDialog and onSaveInstanceState look up its child views.
	 */
	private View trackInfoView;

	/**
	 * Blinks the time text while paused; startTimeBlink and stopTimeBlink drive it, mostly from
	 * the receivers.
	 */
	ProgressIndicator progressTimer = new ProgressIndicator(new ProgressTickListener(this));
	/**
	 * Looked up lazily by setTimeText, and also the host view on which positionUpdater is posted.
	 */
	TextView timeCurrentView;
	SeekBar seekBar;
	/**
	 * Cached view; playTrackAt and onStop set it back to null so it is looked up again, and
	 * refreshPlaybackUi rewrites the title only while it is null.
	 */
	private TextView trackTitleView;
	/**
	 * Last text given to setTrackTitle, kept even when the view is missing; the receivers compare
	 * it with the no_track string, and it is saved as "StatusText".
	 */
	String statusText;

	/**
	 * Package-visible so Radio103522$PlaylistManagerReceiver can replace it with a freshly loaded
	 * or expanded list.
	 */
	Playlist playlist;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted here from
	 * task callbacks run on that thread and may touch views.
	 */
	private final Handler mainHandler = new Handler();

	private ImageView artworkView;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

	private boolean retainingConfig = false;
	/**
	 * Set just before bindService and cleared in onStop; while it is true, onStart and playTrackAt
	 * do not issue a second bind.
	 */
	private boolean bindingInProgress = false;
	/**
	 * Null until the service connection supplies it and again after onDestroy, so each use is
	 * preceded by a null check.
	 */
	AudioService audioService;
	/**
	 * Request consumed by refreshListAdapter: when true and both the playlist and the service
	 * exist, it may start track 0 and is then cleared; onCreate resets it to false.
	 */
	boolean pendingSync;
	private ServiceConnection audioConnection = new AudioServiceConnection103522(this);
	private Radio103522$AudioServiceReceiver audioServiceReceiver;
	private Radio103522$SetRingtoneReceiver ringtoneReceiver;
	private Radio103522$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Bound cache service; when it is null the download and delete actions fall back to
	 * start-service intents and isFileCached reports false.
	 */
	AudioCacheService audioCacheService;
	CacheStore pendingLoader;
	private ServiceConnection cacheConnection = new CacheServiceConnection103522(this);
	boolean cacheConnected;

	/**
	 * Item whose details the progress dialog is fetching; saved as "GettingTrackInfo" so a
	 * recreated activity resumes the fetch, and cleared when a result or an error is posted.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * Background task filling in the track info; onDestroy cancels it.
	 */
	AsyncTask<?, ?, ?> trackInfoLoadTask;
	/**
	 * Cancelled and dropped in onStop.
	 */
	private AsyncTask<?, ?, ?> trackInfoFetchTask;
	/**
	 * Restored from and saved to "LastBad7Html"; volatile, so each read sees the latest write from
	 * any thread. A live item whose URI equals it skips the stream query.
	 */
	volatile String lastBad7Html;

	/**
	 * Whether the track info dialog is up; saved so that onCreate passes a zero maximum playlist
	 * age and onSaveInstanceState knows to capture the scroll offset.
	 */
	boolean showingTrackInfo;
	int trackInfoScrollY;
	/**
	 * Texts shown by the track info dialog: fillTrackInfo writes them, onPrepareDialog hides the
	 * section of any that is null or empty, and all of them survive recreation through the saved
	 * state.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	
	boolean serviceConnected = false;
    /**
     * One Toast reused by showToast, so each mode change updates the same toast rather than
     * creating another.
     */
    private Toast statusToast = null;
    /**
     * Added to list positions to get playlist indices; nothing in this class assigns it, so it
     * stays 0 and positions map straight to indices.
     */
    private int positionOffset;
    /**
     * List view state carried from onRestoreInstanceState to onResume, applied once and then
     * cleared.
     */
    private Parcelable listState;
    boolean pendingRestoreService = false;
    /**
     * The action bar refresh item, set only while needRefreshAction is true; null until
     * onCreateOptionsMenu runs.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records that the refresh spinner was asked for before the menu existed; onCreateOptionsMenu
     * shows it then, and the flag is saved across recreation.
     */
    private boolean startProgressWhenReady;
    private boolean needRefreshAction;
    /**
     * True when the track resources need expanding; it selects the load-from-file path in
     * onCreate, and enables saving in onStop and reloading in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * Rotation read from the default display at the end of onCreate; -1 until then.
     */
    private int displayRotation = -1;

	/**
	 * Posted on timeCurrentView one second ahead by refreshPlaybackUi and removed in onStop.
	 */
	Runnable positionUpdater = new PositionPoller(this);

	/**
	 * Finds the time view on first use; if the layout has no such view, the text is dropped.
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
	 * True only for a non-null value that differs from lastBad7Html; a null argument gives false,
	 * even when lastBad7Html is also null.
	 */
	boolean isDifferentFromLastBad7Html(String newHtml) {
		return (newHtml != null && !newHtml.equals(lastBad7Html));
	}

	/**
	 * Builds the share text for one item: the title, then album, artist and year in that order
	 * inside parentheses, then the URI when the item asks for it. Title "T" with no album, artist
	 * "A" and year "Y" gives "T (A, Y)". An item with no title yields just its URI, without
	 * parentheses or the isShowUri check, and a null item gives an empty result.
	 */
	private String buildNowPlayingText(AudioItem audioItem) {
		String nowPlaying = "";
		if (audioItem != null) {
			nowPlaying = audioItem.getTitle();
			if (nowPlaying != null && nowPlaying.length() > 0) {
				String album = audioItem.getAlbum();
				String artist = audioItem.getArtist();
				String year = audioItem.getYear();
				boolean haveAlbum = (album != null && album.length() > 0);
				boolean haveArtist = (artist != null && artist.length() > 0);
				boolean haveYear = (year != null && year.length() > 0);
				// The parentheses are added only when at least one of the three parts is present,
				// and the parts inside are comma-separated.
				if (haveAlbum || haveArtist || haveYear) {
					nowPlaying += " (";
					if (haveAlbum) {
						nowPlaying += album;
						if (haveArtist) {
							nowPlaying += ", " + artist;
						}
						if (haveYear) {
							nowPlaying += ", " + year;
						}
					} else if (haveArtist) {
						nowPlaying += artist;
						if (haveYear) {
							nowPlaying += ", " + year;
						}
					} else if (haveYear) {
						nowPlaying += year;
					}
					nowPlaying += ")";
				}
				// With isShowUri, "T (A, Y)" becomes "T (A, Y)" followed by a space and the URI.
				if (audioItem.isShowUri()) {
					if (nowPlaying.length() > 0) {
						nowPlaying += " ";
					}
					nowPlaying += audioItem.getUri();
				}
			} else {
				// Without a title the URI stands in for it; an empty or null URI leaves the text
				// empty.
				String uri = audioItem.getUri();
				if (uri != null && uri.length() > 0) {
					nowPlaying = audioItem.getUri();
				} else {
					nowPlaying = "";
				}
			}
		}
		// Only a non-empty part is passed through the format string. An empty part gives "", so
		// callers can fall back to the theme name.
		return nowPlaying.length() > 0 ? getString(R.string.listening_to, nowPlaying) : "";
	}

	/**
	 * Stores the text in statusText before touching the view, so the saved state and the
	 * receivers' comparisons reflect it even when the view has not been found.
	 */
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
	 * Shows the indeterminate progress view in the refresh item; when onCreateOptionsMenu has not
	 * run yet, the request is kept in startProgressWhenReady and acted on there.
	 */
	private void showRefreshSpinner() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	/**
	 * Asks Radio103522_PlaylistManager to expand the track resources. A playlist built with
	 * folder, load mode, play order and owner, but without setResources unlike the non-expandable
	 * path in onCreate, goes into the manager's static slot. The four resource array ids, the file
	 * name and a save-after-expanding flag travel in the EXPAND intent. The receiver hides the
	 * spinner again on PLAYLIST_EXPANDED or an ERROR_EXPANDING status.
	 */
	final void expandPlaylistFromResources() {
		Intent intent = new Intent(
				"com.mivorio.dev260045.app472730.Radio103522.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio103522_PlaylistManager.class);

		// Repeat is fixed to OFF and the play order comes from getPlayOrder, so the current
		// shuffle choice carries into the expanded list.
		Playlist expandedList = new PlaylistExpander(this)
				.setFolder("Radio103522/radio_playlist_472730_260045_103522")
				.setLoadMode(ExpandMode.AUTOMATIC)
				.setShuffleMode(getPlayOrder())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();
		if (expandedList != null) {
			// Set before the intent is sent; the receiver reads the static current playlist back
			// after the manager's broadcast.
			Radio103522_PlaylistManager.setCurrentPlaylist(expandedList);
			intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio103522_track_files);
			intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio103522_track_titles);
			intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio103522_track_descriptions);
			intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio103522_track_types);

			intent.putExtra(
					"com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME",
					"Radio103522_playlist.json");
			intent.putExtra(
					"com.mivorio.dev260045.app472730.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(intent);
			showRefreshSpinner();
		} else {
			// If the builder returns null, the user is told and the list is redrawn from whatever
			// playlist the activity already holds.
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			refreshListAdapter(getListView());
		}
	}
	
	/**
	 * Makes this.playlist the manager's static current playlist and sends a SAVE request for the
	 * same JSON file name that loadPlaylistFile reads; any playlist previously in that static slot
	 * is replaced.
	 */
	final void savePlaylistFile() {
		Intent intent = new Intent(
				"com.mivorio.dev260045.app472730.Radio103522.PlaylistManager.action.SAVE", null,
				this, Radio103522_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME",
                "Radio103522_playlist.json");
        Radio103522_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
	}

	/**
	 * Sends a LOAD request for the JSON file with the given maximum age in milliseconds; onCreate
	 * passes 86,400,000 (one day) or 0, and onRestart passes one day. The receiver registered in
	 * onStart handles the PLAYLIST_LOADED and PLAYLIST_NOT_LOADED actions.
	 */
	private void loadPlaylistFile(long maxFileAgeMillis) {
		Intent intent = new Intent(
				"com.mivorio.dev260045.app472730.Radio103522.PlaylistManager.action.LOAD", null,
				this, Radio103522_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME",
                "Radio103522_playlist.json");
        intent.putExtra(
                "com.mivorio.dev260045.app472730.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxFileAgeMillis);
        startService(intent);
    }

    /**
     * Shows the current playlist in the list: the first call creates a PlaylistAdapter, later
     * calls give the existing adapter the new playlist. A null list view skips everything,
     * including the pendingSync handling.
     */
    void refreshListAdapter(ListView listView) {
        if (listView != null) {
        	ListAdapter adapter = getListAdapter();
        	if (adapter == null) {
				final PlaylistAdapter playlistAdapter = new PlaylistAdapter(
						this, playlist, R.layout.audio_list_row_radio103522);
        		setListAdapter(playlistAdapter);
        	} else {
				// Casts on the assumption that the adapter already set is a PlaylistAdapter.
				PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
        		if (playlistAdapter != null) {
        			playlistAdapter.setPlaylist(playlist);
        		}
        	}
			// Restores the scroll position that savePlaybackPosition wrote; with nothing saved
			// this is index 0 at offset 0, the top of the list.
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				int originalIndex = prefs.getInt("listIndex", 0);
				int originalTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(originalIndex, originalTop);
			}
        	// Starts the first track when the service is idle, or when it is paused on a different
        	// playlist; a service paused on this same playlist is left alone.
        	if (pendingSync && playlist != null && audioService != null) {
        		boolean compatible = playlist.isSamePlaylist(audioService.getPlaylist());
        		if (audioService.isIdle() || (audioService.isPaused() && !compatible)) {
        			playTrackAt(0);
        		}
        		pendingSync = false;
        	}
        }
	}

	/**
	 * Clears the in-flight task and item before posting, so the saved state no longer holds
	 * "GettingTrackInfo" and a recreated activity will not restart the fetch;
	 * PostTrackInfoRunnable then runs on the main thread.
	 */
	void postTrackInfoUpdate(AudioItem audioItem, StreamInfo streamInfo) {
		trackInfoLoadTask = null;
		pendingTrackInfoItem = null;
		if(mainHandler != null){
			mainHandler.post(new PostTrackInfoRunnable(this,audioItem,streamInfo));
		}
	}

	// Fills the track info dialog fields from the item and its stream metadata.
	void fillTrackInfo(AudioItem audioItem, StreamInfo streamInfo) {
		// StreamInfo.empty() is compared by identity, so only that exact instance, or null, takes
		// the plain-title branch.
		if (streamInfo != null && streamInfo != StreamInfo.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			// A live song title goes under the item title after a blank line: item "R" with song
			// "S" gives "R", two line separators, then "S".
			if (streamInfo.getSongTitle().length() > 0) {
				trackInfoTitle = audioItem.getTitle() + lineSeparator + lineSeparator + streamInfo.getSongTitle();
			} else {
				trackInfoTitle = audioItem.getTitle();
			}
			// The status reads online whenever getStatus() is nonzero.
			trackInfoShoutcast = new StringBuilder()
					.append(streamInfo.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(streamInfo.getCurrentListeners()),
							Integer.valueOf(streamInfo.getUniqueListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(streamInfo.getPeakListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(streamInfo.getMaxListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(streamInfo.getBitrate())))
					.toString();
		} else {
			trackInfoTitle = audioItem.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are blank on both branches, so onPrepareDialog hides those three
		// sections.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = audioItem.getDescription();
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty, and a file exists at the
	 * path the cache service gives for that URI.
	 */
	boolean isFileCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}
	
	/**
	 * Resolves the play order from the activity's playlist first, then from the service, and falls
	 * back to SEQUENTIAL when neither exists.
	 */
	final ShuffleMode getPlayOrder() {
		ShuffleMode playOrder = null;
		if (playOrder == null) {
			if (playlist != null) {
				playOrder = playlist.getShuffleMode();
			} else if (audioService != null) {
				playOrder = audioService.getPlayOrder();
			} else {
				playOrder = ShuffleMode.SEQUENTIAL;
			}
		}
		return playOrder;
	}

	/**
	 * Applies the order to both the activity's playlist and the service's playlist, which may be
	 * different objects, then stores the enum name under "PLAYLIST_MODE"; commit writes
	 * synchronously. A null or empty toast text shows nothing.
	 */
	private void setPlayOrder(ShuffleMode playOrder, String toast) {
		if (playlist != null) {
			playlist.setShuffleMode(playOrder);
		}
		Playlist clonePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
		if (clonePlaylist != null) {
			clonePlaylist.setShuffleMode(playOrder);
		}
		SharedPreferences preferences = getSharedPreferences(
				"com.mivorio.dev260045.app472730.AudioActivity", 0);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playOrder.name());
				editor.commit();
			}
		}
		if (toast != null && toast.length() > 0) {
			showToast(toast);
		}
	}

	/**
	 * Same pattern for repeat: service, playlist, then the "REPEAT_MODE" preference, which onClick
	 * reads back to choose the next mode in its cycle.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toast) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		SharedPreferences preferences = getSharedPreferences(
				"com.mivorio.dev260045.app472730.AudioActivity", 0);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (toast != null && toast.length() > 0) {
			showToast(toast);
		}
	}

    /**
     * Hands newPlaylist to the service while keeping the service's place in it. With no service
     * playlist it installs the list directly; with one that matches this.playlist it copies the
     * service state and installs. A service playlist that is a different list altogether makes it
     * return without installing anything.
     */
    void syncPlaylistToService(Playlist newPlaylist) {
        if (audioService == null || newPlaylist == null) {
            return;
        }
    	Playlist oldPlaylist = audioService.getPlaylist();
        if (oldPlaylist != null) {
            Playlist.reset();
            // matches is tested against the activity's field rather than newPlaylist; when the
            // service already holds a match, no index carry-over is done.
            if (!oldPlaylist.matches(playlist)) {
                if (!oldPlaylist.isSamePlaylist(newPlaylist)) {
                    return;
                }
                // Keeps the old current index if it still points at the item the service is
                // playing. Otherwise the service's item is looked up in the new list by item, then
                // by URI: found at index 5, index 5 becomes current. A miss (-1) or an
                // out-of-range index leaves the new list's own index.
                int newIndex = oldPlaylist.getCurrentIndex();
                if (newIndex == -1 || !AudioItem.isSame(oldPlaylist.getItem(newIndex), audioService.getCurrentItem())) {
                    // search for the service's current track in the new list
                    AudioItem oldItem = audioService.getCurrentItem();
                    if (oldItem != null) {
                        newIndex = newPlaylist.indexOf(oldItem);
                        if (newIndex == -1) {
                            newIndex = newPlaylist.indexOf(oldItem.getUri());
                        }
                    } else {
                        newIndex = -1;
                    }
                }
                if (newPlaylist.isValidIndex(newIndex)) {
                    newPlaylist.setCurrentIndex(newIndex);
                }
            }
            newPlaylist.setPlaybackState(audioService.getState());
        }
        audioService.setPlaylist(newPlaylist);
        audioService.updatePlaylist();
    }

	/**
	 * Reuses one toast, created on first use; null or empty text is ignored.
	 */
	private void showToast(String text) {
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
	 * Zeroes the seek bar and shows "0:00", looking the seek bar up here if it is not cached yet.
	 */
	void resetPlaybackDisplay() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

	/**
	 * Brings title, time and buttons in line with the service, but only when the service holds
	 * this activity's playlist. The title is fetched only while trackTitleView is null, as after
	 * playTrackAt or onStop. A position of -1 shows "0:00". While playing, the poller is removed
	 * and then re-posted one second ahead, so repeated calls leave a single pending copy.
	 */
	final void refreshPlaybackUi() {
		if (audioService != null
				&& isPlayingThisPlaylist()) {
			if (audioService.hasTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int pos = audioService.getPosition();
				if (pos != -1) {
					setTimeText(TimeFormat.format(pos));
				} else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying() && timeCurrentView != null) {
					timeCurrentView.removeCallbacks(positionUpdater);
					timeCurrentView.postDelayed(positionUpdater, 1000);
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

    /**
     * An active state counts only if the service holds this playlist; then pause is shown and play
     * hidden, otherwise the reverse. A button missing from the layout is skipped.
     */
    void updatePlayPauseButtons(boolean isActive) {
    	boolean isPlaying = isActive;
    	if (isPlaying) {
    		isPlaying = isPlayingThisPlaylist();
    	}
        if (playButton == null) {
        	playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
        	if (isPlaying) {
        		playButton.setVisibility(View.GONE);
        	} else {
        		playButton.setVisibility(View.VISIBLE);
        	}
        }
        if (pauseButton == null) {
        	pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
        	if (isPlaying) {
        		pauseButton.setVisibility(View.VISIBLE);
        	} else {
        		pauseButton.setVisibility(View.GONE);
        	}
        }
    }

	/**
	 * True when the service's playlist is the same list as the activity's, whatever the play
	 * state; false if either is null.
	 */
	final boolean isPlayingThisPlaylist() {
		return audioService != null
                && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Applies the list state from onRestoreInstanceState once, then clears it so later resumes
	 * keep the current scroll.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			ListView listView = getListView();
			listView.onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityTracker.onResume(this);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	/**
	 * Writes the first visible row and its pixel offset under "listIndex" and "listTop", plus the
	 * playlist's playback state and current index, to the activity's private preferences;
	 * refreshListAdapter reads the first two back. With no child row the offset is 0.
	 */
	private void savePlaybackPosition() {
		int position = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int offset = (view == null) ? 0 : view.getTop();
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", position);
				editor.putInt("listTop", offset);
				if (playlist != null) {
					PlaybackState playerState = playlist.getPlaybackState();
					editor.putString("playerState", playerState.name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Makes index current, then asks the service to play it through TRACK_INDEX. The item is
	 * fetched through the list adapter, so the adapter must already be set. trackTitleView is
	 * cleared so the next refreshPlaybackUi rewrites the title from the service. Without a
	 * connection a bind is started; otherwise the UI refreshes at once.
	 */
	void playTrackAt(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem audioItem = (AudioItem) getListAdapter().getItem(index);
		if (audioItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.updatePlaylist();
			audioService.setAutoStart(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this,
					audioService.getClass());
			intent.putExtra("com.mivorio.dev260045.app472730.extra.TRACK_INDEX", index);
			startService(intent);
			trackTitleView = null;
			if (!serviceConnected) {
				if (!bindingInProgress) {
					bindingInProgress = true;
					bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
				}
			} else {
				refreshPlaybackUi();
			}
		}
	}

    /**
     * Maps the tapped row to a playlist index through positionOffset; a negative result is
     * ignored.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int indexFromPosition = position + positionOffset;
        if (indexFromPosition >= 0) {
			playTrackAt(indexFromPosition);
        }
        super.onListItemClick(l, v, position, id);
    }

	/**
	 * After stopping, the time text is made visible whatever state the blink left it in.
	 */
	void stopTimeBlink() {
		// Needs both the timer and the time view; until the view has been found, nothing stops.
		if (progressTimer != null && timeCurrentView != null) {
			progressTimer.stopBlinking();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Unlike stopTimeBlink, this needs only the timer, not the time view.
	 */
	void startTimeBlink() {
		if (progressTimer != null) {
			progressTimer.startBlinking();
		}
	}

	/**
	 * Also clears the deferred request, so a menu created afterwards does not bring the spinner
	 * back.
	 */
	final void hideRefreshSpinner() {
        if (refreshMenuItem != null) {
        	refreshMenuItem.setActionView(null);
        }
        startProgressWhenReady = false;
    }

	/**
	 * Maps the three RingtoneManager types to display strings; any other value throws
	 * IllegalArgumentException.
	 */
	private String getSoundTypeLabel(int soundType) {
		String label = null;
		switch(soundType) {
		case RingtoneManager.TYPE_ALARM:
			label = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			label = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_RINGTONE:
			label = getString(R.string.ringtone);
			break;
        default:
            throw new IllegalArgumentException("Invalid type: "+soundType);
		}
		return label;
	}
	
	/**
	 * Counts the device as a phone when it reports any phone type other than NONE, or when no
	 * TelephonyManager is returned.
	 */
	private boolean isGsmPhone() {
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return (manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}
	
	/**
	 * Checks in order: external storage mounted, a playlist, a valid index, not a live stream, and
	 * telephony for ringtones; each failure shows a long toast. When all pass, SetRingtoneService
	 * is started with the item, the playlist folder and the sound type.
	 */
	private void setTrackAsSound(int indexFromPosition, int soundType) {
		final String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			AudioItem audioItem = null;
			if (playlist != null) {
				int index = indexFromPosition;
				if (playlist.isValidIndex(index)) {
					audioItem = playlist.getItem(index);
				}
				if (audioItem != null) {
					// Live items are refused first, so a live stream never reaches the telephony
					// check.
					if (audioItem.getSource().isLive()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
								getSoundTypeLabel(soundType)),
								Toast.LENGTH_LONG).show();
					} else if (!isGsmPhone() && soundType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev260045.app472730.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.mivorio.dev260045.app472730.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						intent.putExtra("com.mivorio.dev260045.app472730.SetRingtoneService.RINGTONE_TYPE", soundType);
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
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
					getSoundTypeLabel(soundType)),
                    Toast.LENGTH_LONG).show();
		}
	}

    @Override
    public void onBackPressed() {
    	ActivityTracker.onBackPressed(this);
    	super.onBackPressed();
    }

    /**
     * Inflates the controls into the stub, wires the buttons, applies the theme and restores saved
     * state. It then picks how the playlist is obtained: loaded from a file, built directly from
     * resources, or left to a playlist manager operation already in progress.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub controls = (ViewStub) findViewById(R.id.music_controls);
		if (controls != null) {
			controls.setLayoutResource(R.layout.radio_controls);
			// NO_ID lets the inflated view keep its own id instead of taking one from the stub.
			controls.setInflatedId(View.NO_ID);
			View controlsView = controls.inflate();
			if (controlsView == null) {
				controls.setVisibility(View.GONE);
			} else {
				TextView trackTitleView = (TextView) controlsView.findViewById(R.id.track_title);
				if (trackTitleView != null) {
					// A parse failure is ignored, leaving the layout's own text color.
					try {
						trackTitleView.setTextColor(ColorParser.parse("#bebebe"));
					} catch(IllegalArgumentException e) {
					}
				}
			}
		}
        if (playButton == null) {
        	playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
        	playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
        	pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
        	pauseButton.setOnClickListener(this);
        }
        if (stopButton == null) {
        	stopButton = (ImageButton)findViewById(R.id.stop);
        }
        if (stopButton != null) {
        	stopButton.setOnClickListener(this);
        }

    	// Resolved once; a value already set before onCreate is kept.
    	if (themeId == -1) {
    		themeId = ActivityUtils.getThemeId(this);
    	}
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActivityUtils.setupActionBar(actionBar, false, sThemeHelper.shouldUseHomeAsUp(this, "list"));
			ActivityUtils.applyTheme(this, actionBar, themeId);
		}

		final ListView listView = getListView();
		registerForContextMenu(listView);

		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			frostingView.setBackgroundColor(2134061875);
		}

		// True when the saved state shows a track info fetch in progress; together with
		// showingTrackInfo it zeroes the playlist file's maximum age below.
		boolean haveStartedInfoLoad = false;
        if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBad7Html = savedInstanceState.getString("LastBad7Html");
			String resaveDebug = "got mLastBad7Html: "+lastBad7Html;
			pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingTrackInfoItem != null) {
				haveStartedInfoLoad = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// Re-applies the saved title so it shows before the service reports anything.
			if (statusText != null) {
				setTrackTitle(statusText);
			}
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		pendingSync = false;
		// Three paths. Expandable tracks are loaded from the saved file, with a maximum age of
		// 1000*60*60*24 = 86,400,000 ms, or 0 while track info is involved. Other tracks are built
		// straight from the resource arrays and shown. While the manager is still loading, only
		// the flags and the spinner are set.
		if (!Radio103522_PlaylistManager.isLoading(this)) {
			playlistExpandable =
					Playlist.isExpandable(this, R.array.Radio103522_track_types, R.array.Radio103522_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				long maxPlaylistAge = 1000 * 60 * 60 * 24;
				if (showingTrackInfo || haveStartedInfoLoad) {
					maxPlaylistAge = 0;
				}
				loadPlaylistFile(maxPlaylistAge);
			} else {
				playlist = new PlaylistExpander(this)
						.setFolder("Radio103522/radio_playlist_472730_260045_103522")
						.setResources(this, R.array.Radio103522_track_files,
								R.array.Radio103522_track_titles, R.array.Radio103522_track_descriptions,
								R.array.Radio103522_track_types)
						.setLoadMode(ExpandMode.AUTOMATIC)
						.setShuffleMode(getPlayOrder())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName())
						.build();
				refreshListAdapter(listView);
			}
		} else {
			// On a recreated activity the flags restored from the saved state are kept; only a
			// fresh start recomputes them.
			if (savedInstanceState == null) {
				playlistExpandable =
						Playlist.isExpandable(this, R.array.Radio103522_track_types, R.array.Radio103522_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio103522_PlaylistManager.isExpanding(this)) {
				showRefreshSpinner();
			}
		}

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
		final LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		ActivityTracker.attach(this, contentLayout);
		ThemeHelper.apply(this);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
    	super.onActivityResult(requestCode,resultCode,data);
    }

	/**
	 * Saves, under the keys that onCreate and onRestoreInstanceState read back, the list state,
	 * the track info texts and flags, and the title. The dialog's scroll offset is captured only
	 * while that dialog is shown and its view exists.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		// Written only while a fetch is pending, so an absent key on restore means none was.
		if (pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		outState.putString("LastBad7Html", lastBad7Html);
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
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Saves the list position on every pause so refreshListAdapter can restore it, and resets
	 * retainingConfig for the next configuration change.
	 */
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		savePlaybackPosition();
		retainingConfig = false;
	}

	/**
	 * Undoes onStart: saves an expandable playlist unless a save is already under way, cancels the
	 * fetch task, unbinds, and unregisters the three receivers, nulling them so onStart registers
	 * fresh ones. It then stops the position poller, drops the cached views and hides the spinner.
	 */
	protected void onStop() {
		super.onStop();
		if (playlistExpandable && !Radio103522_PlaylistManager.isSaving(this)) {
			savePlaylistFile();
		}
		if (trackInfoFetchTask != null) {
			trackInfoFetchTask.cancel(true);
			trackInfoFetchTask = null;
		}
		// Unbinds even while a bind is still pending, and resets both flags so the next onStart
		// binds again.
		if (serviceConnected || bindingInProgress) {
			unbindService(audioConnection);
			serviceConnected = false;
			bindingInProgress = false;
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
			timeCurrentView.removeCallbacks(positionUpdater);
		}
		trackTitleView = null;
		seekBar = null;
	      hideRefreshSpinner();
		ActivityTracker.onStop(this);
	}

	/**
	 * Fills a dialog before each showing. For track info, each of the artist, album, year, stream
	 * and description sections shows its heading, divider line and text only when its text is
	 * non-empty; otherwise all three are hidden. For the progress dialog, it starts the loader
	 * that fits pendingTrackInfoItem.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
    	super.onPrepareDialog(id, dialog);
    	switch (id) {
			case DIALOG_TRACK_INFO:
				if (showingTrackInfo && trackInfoView != null) {
					TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (titleTextView != null) {
						// A null or empty title shows the track_has_no_title string instead.
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							titleTextView.setText(trackInfoTitle);
						} else {
							titleTextView.setText(getString(R.string.track_has_no_title));
						}
					}
					View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
					View artistLineView = trackInfoView.findViewById(R.id.artist_line);
					TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (artistHeadingView != null) {
							artistHeadingView.setVisibility(View.VISIBLE);
						}
						if (artistLineView != null) {
							artistLineView.setVisibility(View.VISIBLE);
						}
						if (artistTextView != null) {
							artistTextView.setText(trackInfoArtist);
							artistTextView.setVisibility(View.VISIBLE);
						}
					} else {
						if (artistHeadingView != null) {
							artistHeadingView.setVisibility(View.GONE);
						}
						if (artistLineView != null) {
							artistLineView.setVisibility(View.GONE);
						}
						if (artistTextView != null) {
							artistTextView.setVisibility(View.GONE);
						}
					}
					View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
					View albumLineView = trackInfoView.findViewById(R.id.album_line);
					TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (albumHeadingView != null) {
							albumHeadingView.setVisibility(View.VISIBLE);
						}
						if (albumLineView != null) {
							albumLineView.setVisibility(View.VISIBLE);
						}
						if (albumTextView != null) {
							albumTextView.setText(trackInfoAlbum);
							albumTextView.setVisibility(View.VISIBLE);
						}
					} else {
						if (albumHeadingView != null) {
							albumHeadingView.setVisibility(View.GONE);
						}
						if (albumLineView != null) {
							albumLineView.setVisibility(View.GONE);
						}
						if (albumTextView != null) {
							albumTextView.setVisibility(View.GONE);
						}
					}
					View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
					View yearLineView = trackInfoView.findViewById(R.id.year_line);
					TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (yearHeadingView != null) {
							yearHeadingView.setVisibility(View.VISIBLE);
						}
						if (yearLineView != null) {
							yearLineView.setVisibility(View.VISIBLE);
						}
						if (yearTextView != null) {
							yearTextView.setText(trackInfoYear);
							yearTextView.setVisibility(View.VISIBLE);
						}
					} else {
						if (yearHeadingView != null) {
							yearHeadingView.setVisibility(View.GONE);
						}
						if (yearLineView != null) {
							yearLineView.setVisibility(View.GONE);
						}
						if (yearTextView != null) {
							yearTextView.setVisibility(View.GONE);
						}
					}
					View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (shoutcastHeadingView != null) {
							shoutcastHeadingView.setVisibility(View.VISIBLE);
						}
						if (shoutcastLineView != null) {
							shoutcastLineView.setVisibility(View.VISIBLE);
						}
						if (shoutcastTextView != null) {
							shoutcastTextView.setText(trackInfoShoutcast);
							shoutcastTextView.setVisibility(View.VISIBLE);
						}
					} else {
						if (shoutcastHeadingView != null) {
							shoutcastHeadingView.setVisibility(View.GONE);
						}
						if (shoutcastLineView != null) {
							shoutcastLineView.setVisibility(View.GONE);
						}
						if (shoutcastTextView != null) {
							shoutcastTextView.setVisibility(View.GONE);
						}
					}
					View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (descriptionHeadingView != null) {
							descriptionHeadingView.setVisibility(View.VISIBLE);
						}
						if (descriptionLineView != null) {
							descriptionLineView.setVisibility(View.VISIBLE);
						}
						if (descriptionTextView != null) {
							descriptionTextView.setText(trackInfoDescription);
							descriptionTextView.setVisibility(View.VISIBLE);
							// The scroll is posted, so it happens in a later message after the
							// text change rather than within this call.
							ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								scrollView.post(new ScrollToBottomRunnable(this, scrollView));
							}
						}
					} else {
						if (descriptionHeadingView != null) {
							descriptionHeadingView.setVisibility(View.GONE);
						}
						if (descriptionLineView != null) {
							descriptionLineView.setVisibility(View.GONE);
						}
						if (descriptionTextView != null) {
							descriptionTextView.setVisibility(View.GONE);
						}
					}
				}
				break;
			case DIALOG_GETTING_TRACK_INFO:
				// Chooses the loader: live items query the stream with StreamInfoTask, asset items
				// are opened from the app's assets for MetadataLoadTask, and anything else goes to
				// TrackMetadataTask by URI. Without a pending item an error task is posted.
				if (pendingTrackInfoItem != null) {
					AudioItem audioItem = pendingTrackInfoItem;
					if (audioItem.getSource().isLive()) {
						// A live URI equal to lastBad7Html skips the query and posts
						// StreamInfo.empty(), which fillTrackInfo treats as no stream metadata.
						if (isDifferentFromLastBad7Html(audioItem.getUri())) {
							pendingTrackInfoItem = audioItem;
							PlaybackErrorListener callback = new PlaybackErrorListener(this, audioItem);
							StreamInfoTask streamInfoTask = new StreamInfoTask(callback);
							trackInfoLoadTask = streamInfoTask;
							streamInfoTask.execute(new String[]{audioItem.getUri()});
						} else {
							postTrackInfoUpdate(audioItem, StreamInfo.empty());
						}
					} else {
						pendingTrackInfoItem = audioItem;
						TrackInfoResultCallback infoCallback = new TrackInfoResultCallback(this, audioItem);
						if (audioItem.isAsset()) {
							MetadataLoadTask metadataLoadTask = new MetadataLoadTask(infoCallback);
							trackInfoLoadTask = metadataLoadTask;
							AssetFileDescriptor afd;
							try {
								// Assets sit under the playlist folder: folder "F" and URI "x.mp3"
								// open "F/x.mp3"; a null or empty folder uses the URI as it is.
								String assetName = audioItem.getUri();
								String assetFolder = (playlist != null) ? playlist.getFolder() : null; 
								if (assetFolder != null && !"".equals(assetFolder)) {
									assetName = assetFolder + "/" + assetName;
								}
								afd = getAssets().openFd(assetName);
								metadataLoadTask.execute(new AssetFileDescriptor[]{afd});
							} catch (IOException e) {
								// The pending state is cleared before the error is posted, so a
								// saved state will not retry the asset.
								e.printStackTrace();
								trackInfoLoadTask = null;
								pendingTrackInfoItem = null;
								if(mainHandler!=null){
									mainHandler.post(new IoErrorRunnable(this,audioItem));
								}
							}
						} else {
							TrackMetadataTask uriMetadataLoadTask = new TrackMetadataTask(infoCallback);
							trackInfoLoadTask = uriMetadataLoadTask;
							uriMetadataLoadTask.execute(new String[]{audioItem.getUri()});
						}
					}
				} else {
					if(mainHandler!=null){
						mainHandler.post(new ShowTrackInfoErrorTask(this));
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
	 * Marks that a configuration change is retaining state; onPause clears the flag.
	 */
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Builds the per-row menu: each entry's group id names the action and its item id carries the
	 * row position, which onContextItemSelected turns back into a playlist index. Rows outside the
	 * playlist get no entries, and the track info entry needs a non-null item.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + positionOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem audioItem = playlist.getItem(index);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, info.position, Menu.NONE,
                        R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (allowRingtone && isGsmPhone()) {
				menu.add(1, info.position, Menu.NONE,
						R.string.audio_context_menu_ringtone);
			}
			if (allowNotificationSound) {
				menu.add(2, info.position, Menu.NONE,
						R.string.audio_context_menu_notification_sound);
			}
			if (allowAlarmSound) {
				menu.add(3, info.position, Menu.NONE,
						R.string.audio_context_menu_alarm_sound);
			}
			if (allowShare) {
				menu.add(4, info.position, Menu.NONE,
						R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Decodes the entry: item id plus positionOffset is the playlist index and group id is the
	 * action; an item id of -1 skips everything. Each known group reports handled even when its
	 * allow flag blocks the action, so only unknown groups reach super.
	 */
	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item) {
		int index = item.getItemId();
		boolean handled = false;

		if (index != -1) {
			index += positionOffset;

			switch (item.getGroupId()) {
			case 1: // Set as ringtone
				if (allowRingtone) {
					setTrackAsSound(index, RingtoneManager.TYPE_RINGTONE);
				}
				handled = true;
				break;
			case 2: // Set as notification sound
				if (allowNotificationSound) {
					setTrackAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				handled = true;
				break;
			case 3: // Set as alarm sound
				if (allowAlarmSound) {
					setTrackAsSound(index, RingtoneManager.TYPE_ALARM);
				}
				handled = true;
				break;
			case 4: // Share
				if (allowShare) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							// An item with neither title nor URI falls back to the theme name, the
							// same fallback createShareIntent uses.
							String shareText = buildNowPlayingText(audioItem);
							if (shareText.length() == 0) {
								shareText = getString(R.string.listening_to, ActivityUtils.getThemeName(this, themeId));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, shareText);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				handled = true;
				break;
			case 6: // Track information
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						audioItem.getSource().isLive();
						pendingTrackInfoItem = audioItem;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				handled = true;
				break;
			// Download with autoplay, through the bound cache service when there is one, otherwise
			// through an AudioCache DOWNLOAD intent; live and non-downloadable items are skipped.
			case 11:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSource().isLive()) {
						if (audioCacheService != null) {
							audioCacheService.startDownload(audioItem.getUri(), false, true);
						} else {
							Intent intent = new Intent("com.mivorio.dev260045.app472730.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev260045.app472730.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.mivorio.dev260045.app472730.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				handled = true;
				break;
			// As group 11, but with autoplay off.
			case 12:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSource().isLive()) {
						if (audioCacheService != null) {
							audioCacheService.startDownload(audioItem.getUri(), false, false);
						} else {
							Intent intent = new Intent("com.mivorio.dev260045.app472730.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev260045.app472730.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.mivorio.dev260045.app472730.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				handled = true;
				break;
			case 13:
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				handled = true;
				break;
			case 14: // Start audio item
				playTrackAt(index);
				handled = true;
				break;
			case 15:
				playTrackAt(index);
				handled = true;
				break;
			case 16: // Pause
				// Pause and stop apply only when the service holds this playlist and the row is
				// its current track.
				if (audioService != null && playlist != null && playlist.isSamePlaylist(
						audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
					audioService.updatePlaylist();
					audioService.setAutoStart(false);
					Intent serviceIntent = new Intent(audioService.getPauseAction(), null, Radio103522.this,
							audioService.getClass());
					startService(serviceIntent);
				}
				handled = true;
				break;
			case 17: // Stop
				if (audioService != null && playlist != null && playlist.isSamePlaylist(
						audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
					audioService.updatePlaylist();
					audioService.setAutoStart(false);
					Intent serviceIntent = new Intent(audioService.getStopAction(), null, Radio103522.this,
							audioService.getClass());
					startService(serviceIntent);
				}
				handled = true;
				break;
			case 18: // Reset
				// For the service's current track, playback is cleared and the cached progress
				// zeroed; any other row only has its cached progress zeroed, which needs the cache
				// service. The list is redrawn when either happened.
				if (audioService != null && playlist != null) {
					boolean playlistChanged = false;
					if (playlist.isSamePlaylist(
							audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.updatePlaylist();
						audioService.setAutoStart(false);
						audioService.clearPlayback();
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(index), 0);
						}
						playlistChanged = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getItemUri(index), 0);
						playlistChanged = true;
					}
					if (playlistChanged) {
						BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
						if (baseAdapter != null) {
							baseAdapter.notifyDataSetChanged();
						}
					}
				}
				handled = true;
				break;
			// Deletes the cached copy, directly through the cache service or through an AudioCache
			// DELETE intent.
			case 19:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteItem(audioItem.getUri());
						} else {
							Intent intent = new Intent("com.mivorio.dev260045.app472730.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev260045.app472730.extra.FROM_URI", audioItem.getUri());
							startService(intent);
						}
					}
				}
				handled = true;
				break;
			}
		}

		return handled || super.onContextItemSelected(item);
	}

    @Override
    protected void onUserLeaveHint() {
		AudioService service = audioService;
    }

    /**
     * For expandable playlists, repeats work the manager had finished: an EXPANDED status runs
     * expansion again, a SAVED status reloads the file with a one-day maximum age, and other
     * statuses do nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
    	if (playlistExpandable) {
    		ActivityTracker.onRestart();
	        PlaylistStatus status = Radio103522_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylistFromResources();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylistFile(1000 * 60 * 60 * 24);
			}
    	}
    }

	/**
	 * Binds the audio service with a START intent and registers the three receivers, each only
	 * when not already bound or registered, pairing with onStop. The final refreshPlaybackUi does
	 * nothing until audioService has been set.
	 */
	protected void onStart() {
		super.onStart();
		
		ActivityTracker.onStart(this);
		ActivityUtils.updateActionBar(getSupportActionBar(), themeId);

		playerType = PodcastPreferences.getDefaultPlayMode(this);
		
		if (!serviceConnected && !bindingInProgress) {
			bindingInProgress = true;
			Intent serviceIntent = new Intent("com.mivorio.dev260045.app472730.audio.action.START", null, this,
					AudioService.class);
			serviceIntent.putExtra("com.mivorio.dev260045.app472730.extra.PLAYER_TYPE", 3);
			bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app472730.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev260045.app472730.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev260045.app472730.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev260045.app472730.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev260045.app472730.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio103522$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app472730.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev260045.app472730.SetRingtoneService.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        ringtoneReceiver = new Radio103522$SetRingtoneReceiver(this);
	        if (ringtoneReceiver != null) {
	            registerReceiver(ringtoneReceiver, filter);
	        }
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev260045.app472730.Radio103522.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev260045.app472730.Radio103522.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev260045.app472730.Radio103522.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev260045.app472730.Radio103522.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev260045.app472730.Radio103522.PlaylistManager.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        playlistManagerReceiver = new Radio103522$PlaylistManagerReceiver(this);
	        if (playlistManagerReceiver != null) {
	        	registerReceiver(playlistManagerReceiver, filter);
	        }
        }

		refreshPlaybackUi();
	}

	/**
	 * Shuffle items leave handled false, so they are also offered to
	 * ActivityUtils.handleOptionsItem and super; repeat items count as handled only when a
	 * playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
		case R.id.share:
			Intent shareIntent = createShareIntent();
			startActivity(shareIntent);
			handled = true;
			break;
		case R.id.shuffle_mode_on:
			setPlayOrder(ShuffleMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlayOrder(ShuffleMode.SEQUENTIAL, null);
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
		case R.id.refresh:
			// The list position is saved first so the redrawn list can return to it.
			savePlaybackPosition();
			expandPlaylistFromResources();
			handled = true;
			break;
		case R.id.stop:
			if (audioService != null) {
				Intent serviceIntent = new Intent(audioService.getStopAction(), null, this,
						audioService.getClass());
				startService(serviceIntent);
			}
			handled = true;
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
                    .show();
			handled = true;
			break;
		}
		
		return (handled || ActivityUtils.handleOptionsItem(this, item) || super.onOptionsItemSelected(item));
	}

	/**
	 * Builds the text/plain share intent. With a track in the service it uses the service's
	 * now-playing text, skipped when empty or equal to no_track, plus the URI if the item shows
	 * it. Otherwise it uses the playlist's current item through buildNowPlayingText, and if the
	 * text is still empty, listening_to with the theme name.
	 */
	private Intent createShareIntent() {
		String shareText = "";
		if (audioService != null && audioService.hasTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null) {
				if (trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
					shareText = getString(R.string.listening_to, trackTitle);
				}
			}
			final AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.isShowUri()) {
				if (shareText.length() > 0) {
					shareText += " ";
				}
				shareText += audioItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			final AudioItem audioItem = playlist.getCurrentItem();
			shareText = buildNowPlayingText(audioItem);
		}
		if (shareText.length() == 0) {
			shareText = getString(R.string.listening_to, ActivityUtils.getThemeName(this, themeId));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		return intent;
	}

	/**
	 * Runs the first time each id is shown; the Activity keeps the dialog and calls
	 * onPrepareDialog before every showing, which is where the contents are filled.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_IMPORT_PROGRESS:
			dialog = DialogFactory.create(this);
			break;
		case DIALOG_TRACK_INFO:
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DismissClickListener(this))
					.setOnCancelListener(new DismissCancelListener(this)).create();
			break;
		case DIALOG_GETTING_TRACK_INFO:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelLoadCancelListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Inflates the radio menu and then the default menu into the same Menu. The share item stays
	 * only with showShareAction; the refresh item is kept and remembered when needRefreshAction is
	 * true, and a spinner requested earlier is shown now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		
		if (showShareAction) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) item.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showRefreshSpinner();
            }
		} else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels the track info task, drops the pending item and the service reference, and releases
	 * the artwork drawables.
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		AudioService service = audioService;
		if (trackInfoLoadTask != null) {
			trackInfoLoadTask.cancel(true);
			trackInfoLoadTask = null;
		}
		pendingTrackInfoItem = null;
		audioService = null;
		if (artworkView != null) {
			artworkView.setImageDrawable(null);
			artworkView.setBackgroundDrawable(null);
			artworkView = null;
		}

	}

	/**
	 * Handles the playback controls and the shuffle and repeat indicators; a null view is ignored.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) switch(view.getId()) {
		// Play installs this playlist in the service and plays its current index, or index 0
		// without a playlist.
		case R.id.play:
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.updatePlaylist();
				Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this,
						audioService.getClass());
				serviceIntent.putExtra("com.mivorio.dev260045.app472730.extra.TRACK_INDEX",
						(playlist != null) ? playlist.getCurrentIndex() : 0);
				serviceIntent.putExtra("com.mivorio.dev260045.app472730.extra.PLAYER_TYPE", 3);
				startService(serviceIntent);
			}
			break;
		case R.id.pause:
			if (audioService != null) {
				Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this,
						audioService.getClass());
				startService(serviceIntent);
			}
			break;
		case R.id.stop:
			if (audioService != null) {
				Intent serviceIntent = new Intent(audioService.getStopAction(), null, this,
						audioService.getClass());
				startService(serviceIntent);
			}
			break;
		// Prev and next go through the service when it holds this playlist; otherwise only the
		// local cursor moves and the list is redrawn, without starting playback.
		case R.id.prev:
			if (isPlayingThisPlaylist()) {
				Intent serviceIntent = new Intent(audioService.getRewindAction(), null, this,
						audioService.getClass());
				startService(serviceIntent);
			} else if (playlist != null) {
				playlist.previous();
				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,Toast.LENGTH_LONG)
                        .show();
			}
			break;
		case R.id.next:
			if (isPlayingThisPlaylist()) {
				Intent serviceIntent = new Intent(audioService.getSkipAction(), null, this,
						audioService.getClass());
				startService(serviceIntent);
			} else if (playlist != null) {
				playlist.advance(AdvanceReason.MANUAL);
				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,Toast.LENGTH_LONG)
                        .show();
			}
			break;
		// Shuffle toggles between SEQUENTIAL and SHUFFLE, with a toast naming the new state.
		case R.id.indicator_shuffle_box:
			ShuffleMode playOrder = getPlayOrder();
			if (playOrder == ShuffleMode.SEQUENTIAL) {
				setPlayOrder(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			} else {
				setPlayOrder(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
			break;
		case R.id.indicator_repeat_box:
			// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, reading the current mode
			// from the "REPEAT_MODE" preference (default OFF) rather than from the playlist.
			RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences(
					"com.mivorio.dev260045.app472730.AudioActivity", 0)
					.getString("REPEAT_MODE", RepeatMode.OFF.name()));
			switch(repeatMode) {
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
			}
			break;
		}
	}
}
