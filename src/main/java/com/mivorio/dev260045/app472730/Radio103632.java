/*
 * Shows a radio playlist as a list with play, pause and stop controls, and drives playback through
 * a bound AudioService. Loading, expanding and saving the playlist are sent as intents to
 * Radio103632_PlaylistManager, and its results come back to the broadcast receivers that onStart
 * registers. onCreate builds the views and either requests a load or builds the playlist directly.
 * onStart binds the service and registers the receivers, and onStop saves, unbinds and unregisters
 * them. The receivers and helper classes share state with the activity through package-private
 * fields such as playlist, audioService, seekBar and statusText. Track info follows a fixed
 * sequence: a context-menu choice sets pendingItem and shows dialog 3, onPrepareDialog starts the
 * fetch, and postTrackInfo hands the result on.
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
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

/**
 * Also the click listener for the transport and indicator buttons, which onCreate attaches to the
 * views it finds.
 */
public class Radio103632 extends SherlockListActivity implements View.OnClickListener  {
	/**
	 * Feature switches for menu entries. They are private and assigned only here, so ringtone,
	 * notification and alarm items are never added and the share provider item is removed.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareProviderEnabled = false;
	
	private static HomeAsUpResolver styleHelper = new HomeAsUpResolver();
	/** Handed to AudioService.setAutoStart when the service connection syncs the playlist. */
	static boolean sAutoPlayEnabled = true;
	/**
	 * True when the playlist is obtained through the manager (load or expand) rather than built in
	 * onCreate. It is saved across recreation.
	 */
	private boolean playlistExpandable;
	/**
	 * Keeps the refresh item in the options menu; it is set only for expandable playlists.
	 */
	private boolean needRefreshAction;
	/**
	 * Records a spinner request made before the refresh menu item existed, so onCreateOptionsMenu
	 * can apply it later. It survives recreation through the bundle.
	 */
	private boolean progressPending;
	/**
	 * List scroll state taken from the restored bundle and applied once in onResume, then cleared.
	 */
	private Parcelable listState;
	private Radio103632$PlaylistManagerReceiver playlistReceiver;
	private Radio103632$AudioServiceReceiver audioServiceReceiver;
	private Radio103632$SetRingtoneReceiver ringtoneReceiver;
	AudioCacheService audioCacheService;
	private CacheSyncTask4 cacheSyncTask;
	AudioService audioService;
	private ServiceConnection playerConnection = new RadioServiceConnectionAlt(this);
	private ServiceConnection audioConnection = new CacheServiceConnectionAlt3(this);
	/**
	 * -1 means the theme has not been resolved yet; onCreate resolves it once.
	 */
	int themeId = -1;
	Playlist playlist;
	private PlaybackMode playerType = PlaybackMode.STREAM;
	private MenuItem refreshItem;
	private Toast toast = null;
	/**
	 * Added to adapter positions to turn them into playlist indices in clicks, context menus and
	 * context-menu actions.
	 */
	private int listOffset;
	private final Handler handler = new Handler();
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private TextView trackTitleView;
	TextView currentTimeView;
	SeekBar seekBar;
	/**
	 * serviceBinding is set before bindService and stops a second bind while one is pending.
	 * onStop unbinds when either flag is set.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;
	private ImageView backgroundImage;
	boolean restored;
	/**
	 * When set, the next updateListAdapter may start track 0; that method clears it.
	 */
	boolean pendingListSync;
	/**
	 * Item whose track info is being fetched. It is saved as "GettingTrackInfo", and a restored
	 * value makes onCreate skip the one-day load age.
	 */
	AudioItem pendingItem;
	private int displayRotation = -1;

	boolean shouldBlink = false;

	BlinkTaskAlt blinkTask;
	
	/**
	 * Whether the track info dialog content should be filled. It is saved and restored, and
	 * onPrepareDialog reads it.
	 */
	boolean showingTrackInfo;
	private View trackInfoLayout;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The running track-info task, cancelled in onDestroy. postTrackInfo clears it when a result
	 * arrives.
	 */
	AsyncTask currentTask;
	int trackInfoScrollY;
	
	private boolean retainingConfig;
	/**
	 * Compared by isDifferentHtml with a live item's URI; an equal value skips the network fetch.
	 */
	volatile String lastHtml;
	
	/**
	 * Blinks the time text while paused. The receivers start and stop it as the service's state
	 * changes.
	 */
	ProgressIndicator progressTimer = new ProgressIndicator(new BlinkTaskAlt(this));
	
	/**
	 * Posted on currentTimeView one second ahead by updateNowPlaying and removed in onStop.
	 */
	Runnable positionUpdater = new ProgressUpdaterAlt(this);

	/**
	 * Last text passed to setTrackTitle, kept even when the title view is missing. It is saved,
	 * restored and compared with the no-track string.
	 */
	String statusText;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.audio_list);
        
        
        // The control bar is a ViewStub swapped for R.layout.radio_controls. NO_ID keeps the
        // inflated root's own id instead of replacing it.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);

        if (stub != null) {

            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);

            View view = stub.inflate();
            if (view == null) {
                // The stub is hidden if inflation yields no view.
                stub.setVisibility(View.GONE);
            } else {
                TextView v = (TextView) view.findViewById(R.id.track_title);
                if (v != null) {
                    try {
                        // If the color string cannot be parsed, the layout's default text color
                        // stays.
                        v.setTextColor(ColorParser.parse("#bebebe"));
                    } catch(IllegalArgumentException e) {
                        // Keep the default text color.
                    }
                }
            }
        }

        // The buttons are looked up after the stub is inflated, because they live in the control
        // layout.
        if (this.playButton == null) {
        	this.playButton = (ImageButton) this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
        	this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        if (this.stopButton == null) {
        	this.stopButton = (ImageButton) this.findViewById(R.id.stop);
        }
        if (this.stopButton != null) {
            this.stopButton.setOnClickListener(this);
        }

        if (this.themeId == -1) {
        	this.themeId = ActivityUtils.getThemeId(this);
        }
        ActionBar bar = this.getSupportActionBar();
        if (bar != null) {
            ActivityUtils.setupActionBar(bar, false, styleHelper.shouldUseHomeAsUp(this, "list"));
            ActivityUtils.applyTheme(this, bar, this.themeId);
        }

        ListView view = this.getListView();
       // Long presses on rows open the menu built in onCreateContextMenu.
       this.registerForContextMenu(view);
        
        View frosting = this.findViewById(R.id.background_frosting);
        if (frosting != null) {
        	// ARGB value: alpha 0x7F, about half opacity, over dark gray.
        	frosting.setBackgroundColor(0x7F333333);
        }
        boolean shouldRetryTrackInfo = false;
        // These keys mirror those written in onSaveInstanceState.
        if (savedInstanceState != null) {
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            
            this.lastHtml = savedInstanceState.getString("LastBad7Html");
            String stuff = "got mLastBad7Html: "  + this.lastHtml;
            this.pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            shouldRetryTrackInfo = this.pendingItem != null;
            // A restored fetch or an open info dialog both count as track info to resume.
            shouldRetryTrackInfo = shouldRetryTrackInfo || this.showingTrackInfo;
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            if (this.statusText != null) {
            	this.setTrackTitle(this.statusText);
            }
            
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
          } 

        // Cleared here; only code outside onCreate can request an automatic first-track start.
        this.pendingListSync = false;
        // While the manager is already loading or expanding, no new request is sent, and its
        // broadcast will deliver the playlist.
        if (!Radio103632_PlaylistManager.isLoadingOrExpanding(this)) {
          playlistExpandable = Playlist.isExpandable(this, R.array.Radio103632_track_types, R.array.Radio103632_track_files);
          
          if (playlistExpandable) {
              needRefreshAction = true;
              
              boolean refresh = !this.showingTrackInfo && !shouldRetryTrackInfo;
              // 24 * 60 * 60 * 1000 = 86,400,000 ms, one day. It drops to 0 when track info is
              // being restored, and is sent as the manager's MAX_AGE_MILLISECS extra.
              long maxAge = refresh ? 24 * 60 * 60 * 1000 : 0L;
              
              this.loadPlaylist(maxAge);
          } else {
              // A non-expandable playlist is built in place from the resource arrays. On a fresh
              // instance both playlist and audioService are still null, so getPlaybackMode gives
              // SEQUENTIAL.
              this.playlist = new PlaylistExpander(this).setFolder("Radio103632/radio_playlist_472730_260045_103632").setResources(this,
                  R.array.Radio103632_track_files,
                  R.array.Radio103632_track_titles,
                  R.array.Radio103632_track_descriptions,
                  R.array.Radio103632_track_types)
                  .setLoadMode(ExpandMode.AUTOMATIC)
                  .setShuffleMode(this.getPlaybackMode())
                  .setRepeatMode(RepeatMode.OFF)
                  .setOwner(this.getClass().getName()).build();
              this.updateListAdapter(view);
          }                  
        } else {
            // A restored bundle already carries these flags, so they are recomputed only on a
            // fresh start.
            if (savedInstanceState == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio103632_track_types, R.array.Radio103632_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }
            if (Radio103632_PlaylistManager.isExpanding(this)) {
                // refreshItem does not exist yet, so this only sets progressPending for
                // onCreateOptionsMenu.
                this.showRefreshProgress();
            }
        }

        // Volume keys control the music stream.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout contentLayout = (LinearLayout)findViewById(R.id.contentLayout);
        ActivityTracker.attach(this, contentLayout);
        ThemeHelper.apply(this);

        WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
        	this.displayRotation = display.getRotation();
        }
    }

	/**
	 * Builds the share text for one item. Example: title "News", title tag "Live", artist tag
	 * "Studio" and no album give "News (Live, Studio)". The URI is appended after a space when
	 * shouldShareUri is true. Without a title only the URI is used and tags are ignored. Only a
	 * non-empty text goes through R.string.listening_to; a null item or empty text gives "".
	 */
	private String formatTrackText(AudioItem item) {
		String displayText = "";
        if (item != null) {
            // The base text is getTitle, and the parenthesised tags are the values of getArtist,
            // getAlbum and getYear, in that order. For example, base "News" with artist empty,
            // album "Live" and year "1999" gives "News (Live, 1999)".
            String basic = item.getTitle();
    		String title = item.getArtist();
    		String album = item.getAlbum();
    		String artist = item.getYear();
        	boolean hasTitle = title != null && title.length() > 0;
        	boolean hasAlbum = album != null && album.length() > 0;
        	boolean hasArtist = artist != null && artist.length() > 0;
        	if (basic != null && basic.length() > 0) {
        		displayText = basic;
        		// Parentheses are added only when at least one tag is non-empty, and tags are
        		// joined with ", ".
        		if (hasTitle || hasAlbum || hasArtist) {
        			displayText = displayText + " (";
        			if (hasTitle) {
        				displayText += title;
        				if (hasAlbum) displayText = displayText + ", " + album;
        				if (hasArtist) displayText = displayText + ", " + artist;
        			} else if (hasAlbum) {
        				displayText += album;
        				if (hasArtist) displayText = displayText + ", " + artist;
        			} else if (hasArtist) {
        				displayText += artist;
        			}
        			displayText = displayText + ")";
        		}
        		if (item.isShowUri()) {
        			if (displayText.length() > 0) displayText = displayText + " ";
        			displayText = displayText + item.getUri();
        		}
        	} else {
        		// Without a base title, only the URI is used, whether or not isShowUri is set.
        		String uri = item.getUri();
        		if (uri != null && uri.length() > 0) {
        			displayText = item.getUri();
        		} else {
        			displayText = "";
        		}
        	}
        }
        return displayText.length() > 0 ? this.getString(R.string.listening_to, displayText) : "";
	}

	@Override
    protected Dialog onCreateDialog(int id) {
		final Dialog dialog;
		switch (id) {
		// Dialog 0 comes from DialogFactory. Ids 2 and 3 are the track info dialog and its
		// progress dialog, and any other id goes to the superclass.
		case 0:
			dialog = DialogFactory.create(this);
			break;
		// Track info dialog.
		case 2: {
			LayoutInflater inflater = LayoutInflater.from(this);
			// Managed dialogs are created once per id. The inflated layout is kept in a field so
			// onPrepareDialog and onSaveInstanceState can find its views on every show.
			this.trackInfoLayout = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
		       	.setTitle(R.string.track_info_dialog_title)
		       	.setView(this.trackInfoLayout)
		       	.setPositiveButton(android.R.string.ok, new DialogClickListener103632(this))
		       	.setOnCancelListener(new PlaybackDialogCancelListener103632(this))
			    .create();
			break;
		}
		// Progress dialog while the track info is fetched.
		case 3: {
			// The indeterminate progress dialog is shown while info is fetched; cancelling it goes
			// to CancelTaskDialogListener.
			ProgressDialog progress =
				new ProgressDialog(this);
			dialog = (Dialog) progress;
			progress.setMessage(this.getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
	        progress.setOnCancelListener(new CancelTaskDialogListener(this));

			break;
		}
    	default: {
    		dialog = super.onCreateDialog(id);
    		break;
    	}
		}
		return dialog;
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = this.getSupportMenuInflater();

        // Inflate the menu from xml.
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);

        // Add the populated Intent to the MenuItem's ShareActionProvider
        if (this.shareProviderEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider sap = (ShareActionProvider) shareItem.getActionProvider();
                if (sap != null) {
                    sap.setShareHistoryFileName("share_history.xml");
                    Intent shareIntent = this.buildShareIntent();
                    sap.setShareIntent(shareIntent);
                }
            }
        } else {
        	// With the share provider off, the share item is removed, so the R.id.share branch
        	// below only runs if a later menu adds it.
        	menu.removeItem(R.id.share);
        }

        menuInflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item is found after the second inflate. A spinner requested earlier is
        // applied now that the item exists.
        if (this.needRefreshAction) {
            this.refreshItem = menu.findItem(R.id.refresh);
            if (this.progressPending) {
                this.showRefreshProgress();
            }
        } else {
            this.refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        
        return super.onCreateOptionsMenu(menu);
    }    

	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		boolean handled = super.onPrepareOptionsMenu(menu);
		return handled;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		// Repeat choices are handled only when a playlist exists; otherwise the item is offered to
		// ActivityUtils and the superclass.
		case R.id.repeat_mode_off: {
			if (this.playlist != null) {
				this.setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		}
		case R.id.repeat_mode_single: {
			if (this.playlist != null) {
				this.setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		}
		case R.id.repeat_mode_all: {
			if (this.playlist != null) {
				this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;				
		}

		case R.id.shuffle_mode_on: {
			// handled stays false for the shuffle items, so they are still offered to
			// ActivityUtils and the superclass after the mode is set.
			this.setPlaylistMode(ShuffleMode.SHUFFLE, null);
			break;
		}

		case R.id.shuffle_mode_off: {
			this.setPlaylistMode(ShuffleMode.SEQUENTIAL, null);
			break;
		}

		case R.id.goto_current_track: {
			Toast.makeText(Radio103632.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}
		case R.id.share: {
			Intent shareIntent = this.buildShareIntent();
			this.startActivity(shareIntent);
	        handled = true; 
			break;
		}
		case R.id.stop: {
            if (this.audioService != null) {
                Intent i = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
            	this.startService(i);            
            }
        	handled = true;
			break;
		}
		case R.id.refresh: {
			// The scroll position is saved first, so the list rebuilt after expansion returns to
			// it through updateListAdapter.
			this.saveListPosition();
			this.expandPlaylist();
	        handled = true; 
			break;
		}
		}
		// Items not handled here go to ActivityUtils, then to the superclass.
		handled = handled || ActivityUtils.handleOptionsItem(this, item);
		// If we did not handle the event, let the superclass handle it.
		return handled || super.onOptionsItemSelected(item);
    }

	/**
	 * The share text is chosen in order: the service's now-playing text plus the URI when shown,
	 * then the playlist's current item through formatTrackText, then the theme name. No-track text
	 * counts as empty. For example, with no service track and current index -1, the theme name is
	 * used.
	 */
	private Intent buildShareIntent() {
		Intent shareIntent;
		String trackText = "";
        if (this.audioService != null && this.audioService.hasTrack()) {
        	String title = this.audioService.getNowPlayingText();
        	if (title != null && title.length() > 0 && !title.equals(this.getString(R.string.no_track))) {
        		trackText = this.getString(R.string.listening_to, title);
        	}
        	AudioItem item = this.audioService.getCurrentItem();
        	if (item != null && item.isShowUri()) {
            	if (trackText.length() > 0) {
            		trackText = trackText + " ";
            	}
        		trackText = trackText + item.getUri();
        	}
        } else {
        	if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
        		AudioItem item = this.playlist.getCurrentItem();
        		trackText = this.formatTrackText(item);
        	}
        }
        if (trackText.length() == 0) {
        	trackText = this.getString(R.string.listening_to, ActivityUtils.getThemeName(this, this.themeId));
        }
		shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, trackText);
		return shareIntent;
	}

	void postTrackInfo(AudioItem item, StreamInfo info) {
		// Both are cleared before the result is posted, so onSaveInstanceState no longer stores
		// the item as pending.
		this.currentTask = null;
		this.pendingItem = null;
		if (this.handler != null) {
			this.handler.post(new StartTrackTaskAlt(this, item, info));
		}
	}

	/** Fills the track info fields from the item and its stream metadata. */
	void setTrackInfo(final AudioItem item, final StreamInfo info) {
		// StreamInfo.empty() is compared by identity. For example, item "Jazz" with song title
		// "Tune" gives "Jazz", two line separators, then "Tune".
		if (info != null && info != StreamInfo.empty()) {
			String newline = System.getProperty("line.separator");
			if (info.getSongTitle().length() > 0) {
				this.trackInfoTitle = item.getTitle() + newline + newline + info.getSongTitle();
			} else {
				this.trackInfoTitle = item.getTitle();
			}
			this.trackInfoShoutcast = new StringBuilder()
				.append(info.getStatus() != 0
					? this.getString(R.string.metadata_status_online)
					: this.getString(R.string.metadata_status_offline))
				.append(newline)
				.append(this.getString(R.string.metadata_current_listeners,
					Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())))
				.append(newline)
				.append(this.getString(R.string.metadata_peak_listeners, Integer.valueOf(info.getPeakListeners())))
				.append(newline)
				.append(this.getString(R.string.metadata_max_listeners, Integer.valueOf(info.getMaxListeners())))
				.append(newline)
				.append(this.getString(R.string.metadata_bitrate, Integer.valueOf(info.getBitrate())))
				.toString();
		} else {
			this.trackInfoTitle = item.getTitle();
			this.trackInfoShoutcast = "";
		}
		// Artist, album and year are cleared so onPrepareDialog hides those sections.
		this.trackInfoArtist = "";
		this.trackInfoAlbum = "";
		this.trackInfoYear = "";
		this.trackInfoDescription = item.getDescription();
	}

	/** Returns whether the given URI has a file in the audio cache. */
	boolean isCached(final String uri) {
		// A null service or an empty URI gives false without touching the file system.
		return this.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(this.audioCacheService.getFilePath(uri)).exists();
	}

	/** Hands the new playlist to the audio service, keeping the service's current track. */
	void syncServicePlaylist(final Playlist newPlaylist) {
		// Nothing happens without a bound service or a new list. When the service has no playlist,
		// the new list is set directly.
		if (this.audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = this.audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.reset();
				// In both receiver call sites this.playlist is already newPlaylist, so this check
				// compares the service's list with the new one.
				if (!servicePlaylist.matches(this.playlist)) {
					// A service playing an unrelated playlist is left untouched; the method
					// returns before setPlaylist.
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// The service's index is kept only if it still points at the service's current
					// item. Otherwise the item is looked up in the new list, first as an item and
					// then by URI. For example, a stale index 3 with the item found at 5 moves the
					// current index to 5.
					int trackPosition = servicePlaylist.getCurrentIndex();
					if (trackPosition == -1 || !AudioItem.isSame(servicePlaylist.getItem(trackPosition), this.audioService.getCurrentItem())) {
						AudioItem item = this.audioService.getCurrentItem();
						if (item != null) {
							trackPosition = newPlaylist.indexOf(item);
							if (trackPosition == -1) {
								trackPosition = newPlaylist.indexOf(item.getUri());
							}
						} else {
							trackPosition = -1;
						}
					}
					// An index of -1 or out of range leaves the new list's current index
					// unchanged.
					if (newPlaylist.isValidIndex(trackPosition)) {
						newPlaylist.setCurrentIndex(trackPosition);
					}
				}
				// The new list takes on the service's playback state, so rows and buttons reflect
				// what is actually playing.
				newPlaylist.setPlaybackState(this.audioService.getState());
			}
			this.audioService.setPlaylist(newPlaylist);
			this.audioService.updatePlaylist();
		}
	}
	
	@Override
    protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
		// Adapter position plus listOffset gives the playlist index; negative results are ignored.
		final int actualPos = this.listOffset + position;
		if (actualPos >= 0) {
			this.playTrackAt(actualPos);
		}
		super.onListItemClick(l, v, position, id);
	}

	void playTrackAt(int actualPos) {
		if (this.playlist != null) {
			// The current index is set before the service gets the playlist, so the list it
			// receives already points at the chosen track.
			this.playlist.setCurrentIndex(actualPos);
		}
		// If the adapter has no item at this index, nothing is started. Without a bound service,
		// only the local index changes.
		final AudioItem item = (AudioItem) this.getListAdapter().getItem(actualPos);
		if (item != null) {
			if (this.audioService != null) {
				this.audioService.setPlaylist(this.playlist);
				
				this.audioService.updatePlaylist();
				this.audioService.setAutoStart(false);
				
                Intent i = new Intent(this.audioService.getPlayAction(), null, Radio103632.this, this.audioService.getClass());
                i.putExtra("com.mivorio.dev260045.app472730.extra.TRACK_INDEX", actualPos);
            	this.startService(i);

            	// Clearing the cached view makes updateNowPlaying (through setTrackTitle) reload
            	// the title for the new track.
            	trackTitleView = null;
				// If the service is not bound yet and no bind is pending, bind with the same play
				// intent. The connection then updates the screen; otherwise update it now.
				if (!this.serviceBound) {
					if (!this.serviceBinding) {
						this.serviceBinding = true;
						this.bindService(i, this.playerConnection , Context.BIND_AUTO_CREATE);
					}
				} else {
					this.updateNowPlaying();
				}
			}
		}
	}

     /**
      * The shuffle mode is applied to both this screen's list and the service's list, then stored
      * as PLAYLIST_MODE. getPlaybackMode reads the lists, not this preference. A toast appears
      * only when a message is given.
      */
     private void setPlaylistMode(final ShuffleMode mode, final String message) {
		if (this.playlist != null) {
			this.playlist.setShuffleMode(mode);
		}
		final Playlist servicePlaylist = this.audioService != null ? this.audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setShuffleMode(mode);
		}
		final SharedPreferences settings = this.getSharedPreferences("com.mivorio.dev260045.app472730.AudioActivity", 0);
		if (settings != null) {
			final SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			this.showToast(message);
		}
	}

    /**
     * The mode is stored as REPEAT_MODE, which the repeat indicator reads to choose its next mode.
     * commit writes synchronously.
     */
    private void setRepeatMode(final RepeatMode mode, final String message) {
		if (this.audioService != null) {
			this.audioService.setRepeatMode(mode);
		}
		if (this.playlist != null) {
			this.playlist.setRepeatMode(mode);
		}
		final SharedPreferences settings = this.getSharedPreferences("com.mivorio.dev260045.app472730.AudioActivity", 0);
		if (settings != null) {
			final SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			this.showToast(message);
		}
	}

    	private void showToast(final String message) {
		if (message != null && message.length() > 0) {
			// One Toast is reused, so quick repeated messages replace its text instead of queueing
			// new toasts.
			if (this.toast == null) {
				this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
            if (this.toast != null) {
            	this.toast.setText(message);
            	this.toast.show();
            }
		}
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			case R.id.play: {
				if (this.audioService != null) {
					// The screen's playlist is pushed to the service before play, so play starts
					// on this list even if the service held another.
					this.audioService.setPlaylist(this.playlist);
					
					this.audioService.updatePlaylist();
					
					final Intent i = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
					
					// With no playlist, index 0 is sent.
					i.putExtra("com.mivorio.dev260045.app472730.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
					i.putExtra("com.mivorio.dev260045.app472730.extra.PLAYER_TYPE", 3);
					this.startService(i);
				}
				break;
			}
			case R.id.pause: {
				if (this.audioService != null) {
					final Intent i = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
					this.startService(i);
				}
				break;
			}
			case R.id.stop: {
				if (this.audioService != null) {
					final Intent i = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
					this.startService(i);
				}
				break;
			}
			case R.id.next: {
				// isPlayingPlaylist implies audioService is non-null, so the service is used
				// directly. Otherwise only the local current index moves and the rows are redrawn.
				if (this.isPlayingPlaylist()) {
					final Intent i = new Intent(this.audioService.getSkipAction(), null, this, this.audioService.getClass());
					this.startService(i);
				} else {
					if (this.playlist != null) {
						this.playlist.advance(AdvanceReason.MANUAL);
						final BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
				break;
			}
			case R.id.prev: {
				if (this.isPlayingPlaylist()) {
					final Intent i = new Intent(this.audioService.getRewindAction(), null, this, this.audioService.getClass());
					this.startService(i);
				} else {
					if (this.playlist != null) {
						this.playlist.previous();
						final BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
				break;
			}
			case R.id.indicator_shuffle_box: {
				// Toggles between SEQUENTIAL and SHUFFLE based on the mode this screen currently
				// reports.
				if (this.getPlaybackMode() == ShuffleMode.SEQUENTIAL) {
					this.setPlaylistMode(ShuffleMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
				} else {
					this.setPlaylistMode(ShuffleMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
				}
				break;
			}
			case R.id.indicator_repeat_box: {
				// The stored mode cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF. With
				// nothing stored it defaults to OFF, so the first tap turns on ONE_TRACK. valueOf
				// throws on an unknown stored name.
				RepeatMode nextMode = RepeatMode.valueOf(this.getSharedPreferences("com.mivorio.dev260045.app472730.AudioActivity", 0).getString("REPEAT_MODE", RepeatMode.OFF.name()));
				String message = null;
				switch (nextMode) {
				case OFF:
					nextMode = RepeatMode.ONE_TRACK;
					message = this.getString(R.string.repeating_current_song);
					break;
				case ONE_TRACK:
					nextMode = RepeatMode.ALL_TRACKS;
					message = this.getString(R.string.repeating_all_songs);
					break;
				case ALL_TRACKS:
					nextMode = RepeatMode.OFF;
					message = this.getString(R.string.repeat_is_off);
					break;
				}
				this.setRepeatMode(nextMode, message);
				break;
			}
			}
		}
	}
    
    @Override
	public boolean onContextItemSelected(final android.view.MenuItem item) {
		boolean handled = false;
		final int itemId = item.getItemId();
		// The menu item id is the row's list position, as added in onCreateContextMenu, and the
		// group id selects the action.
		if (itemId != -1) {
			// Actual item id is offset by list offset.
		    int pos = this.listOffset + itemId;
	        // Accept the menu item - it remains selected.
	        handled = true;
	        switch (item.getGroupId()) {
	        // Set as ringtone.
	        case 1: {
				// Each sound action also depends on its feature flag, even though the menu only
				// offers enabled ones.
				if (this.ringtoneEnabled) {
					this.setAsSound(pos, RingtoneManager.TYPE_RINGTONE);
				}
	        	break;
	        }
	        // Set as notification sound.
	        case 2: {
				if (this.notificationEnabled) {
					this.setAsSound(pos, RingtoneManager.TYPE_NOTIFICATION);
				}
	        	break;
	        }
	        // Set as alarm sound.
	        case 3: {
				if (this.alarmEnabled) {
					this.setAsSound(pos, RingtoneManager.TYPE_ALARM);
				}
	        	break;
	        }
	        // Share.
	        case 4: {
	        	Intent shareIntent = null;
	        	if (this.shareEnabled) {
	        		String shareMessage;
	        		if (this.playlist != null) {
	                    AudioItem item2 = this.playlist.getItem(pos);
	                    if (item2 != null) {
	                		shareMessage = this.formatTrackText(item2);
	                		// An item with no usable text is shared as the theme name instead.
	                		if (shareMessage.length() == 0) {
	                			shareMessage = this.getString(R.string.listening_to, ActivityUtils.getThemeName(this, this.themeId));
	                		}
	                		shareIntent = new Intent(Intent.ACTION_SEND);
	                		shareIntent.setType("text/plain");
	                		shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
	                    } else {
	                    	Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
	                    }
	        		} else {
	        			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	        		}
	        		if (shareIntent != null) {
	        			this.startActivity(shareIntent);
	        		}
	        	}
	        	break;
	        }
	        // Track info.
			case 6: {
				if (this.playlist != null) {
					AudioItem item2 = this.playlist.getItem(pos);
					if (item2 != null) {
						boolean isLiveStream = item2.getSource().isLive();
						// The item is stored before showDialog(3), because onPrepareDialog for
						// that id reads pendingItem to start the fetch.
						this.pendingItem = item2;								
						// Display a dialog to indicate this is happening and
						// start downloading ASAP; Actual dialog will be shown
						// later.								
						this.showDialog(3);
					}
				}
	        	break;
			}
			// Start.
			case 14: {
				this.playTrackAt(pos);
	        	break;
			}
			// Play.
			case 15: {
				this.playTrackAt(pos);
	        	break;
			}
			// Pause.
			case 16: {
	            // Pause, and Stop below, act only when this row is the current track of the
	            // playlist the service holds.
	            if (this.audioService != null && this.playlist != null &&
	            		(this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(pos))) {
	            	this.audioService.updatePlaylist();
	            	this.audioService.setAutoStart(false);
	                final Intent i = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
	                this.startService(i);
	            }
	        	break;
			}
			// Stop.
			case 17: {
	            if (this.audioService != null && this.playlist != null &&
	            		(this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(pos))) {
	            	this.audioService.updatePlaylist();
	        		this.audioService.setAutoStart(false);

	                final Intent i = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
	                this.startService(i);
	            }
	        	break;
			}
			// Restart.
			case 18: {
				if (this.audioService != null && this.playlist != null) {
					boolean shouldUpdate;
					// For the service's current track, playback is cleared and the cached progress
					// reset. For any other row, only the cached progress is reset, which needs the
					// cache service. Rows are redrawn only when something changed.
					if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(pos)) {
			        	this.audioService.updatePlaylist();
		        		this.audioService.setAutoStart(false);
		        		
		        		this.audioService.clearPlayback();
		        		if (this.audioCacheService != null) {
		        			this.audioCacheService.setProgress(this.playlist.getItemUri(pos), 0);
		        		}
		        		shouldUpdate = true;
					} else if (this.audioCacheService != null) {
						this.audioCacheService.setProgress(this.playlist.getItemUri(pos), 0);
						shouldUpdate = true;
					} else {
						shouldUpdate = false;
					}
	                if (shouldUpdate) {
	            		BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
	            		if (adapter != null) {
	            			adapter.notifyDataSetChanged();
	            		}
	                }
				}
				break;
			}
			// Download.
			case 12: {
				if (this.playlist != null) {
					AudioItem selectedItem = this.playlist.getItem(pos);
					// Only downloadable, non-live items are downloaded. A bound cache service is
					// called directly; otherwise AudioCacheService is started with a DOWNLOAD
					// intent. The last false here and in the AUTOPLAY extra mark download without
					// play.
					if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.getSource().isLive()) {
						if (this.audioCacheService != null) {
							this.audioCacheService.startDownload(selectedItem.getUri(), false, false);
						} else {
							Intent downloadIntent = new Intent("com.mivorio.dev260045.app472730.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.mivorio.dev260045.app472730.extra.FROM_URI", selectedItem.getUri());
							downloadIntent.putExtra("com.mivorio.dev260045.app472730.extra.AUTOPLAY", false);
							this.startService(downloadIntent);
						}
					}
				}
				break;
			}

			// Download and play.
			case 11: {
				if (this.playlist != null) {
					AudioItem selectedItem = this.playlist.getItem(pos);
					if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.getSource().isLive()) {
						if (this.audioCacheService != null) {
							// Same as Download, but with autoplay set to true.
							this.audioCacheService.startDownload(selectedItem.getUri(), false, true);
						} else {
							Intent downloadIntent = new Intent("com.mivorio.dev260045.app472730.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.mivorio.dev260045.app472730.extra.FROM_URI", selectedItem.getUri());
							downloadIntent.putExtra("com.mivorio.dev260045.app472730.extra.AUTOPLAY", true);
							this.startService(downloadIntent);
						}
					}
				}
				break;
			}
			
			// Cancel download.
			case 13: {   
				// Cancel works only through a bound cache service; no intent is sent otherwise.
				if (this.playlist != null && this.audioCacheService != null) {
					final AudioItem selectedItem = this.playlist.getItem(pos);
					if (selectedItem != null) {
						this.audioCacheService.cancelDownload(selectedItem.getUri());
					}
				}
				break;
			}
			
			// Delete.
			case 19: {
				if (this.playlist != null) {
					AudioItem selectedItem = this.playlist.getItem(pos);
					if (selectedItem != null) {
						if (this.audioCacheService != null) {
							// Deletion uses the bound cache service, or falls back to a DELETE
							// intent.
							this.audioCacheService.deleteItem(selectedItem.getUri());
						} else {
							Intent deleteIntent = new Intent("com.mivorio.dev260045.app472730.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
							deleteIntent.putExtra("com.mivorio.dev260045.app472730.extra.FROM_URI", selectedItem.getUri());
							this.startService(deleteIntent);
						}
					}
				}
				break;
			}
	        default: {
	        	handled = super.onContextItemSelected(item);
	        	break;
	        }
	        }
		} else {
			handled = super.onContextItemSelected(item);
		}
        return handled;
    }

    /**
     * Checks run in order: external storage mounted, playlist present, valid index, not a live
     * stream, and a phone radio for ringtones. Each failure shows its own toast. On success,
     * SetRingtoneService receives the item, the playlist folder and the sound type.
     */
    private void setAsSound(final int pos, int type) {
    	final String status = Environment.getExternalStorageState();
    	if (Environment.MEDIA_MOUNTED.equals(status)) {
			if (this.playlist != null) {
				AudioItem item2 = null;
				if (this.playlist.isValidIndex(pos)) {
					item2 = this.playlist.getItem(pos);
				}
				if (item2 != null) {
					boolean isLiveStream = item2.getSource().isLive();
					if (isLiveStream) {
						Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.getSoundTypeLabel(type)), Toast.LENGTH_LONG).show();
					} else if (!this.hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent getUrlIntent = new Intent(this, SetRingtoneService.class);
						getUrlIntent.putExtra("com.mivorio.dev260045.app472730.SetRingtoneService.AUDIO_ITEM", item2);
						getUrlIntent.putExtra("com.mivorio.dev260045.app472730.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
						getUrlIntent.putExtra("com.mivorio.dev260045.app472730.SetRingtoneService.RINGTONE_TYPE", type);
						this.startService(getUrlIntent);
					}
				} else {
	                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();        				
				}
			} else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
    	} else {
			Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.getSoundTypeLabel(type)), Toast.LENGTH_LONG).show();
    	}
	}

	private String getSoundTypeLabel(int type) {
		String result;
		switch (type) {
		case RingtoneManager.TYPE_ALARM:
			result = this.getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			result = this.getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_RINGTONE:
			result = this.getString(R.string.ringtone);
			break;
		default:
			// The callers shown pass only the three RingtoneManager types; any other value throws.
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return result;
	}

	private boolean hasPhoneService() {
        TelephonyManager phoneManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // A device reporting PHONE_TYPE_NONE has no phone radio; a missing TelephonyManager counts
        // as having one.
        boolean hasRadio = phoneManager == null || phoneManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        return hasRadio;
	}

	@Override
    public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

        // The cast relies on the menu being registered for the list view in onCreate.
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        final int pos = info.position + this.listOffset;
        // Entries are added only for a valid playlist index. Each uses the raw list position as
        // its id, and onContextItemSelected adds listOffset back.
        if (this.playlist != null && this.playlist.isValidIndex(pos)) {
            final AudioItem item;
            item = this.playlist.getItem(pos);
            
        	if (item != null) {
	            menu.setHeaderTitle(item.getTitle());
	            // Track info is offered only when the row has an item, and the header shows its
	            // title.
	            menu.add(6, info.position, Menu.NONE, R.string.audio_context_menu_track_info);
        	} else {
        		menu.setHeaderTitle(R.string.audio_context_menu_title);
        	}
            // The ringtone entry also needs a phone radio.
            if (this.ringtoneEnabled && this.hasPhoneService()) {
                menu.add(1, info.position, Menu.NONE, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationEnabled) {
                menu.add(2, info.position, Menu.NONE, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmEnabled) {
            	menu.add(3, info.position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareEnabled) {
                menu.add(4, info.position, Menu.NONE, R.string.audio_context_menu_share);
            }
        }
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		switch (id) {
		// Track info dialog.
		case 2: {
			// Each section's heading, divider and text are shown only when its value is non-empty
			// and hidden otherwise. An empty title shows the no-title string instead.
			if (this.showingTrackInfo) {
				if (this.trackInfoLayout != null) {
					TextView titleTextView = (TextView) this.trackInfoLayout.findViewById(R.id.title_text);
					if (titleTextView != null) {
						if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
							titleTextView.setText(this.trackInfoTitle);
						} else {
							titleTextView.setText(this.getString(R.string.track_has_no_title));
						}
					}
					View artistHeading = this.trackInfoLayout.findViewById(R.id.artist_heading);
					View artistLine = this.trackInfoLayout.findViewById(R.id.artist_line);
					TextView artistTextView = (TextView) this.trackInfoLayout.findViewById(R.id.artist_text);
					if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
						if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
						if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
						if (artistTextView != null) {
							artistTextView.setText(this.trackInfoArtist);
							artistTextView.setVisibility(View.VISIBLE);
						}
					} else {
						if (artistHeading != null) artistHeading.setVisibility(View.GONE);
						if (artistLine != null) artistLine.setVisibility(View.GONE);
						if (artistTextView != null) artistTextView.setVisibility(View.GONE);
					}
					View albumHeading = this.trackInfoLayout.findViewById(R.id.album_heading);
					View albumLine = this.trackInfoLayout.findViewById(R.id.album_line);
					TextView albumTextView = (TextView) this.trackInfoLayout.findViewById(R.id.album_text);
					if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
						if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
						if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
						if (albumTextView != null) {
							albumTextView.setText(this.trackInfoAlbum);
							albumTextView.setVisibility(View.VISIBLE);
						}
					} else {
						if (albumHeading != null) albumHeading.setVisibility(View.GONE);
						if (albumLine != null) albumLine.setVisibility(View.GONE);
						if (albumTextView != null) albumTextView.setVisibility(View.GONE);
					}
					View yearHeading = this.trackInfoLayout.findViewById(R.id.year_heading);
					View yearLine = this.trackInfoLayout.findViewById(R.id.year_line);
					TextView yearTextView = (TextView) this.trackInfoLayout.findViewById(R.id.year_text);
					if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
						if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
						if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
						if (yearTextView != null) {
							yearTextView.setText(this.trackInfoYear);
							yearTextView.setVisibility(View.VISIBLE);
						}
					} else {
						if (yearHeading != null) yearHeading.setVisibility(View.GONE);
						if (yearLine != null) yearLine.setVisibility(View.GONE);
						if (yearTextView != null) yearTextView.setVisibility(View.GONE);
					}
			        	
					View shoutcastHeading = this.trackInfoLayout.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = this.trackInfoLayout.findViewById(R.id.shoutcast_line);
					TextView shoutcastTextView = (TextView) this.trackInfoLayout.findViewById(R.id.shoutcast_text);
					if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
						if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
						if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
						if (shoutcastTextView != null) {
							shoutcastTextView.setText(this.trackInfoShoutcast);
							shoutcastTextView.setVisibility(View.VISIBLE);
						}
					} else {
						if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
						if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
						if (shoutcastTextView != null) shoutcastTextView.setVisibility(View.GONE);
					}
					View descriptionHeading = this.trackInfoLayout.findViewById(R.id.description_heading);
					View descriptionLine = this.trackInfoLayout.findViewById(R.id.description_line);
					TextView descriptionTextView = (TextView) this.trackInfoLayout.findViewById(R.id.description_text);
					if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
						if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
						if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
						if (descriptionTextView != null) {
							descriptionTextView.setText(this.trackInfoDescription);
							descriptionTextView.setVisibility(View.VISIBLE);
							ScrollView scrollView = (ScrollView) this.trackInfoLayout.findViewById(R.id.scrollview);
							if (scrollView != null) {
								// Posting defers the scroll until after the view is laid out, so
								// the scroll position can be applied.
								scrollView.post(new ScrollToPositionTask3(this, scrollView));
							}
						}
					} else {
						if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
						if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
						if (descriptionTextView != null) descriptionTextView.setVisibility(View.GONE);
					}
				}
			}
			break;
		}		
		// Getting track info.
		case 3: {
			// Dialog 3 starts the fetch for pendingItem each time it is shown. With no item, a
			// toast is posted instead.
			AudioItem item = this.pendingItem;
			if (item != null) {
	        	boolean isLiveStream = item.getSource().isLive();
				if (isLiveStream) {
					boolean doGet;
					// For a live stream, a URI equal to lastHtml skips the network and posts empty
					// stream info at once.
					if (this.isDifferentHtml(item.getUri())) {
						doGet = true;
					} else {
						doGet = false;
			        this.postTrackInfo(item, StreamInfo.empty());
					}
					if (doGet) {
						this.pendingItem = item;
						RadioTrackCallback103632 callback = new RadioTrackCallback103632(this, item);
						StreamInfoTask task = new StreamInfoTask(callback);
						this.currentTask = task;
						task.execute(item.getUri());
					}
				} else {
					this.pendingItem = item;
					TrackInfoCallback103632 callback = new TrackInfoCallback103632(this, item);
					// An asset path is resolved under the playlist folder. For example, folder "f"
					// and URI "a.mp3" open "f/a.mp3". If opening fails, the task and the pending
					// item are cleared and a reset is posted.
					if (item.isAsset()) {
						MetadataLoadTask task = new MetadataLoadTask(callback);
						this.currentTask = task;
						try {
							String path = item.getUri();
							final String basePath = this.playlist != null ? this.playlist.getFolder() : null;
							if (basePath != null && !"".equals(basePath)) {
								path = basePath + "/" + path;
							}
							AssetFileDescriptor fd = this.getAssets().openFd(path);
							task.execute(fd);
						} catch (IOException e) {
							e.printStackTrace();
							this.currentTask = null;
							this.pendingItem = null;
							if (this.handler != null) {
								this.handler.post(new TrackInfoResetTask103632(this, item));
							}
						}
					} else {
						// Items that are neither live nor assets are read by URI.
						TrackMetadataTask task = new TrackMetadataTask(callback);
						this.currentTask = task;
						task.execute(new String[]{item.getUri()});
					}
				}
			} else {
				if (this.handler != null) {
					this.handler.post(new UnableToGetTrackInfoToast103632(this));
				}
			}
			break;
		}
		}
	}

	boolean isDifferentHtml(String content) {
			// A null value never counts as different.
			return content != null && !content.equals(this.lastHtml);
	}
	
	@Override
	public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

    @Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);

        this.listState = this.getListView().onSaveInstanceState();
        outState.putParcelable("listState", this.listState);
        
        if (this.pendingItem != null) {
 			outState.putParcelable("GettingTrackInfo", this.pendingItem);
        }
 		outState.putString("LastBad7Html", this.lastHtml);
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        // The scroll offset is recorded only while the info dialog is showing, and onCreate
        // defaults it to 0.
        if (this.showingTrackInfo) { 
        	if (this.trackInfoLayout != null) {
        		View scrollView = this.trackInfoLayout.findViewById(R.id.scrollview);
        		if (scrollView != null) {
        			this.trackInfoScrollY = scrollView.getScrollY();
        	        outState.putInt("TrackInfoScrollY", this.trackInfoScrollY); 
        		}
        	}
        }
        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        
        outState.putBoolean("StartProgressWhenActionReady", this.progressPending);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);

        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
	}

    @Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

    @Override
	protected void onDestroy() {
        ActivityTracker.onDestroy(this);

        super.onDestroy();

        final AudioService audioService = this.audioService;

		if (this.currentTask != null) {
			// A running info task is cancelled with interruption, so no callback updates a
			// destroyed screen.
			this.currentTask.cancel(true);
			this.currentTask = null;
		}
		this.pendingItem = null;

		// The service reference is dropped here; the unbind itself happens in onStop.
		this.audioService = null;

		if (this.backgroundImage != null) {
		    this.backgroundImage.setImageDrawable(null);
		    this.backgroundImage.setBackgroundDrawable(null);
			this.backgroundImage = null;
		}
	}

    @Override
	protected void onPause() {
        ActivityTracker.onPause(this);
		super.onPause();
		
		// Save the list position while we have an adapter.
        this.saveListPosition();

        this.retainingConfig = false;
	}

    private void saveListPosition() {
        // The first visible row and its pixel offset are what updateListAdapter feeds to
        // setSelectionFromTop. A list with no children saves top 0.
        final int pos = this.getListView().getFirstVisiblePosition();
        View v = this.getListView().getChildAt(0);
        final int top = v == null ? 0 : v.getTop();

        final SharedPreferences settings = this.getPreferences(MODE_PRIVATE);
        if (settings != null) {
	        final SharedPreferences.Editor editor = settings.edit();
	        if (editor != null) {
	        	editor.putInt("listIndex", pos);
	        	editor.putInt("listTop", top);
            	if (this.playlist != null) {
            		// The playback state and current track are stored as well when a playlist
            		// exists.
            		editor.putString("playerState", this.playlist.getPlaybackState().name());
            		editor.putInt("currentTrack", this.playlist.getCurrentIndex());
            	}
	        	editor.commit();
	        }
        }
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (this.playlistExpandable) {
			ActivityTracker.onRestart();
			// Depending on the manager's last status, the screen resumes with a fresh expansion or
			// a load with a one-day age limit. Other statuses change nothing.
			PlaylistStatus status = Radio103632_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				this.expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				this.loadPlaylist(24 * 60 * 60 * 1000L);
			}
		}
	}

	@Override
    protected void onResume() {
        super.onResume();

        // Restore the previously serialized list selection. The list adapter shall already have been initialized.
        if (this.listState != null) {
            this.getListView().onRestoreInstanceState(this.listState);
            // Clear the restored list selection.
            this.listState = null;
        }

        ActivityTracker.onResume(this);
    }

	@Override
	public Object onRetainNonConfigurationInstance() {
		this.retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onStart, so the list state is held here and applied in onResume.
        this.listState =  savedInstanceState.getParcelable("listState");
    }

    @Override
	protected void onStart() {
		super.onStart();

        ActivityTracker.onStart(this);

         ActivityUtils.updateActionBar(this.getSupportActionBar(), this.themeId);

        this.playerType = PodcastPreferences.getDefaultPlayMode(this);

        // Bound at most once per start. The intent carries the START action and a PLAYER_TYPE
        // extra of 3.
        if (!this.serviceBound && !this.serviceBinding) {
            this.serviceBinding = true;
            final Intent i = new Intent("com.mivorio.dev260045.app472730.audio.action.START", null, this, AudioService.class);
            i.putExtra("com.mivorio.dev260045.app472730.extra.PLAYER_TYPE", 3);

        	this.bindService(i, this.playerConnection, Context.BIND_AUTO_CREATE);
        }        
        // Each receiver is created only when null. onStop unregisters and nulls it, so each start
        // registers it once.
        if (this.audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app472730.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev260045.app472730.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev260045.app472730.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev260045.app472730.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev260045.app472730.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioServiceReceiver = new Radio103632$AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                this.registerReceiver(this.audioServiceReceiver, filter);
            }
        }
        if (this.ringtoneReceiver == null) {
        	IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app472730.SetRingtoneService.RINGTONE_SET");
        	filter.addAction("com.mivorio.dev260045.app472730.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
	        this.ringtoneReceiver = new Radio103632$SetRingtoneReceiver(this);
	        if (this.ringtoneReceiver != null) {
	            this.registerReceiver(this.ringtoneReceiver, filter);
	        }
        }
        // Hook up to the playlist manager. 
        if (this.playlistReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app472730.Radio103632.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev260045.app472730.Radio103632.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev260045.app472730.Radio103632.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev260045.app472730.Radio103632.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev260045.app472730.Radio103632.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.playlistReceiver = new Radio103632$PlaylistManagerReceiver(this);
            if (this.playlistReceiver != null) {
                this.registerReceiver(this.playlistReceiver, filter);
            }
        }
        // If the service is already connected, the controls refresh immediately; otherwise the
        // connection updates them later.
        this.updateNowPlaying();
	}

	@Override
    protected void onStop() {
        super.onStop();

		if (this.playlistExpandable) {
	        // Saving is skipped while the manager is already saving or expanding.
	        if (!Radio103632_PlaylistManager.isSavingOrExpanding(this)) {
	        	this.savePlaylist();
	        }
		}
		if (this.cacheSyncTask != null) {
			this.cacheSyncTask.cancel(true);
			this.cacheSyncTask = null;
		}
        // Unbind a live or pending connection; unbinding a service that was never bound throws.
        if (this.serviceBound || this.serviceBinding) {
    		this.unbindService(this.playerConnection);
            this.serviceBound = false;
            this.serviceBinding = false;
        }
        if (this.audioServiceReceiver != null) {
        	this.unregisterReceiver(this.audioServiceReceiver);
        	this.audioServiceReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
        	this.unregisterReceiver(this.ringtoneReceiver);
        	this.ringtoneReceiver = null;
        }
        // Unregister from the playlist manager. 
        if (this.playlistReceiver != null) {
            this.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }

        if (this.currentTimeView != null) {
            this.currentTimeView.removeCallbacks(this.positionUpdater);
        }

        // These views are nulled so the setters and receivers look them up again after restart.
        this.trackTitleView = null;
        this.seekBar = null;

        // This also clears progressPending, so a spinner is not revived when the menu is rebuilt.
        this.hideRefreshProgress();

    	ActivityTracker.onStop(this);
    }

    final void updateNowPlaying() {
		// Nothing updates unless the service holds this screen's playlist.
		final boolean isPlayingRadio = this.audioService != null && this.isPlayingPlaylist();
		if (isPlayingRadio) {
	        if (this.audioService.hasTrack()) {
	    		// The title is reloaded only when no title view is cached. That happens on first
	    		// use, after playTrackAt and after onStop.
	    		if (this.trackTitleView == null) {
	    			this.setTrackTitle(this.audioService.getNowPlayingText());
	    		}
	    		final int pos = this.audioService.getPosition();
	    		// A position of -1 shows "0:00".
	    		if (pos != -1) {
	    			this.setTimeText(TimeFormat.format(pos));
	    		} else {
	    			this.setTimeText("0:00");
	    		}
	    		if (this.audioService.isPlaying()) {
	    			if (this.currentTimeView != null) {
	    				// The updater is removed before it is posted, so at most one pending
	    				// update runs one second ahead.
	    				this.currentTimeView.removeCallbacks(this.positionUpdater);
	    				this.currentTimeView.postDelayed(this.positionUpdater, 1000);
	    			}
	    		}
	        } else {
	        	this.setTimeText("0:00");
	        }
	        this.updatePlayPauseButtons(this.audioService.isPlaying());
        }
	}

	void updatePlayPauseButtons(final boolean playing) {
		// Pause is shown only while playing this screen's playlist; otherwise play is shown. The
		// views are looked up lazily because onStop can run before they exist.
		final boolean playingHere = playing && this.isPlayingPlaylist();
        if (this.playButton == null) {
        	this.playButton = (ImageButton) this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
        	this.playButton.setVisibility(playingHere ?View.GONE : View.VISIBLE);
        }
        if (this.pauseButton == null) {
        	this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
        	this.pauseButton.setVisibility(playingHere ? View.VISIBLE : View.GONE);
        }
	}
	
	final boolean isPlayingPlaylist() {
		// The service's playlist must be the same as this screen's; a null service or playlist
		// gives false.
		return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
	}
	
	final ShuffleMode getPlaybackMode() {
    	ShuffleMode mode = null;
        if (mode == null) {
            // The mode comes from the screen's playlist first, then the service's play order, then
            // SEQUENTIAL.
            if (this.playlist != null) {
                mode = playlist.getShuffleMode();
            }
            else if (this.audioService != null) { 
                mode = audioService.getPlayOrder();
            } else {
                mode = ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
	}

	final void setTrackTitle(String title) {
		// Stored before the view lookup, so the text is kept for saving even if the view is
		// absent.
		this.statusText = title;
		if (this.trackTitleView == null) {
			this.trackTitleView = (TextView) this.findViewById(R.id.track_title);
		}
		if (this.trackTitleView != null) {
			this.trackTitleView.setText(title);
		}
	}

	final void setTimeText(final String text) {
		if (this.currentTimeView == null) {
			this.currentTimeView = (TextView) this.findViewById(R.id.time_current);
		}
		if (this.currentTimeView != null) {
			this.currentTimeView.setText(text);
		}
	}

    @Override
    protected void onUserLeaveHint() {
    	final AudioService audioService = this.audioService;
    }

	void updateListAdapter(final ListView view) {
        if (view != null) {
        	// The adapter is created on first use; later calls only swap its playlist.
        	if (this.getListAdapter() == null) {
                this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio103632));
        	} else {
            	final PlaylistAdapter adapter = (PlaylistAdapter) this.getListAdapter();
        		if (adapter != null) {
        			adapter.setPlaylist(this.playlist);
        		}
        	}
        	SharedPreferences settings = this.getPreferences(MODE_PRIVATE);
            if (settings != null) {
            	int top = settings.getInt("listTop", 0);
                int index = settings.getInt("listIndex", 0);
                // The scroll position saved by saveListPosition is restored, defaulting to the
                // top.
                this.getListView().setSelectionFromTop(index, top);
            }
            if (this.pendingListSync && this.playlist != null && this.audioService != null) {
            	boolean same = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
        		// With pendingListSync set, track 0 starts if the service is idle, or paused on
        		// another playlist. The flag is cleared either way.
        		if (this.audioService.isIdle() || (this.audioService.isPaused() && !same)) {
        			this.playTrackAt(0);
        		}
        		this.pendingListSync = false;
            }
        }
	}
	
	private void loadPlaylist(final long timeoutMillis) {
        // The manager loads the JSON file, subject to the age limit, and answers with
        // PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
        final Intent loadPlaylist = new Intent("com.mivorio.dev260045.app472730.Radio103632.PlaylistManager.action.LOAD", null, this, Radio103632_PlaylistManager.class);
        loadPlaylist.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", "Radio103632_playlist.json");
        loadPlaylist.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.MAX_AGE_MILLISECS", timeoutMillis);
        this.startService(loadPlaylist);
	}

	final void expandPlaylist() {
        Intent generatePlaylist = new Intent("com.mivorio.dev260045.app472730.Radio103632.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Radio103632_PlaylistManager.class);
        // Only the folder and modes are set here. The resource array ids travel in the intent, and
        // the manager expands the list it reads back as its current playlist.
        Playlist playlist2 = new PlaylistExpander(this).setFolder("Radio103632/radio_playlist_472730_260045_103632")
        .setLoadMode(ExpandMode.AUTOMATIC)
        .setShuffleMode(this.getPlaybackMode())
        .setRepeatMode(RepeatMode.OFF)
        .setOwner(this.getClass().getName())
        .build();
        if (playlist2 != null) {
            // Stored as the manager's current playlist before the service starts, so the manager
            // works on this list.
            Radio103632_PlaylistManager.setCurrentPlaylist(playlist2);
            generatePlaylist.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILES_RES_ID", R.array.Radio103632_track_files);
            generatePlaylist.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio103632_track_titles);
            generatePlaylist.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio103632_track_descriptions);
            generatePlaylist.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio103632_track_types);
            generatePlaylist.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", "Radio103632_playlist.json");
            generatePlaylist.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true); 

            this.startService(generatePlaylist);
            
            // The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING status hides it.
            this.showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();        
            // If no playlist could be built, the list is rebound to the existing playlist.
            this.updateListAdapter(this.getListView());
        }
	}

	final void savePlaylist() {
        Intent savePlaylist = new Intent("com.mivorio.dev260045.app472730.Radio103632.PlaylistManager.action.SAVE", null, this, Radio103632_PlaylistManager.class);
        savePlaylist.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", "Radio103632_playlist.json");
        // The manager saves its static current playlist, so it is set before the SAVE intent is
        // sent.
        Radio103632_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(savePlaylist);
	}

	final void showRefreshProgress() {
        // Before the menu exists, the request is only remembered; onCreateOptionsMenu applies it
        // later.
        if (this.refreshItem != null) {
            this.refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.progressPending = false;
        } else {
            this.progressPending = true;
        }
	}

	final void hideRefreshProgress() {
    	if (this.refreshItem != null) {
    		this.refreshItem.setActionView(null);
    	}
    	this.progressPending = false;
	}
}
