/*
 * A list screen that shows a playlist of audio items, drives a bound AudioService through
 * start-service intents and mirrors its state in a play/pause pair, time text, seek bar and title.
 * The playlist is either built directly from resource arrays or, when expandable, obtained from
 * Radio103643_PlaylistManager through LOAD, EXPAND and SAVE intents. Their result broadcasts reach
 * the PlaylistManagerReceiver, which feeds syncServicePlaylist and updateList. onStart binds to
 * the service and registers three receivers; onStop saves, unbinds and unregisters them and resets
 * the binding flags and receiver fields so the next onStart starts over. Shuffle and repeat modes
 * persist in a shared preferences file, the scroll position in the activity's own preferences, and
 * the track-info dialog state in the instance-state bundle.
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

public class Radio103643 extends SherlockListActivity implements View.OnClickListener {
    static boolean sHasDefaultTheme = true;
    /**
     * Stays -1 until onCreate reads the theme id from ActivityUtils. It is used for the action bar
     * and for the theme name in share text.
     */
    int themeId = -1;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    
    private static HomeAsUpResolver themeHelper = new HomeAsUpResolver();
    
    private PlaybackMode playerType = PlaybackMode.STREAM;
    CacheStore cacheStore;
    private CacheRefreshTask103643 stopTask;
    /**
     * onCreate sets it false. When it is true, the next updateList that finds both a playlist and
     * a service may restart playback at track 0, and then clears it.
     */
    boolean needsRefresh;

    /**
     * List scroll state read in onRestoreInstanceState and applied once in onResume, then cleared
     * so later resumes keep the current scroll.
     */
    private Parcelable listState;
    /**
     * A single toast reused by showToast, so quick successive messages replace each other instead
     * of queueing.
     */
    private Toast toast = null;
    /**
     * While false, playTrack binds to the service as well as starting it, unless a bind is already
     * pending. onStop clears it after unbinding.
     */
    boolean serviceStarted = false;
    /**
     * True from a bindService call until onStop unbinds. It keeps onStart and playTrack from
     * binding a second time while a bind is pending.
     */
    private boolean serviceBinding = false;
    /**
     * These flags gate the ringtone, notification, alarm and share context-menu entries; of them
     * only share starts true.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean shareProviderShown = false;
    /**
     * Whether the track arrays allow expansion through the playlist manager. It is restored from
     * the bundle or worked out in onCreate, and it decides whether onStop saves and onRestart
     * reloads.
     */
    private boolean playlistExpandable;
    private Radio103643$AudioServiceReceiver audioServiceReceiver;
    private Radio103643$SetRingtoneReceiver ringtoneReceiver;
    private Radio103643$PlaylistManagerReceiver playlistManagerReceiver;
    TextView timeCurrentView;
    SeekBar seekBar;
    private TextView trackTitleView;
    private ImageView albumArtView;
    /**
     * Whether the options menu keeps its refresh item; onCreate sets it when the playlist is
     * expandable.
     */
    private boolean needRefreshAction;
    private MenuItem refreshItem;
    /**
     * Records a request to show refresh progress made while no refresh item existed, so
     * onCreateOptionsMenu can show it later.
     */
    private boolean progressShowing;
    private boolean resumed;
    /**
     * Added to every list position to turn it into a playlist index.
     */
    private int listOffset;
    
    /**
     * The list shown on screen. It may be a separate object from the service's playlist, so the
     * two are compared with isSamePlaylist rather than by reference.
     */
    Playlist playlist;
    AudioService audioService;
    AudioCacheService audioCacheService;
    /**
     * The running info task and the item it is for. postTrackInfo clears both when a result
     * arrives, onDestroy cancels the task, and pendingItem goes into the bundle so a lookup can
     * resume after recreation.
     */
    AsyncTask currentTask;
    AudioItem pendingItem;
    boolean trackInfoOpen = false;
    boolean serviceBound;
    boolean showingTrackInfo;
    /**
     * Declared volatile, so a write is seen across threads. A live item whose URL equals it gets
     * empty stream info without a new lookup.
     */
    volatile String lastBadHtml;
    private View trackInfoView;
    /**
     * Scroll offset of the track-info dialog, saved in onSaveInstanceState while the dialog shows
     * and restored in onCreate.
     */
    int trackInfoScrollY;
    /**
     * The last text passed to setTrackTitle. It is kept even when no title view is found, so
     * receivers can compare it with the no-track string and the bundle can restore it.
     */
    String statusText;
    String trackInfoTitle;
    String trackInfoYear;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoDescription;
    String trackInfoShoutcast;

    /**
     * Created with the activity on the main thread, so runnables posted to it run on that thread.
     */
    private final Handler handler = new Handler();
    private int displayRotation = -1;

    /**
     * Connection callbacks handed to bindService in onStart and playTrack and released with
     * unbindService in onStop.
     */
    private ServiceConnection audioConnection = new AudioServiceConnectionAlt(this);
    private ServiceConnection radioConnection = new CacheServiceConnectionAlt4(this);

    /**
     * showProgressIndicator stops its blinking and hideProgressIndicator starts it.
     */
    ProgressIndicator progressIndicator = new ProgressIndicator(new BlinkIndicatorAltRunnable(this));

    /**
     * refreshPlaybackUi posts it on the time view one second after finding the service playing;
     * onStop removes it.
     */
    Runnable seekUpdater = new ProgressUpdateAltRunnable(this);

    /**
     * Constant feature answers: album art and the audio cache report off, time display and
     * now-playing text report on.
     */
    static boolean usesAlbumArt() {
        return false;
    }

    static boolean usesTimeDisplay() {
        return true;
    }

    static boolean usesNowPlayingText() {
        return true;
    }

    static boolean usesAudioCache() {
        return false;
    }

    /**
     * Builds the "listening to" text. A null item, or one with no title and no URL, gives "" and
     * is not wrapped. With title "Song", album "Live", no artist, year "1999" and
     * URL "u", the middle is "Song (Live, 1999) u".
     */
    private String formatNowPlaying(final AudioItem item) {
    	String message = "";
    	if (item != null) {
        	message = item.getTitle();
        	// With no title, the URI alone is used and album, artist and year are ignored.
        	if (message == null || message.length() <= 0) {
        		message = item.getUri();
            	if (message == null || message.length() <= 0) {
            		message = "";
            	} else {
                	message = item.getUri();
            	}
        	} else {
        		String album = item.getAlbum();
        		String artist = item.getArtist();
        		String year = item.getYear();
	        	boolean hasAlbum = album != null && album.length() > 0;
	        	boolean hasArtist = artist != null && artist.length() > 0;
	        	boolean hasYear = year != null && year.length() > 0;
				// Commas go only between parts that are present, so album plus year gives "(Live,
				// 1999)" and artist alone gives "(Band)".
				if (hasAlbum || hasArtist || hasYear) {
					message += " (";
					if (hasAlbum) {
						message += album;
						if (hasArtist) {
							message += ", " + artist;
						}
						if (hasYear) {
							message += ", " + year;
						}
					} else if (hasArtist) {
						message += artist;
						if (hasYear) {
							message += ", " + year;
						}
					} else if (hasYear){
						message += year;
					}
					message += ")";
				}
        		// The URI is added after the title part only when the item asks for it, with a
        		// space only if something comes before it.
        		if (item.isShowUri()) {
        			if (message.length() > 0) {
        				message += " ";
        			}
        			message += item.getUri();
        		}
        	}
    	}
    	
    	// An empty message stays empty instead of becoming the wrapped format with nothing in it,
    	// so callers can substitute the theme name.
    	message = message.length() > 0 ? getString(R.string.listening_to, message) : "";
    	return message;
    }
    
    /**
     * Checks in order that external storage is mounted, that a playlist exists, that the index
     * gives an item, that the source is not live, and that telephony is present for ringtones. The
     * first failure shows a toast. Only when all pass are the item, folder and type handed to
     * SetRingtoneService. ringtoneTypeName is called only on the live and unmounted toast paths.
     */
    private void setAsRingtone(final int position, final int type) {
    	boolean mounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    	if (mounted) {
        	if (playlist != null) {
            	AudioItem item = null;
            	if (playlist.isValidIndex(position)) {
            		item = playlist.getItem(position);
            	}
            	if (item != null) {
            		if (item.getSource().isLive()) {
            			Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
            		} else {
        	    		// Start a background service to set the sound.
                    	if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                			Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();            
                    	} else {
                        	Intent intent = new Intent(this, SetRingtoneService.class);
    					    intent.putExtra("com.mivorio.dev260045.app472730.SetRingtoneService.AUDIO_ITEM", item);
    					    intent.putExtra("com.mivorio.dev260045.app472730.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
    					    intent.putExtra("com.mivorio.dev260045.app472730.SetRingtoneService.RINGTONE_TYPE", type);
    					    startService(intent);	
                    	}
            		}
            	} else {
        			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();            		
            	}
        	} else {
    			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();            		
        	}
    	} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();            		
    	}
    }
    
    /**
     * Asks the playlist manager to load the saved JSON playlist with the given age limit in
     * milliseconds. onCreate passes 0 while track info is shown or being fetched and one day
     * (86,400,000) otherwise, and onRestart passes one day. The answer comes back as a
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist(final long maxAge) {
    	Intent intent = new Intent("com.mivorio.dev260045.app472730.Radio103643.PlaylistManager.action.LOAD", null, this, Radio103643_PlaylistManager.class);
    	intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", "Radio103643_playlist.json");
    	intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);	
    }
    
    /**
     * Creates the adapter on first use and afterwards only swaps its playlist, then scrolls back
     * to the position savePosition stored. A null list view makes the whole call a no-op.
     */
    void updateList(final ListView listView) {
    	if (listView != null) {
	        if (getListAdapter() == null) {
	            setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio103643));
	        } else {
	        	PlaylistAdapter adapter = ((PlaylistAdapter)getListAdapter());
	        	if (adapter != null) {
	        		adapter.setPlaylist(this.playlist);
	        	}
	        }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                int position = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                // Both values default to 0, so the list starts at the top when no position was
                // ever saved.
                getListView().setSelectionFromTop(position, top);
            }
            
            // needsRefresh is consumed only when both the playlist and the service are present;
            // otherwise it stays set for a later call.
            if (needsRefresh && playlist != null && audioService != null) {
            	boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
            	// Restarts at track 0 if the service is idle, or if it is paused on a different
            	// playlist.
            	if (audioService.isIdle() || (audioService.isPaused() && !samePlaylist)) {
            		playTrack(0);
            	}
            	needsRefresh = false;
            }

    	}
    }

    /**
     * Called when an info task finishes. It clears the task fields first, so onSaveInstanceState
     * stops storing a pending item, then hands the result to the main thread through the handler.
     */
    void postTrackInfo(final AudioItem item, final StreamInfo info) {
    	currentTask = null;
    	pendingItem = null;
        if (handler != null) {
            handler.post(new LoadTrackAltRunnable(this, item, info));
        }
    }

    /**
     * With real stream info, the title is the item title, two line separators, then the current
     * song, and the status block lists the online state, current and unique listeners, peak, max
     * and bitrate. Null or empty info leaves only the item title and an empty status. Artist,
     * album and year are cleared on every call, so those dialog sections stay hidden.
     */
    void setTrackInfo(final AudioItem item, final StreamInfo info) {
        // Compared by identity with StreamInfo.empty(), the value passed when no lookup was made.
        if (info != null && info != StreamInfo.empty()) {
            final String newline = System.getProperty("line.separator");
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
                            Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(info.getPeakListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_max_listeners, Integer.valueOf(info.getMaxListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(info.getBitrate())))
                    .toString();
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
     * False when the cache service is unbound or the URL is null or empty; otherwise true only if
     * a file exists at the cache path the service gives for that URL.
     */
    boolean isCached(final String url) {
        return audioCacheService != null && url != null && url.length() > 0
                && new File(audioCacheService.getFilePath(url)).exists();
    }

    /**
     * Brings the service's playlist in line with a newly loaded one.
     */
    void syncServicePlaylist(final Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            // When the service has no playlist yet, the new one is handed over without any index
            // or state taken from the service.
            final Playlist playingList = audioService.getPlaylist();
            if (playingList != null) {
                Playlist.reset();
                // If the playing list matches the activity's playlist field, the index is left
                // alone. Otherwise the new list must be the same playlist as the playing one, or
                // the method returns without touching the service.
                if (!playingList.matches((Object) playlist)) {
                    if (!playingList.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's index is kept if its item is still the one playing. Otherwise
                    // the playing item is searched for in the new list, first as an item and then
                    // by URI, so the new list points at the track actually playing.
                    int adjustedIndex = playingList.getCurrentIndex();
                    if (adjustedIndex == -1 || !AudioItem.isSame(playingList.getItem(adjustedIndex), audioService.getCurrentItem())) {
                        final AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            adjustedIndex = newPlaylist.indexOf(currentItem);
                            if (adjustedIndex == -1) {
                                // try to find by URL
                                adjustedIndex = newPlaylist.indexOf(currentItem.getUri());
                            }
                        } else {
                            adjustedIndex = -1;
                        }
                    }
                    // An index of -1 or one out of range leaves the new list's index as it was.
                    if (newPlaylist.isValidIndex(adjustedIndex)) {
                        newPlaylist.setCurrentIndex(adjustedIndex);
                    }
                }
                // Copies the service's state so the new list shows playing or paused correctly.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.updatePlaylist();
        }
    }
	
    /**
     * Applies the order to both the activity's playlist and the service's, since they can be
     * separate objects, and stores its name under PLAYLIST_MODE in the shared AudioActivity
     * preferences; commit writes synchronously. A null or empty message shows no toast.
     */
    private void setPlaylistOrder(final ShuffleMode mode, final String message) {
    	if (playlist != null) {
    		playlist.setShuffleMode(mode);
    	}
    	Playlist selectedPlaylist = audioService != null ? audioService.getPlaylist() : null;
    	if (selectedPlaylist != null) {
    		selectedPlaylist.setShuffleMode(mode);
    	}

		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev260045.app472730.AudioActivity", Context.MODE_PRIVATE);
    	if (prefs != null) {
    		SharedPreferences.Editor edit = prefs.edit();
    		if (edit != null) {
				edit.putString("PLAYLIST_MODE", mode.name());
				edit.commit();
    		}
    	}
    	
    	if (message != null && message.length() > 0) {
    		showToast(message);
    	}
    }

    /**
     * Sets repeat on the service and on the activity's list and saves the mode name under
     * REPEAT_MODE. onClick reads that value to step OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
     */
    private void setRepeatMode(final RepeatMode mode, final String message) {
    	if (audioService != null) {
    		audioService.setRepeatMode(mode);
    	} 
    	if (playlist != null) {
    		playlist.setRepeatMode(mode);
    	}

		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev260045.app472730.AudioActivity", Context.MODE_PRIVATE);
    	if (prefs != null) {
    		SharedPreferences.Editor edit = prefs.edit();
    		if (edit != null) {
				edit.putString("REPEAT_MODE", mode.name());
				edit.commit();
    		}
    	}
    	
    	if (message != null && message.length() > 0) {
    		showToast(message);
    	}
    }

	/**
	 * Pause replaces play only when playing is requested and this screen's playlist is the one the
	 * service plays. Both buttons are looked up lazily if they have not been found yet.
	 */
	void updatePlayButtons(final boolean playing) {
    	final boolean showPause = playing && isPlayingThisPlaylist();
    	if (playButton == null) {
    		playButton = (ImageButton)findViewById(R.id.play);
    	}
    	if (playButton != null) {
    		if (showPause) {
        		playButton.setVisibility(View.GONE);
    		} else {
        		playButton.setVisibility(View.VISIBLE);
        	}
    	}
    	if (pauseButton == null) {
    		pauseButton = (ImageButton)findViewById(R.id.pause);
    	}
    	if (pauseButton != null) {
    		if (showPause) {
        		pauseButton.setVisibility(View.VISIBLE);
    		} else {
        		pauseButton.setVisibility(View.GONE);
        	}
    	}
    }

    /**
     * True for a non-null URL other than lastBadHtml; when it is false, onPrepareDialog skips the
     * stream lookup.
     */
    boolean isNewTrackHtml(final String trackUrl) {
    	return trackUrl != null && !trackUrl.equals(lastBadHtml);
    }

    /**
     * Sets the list's index, pushes this playlist to the service, then starts the service's play
     * action with the track index. With no connection yet it also binds once with the same intent;
     * when already connected it refreshes the UI at once. A missing item or unbound service
     * returns early, after the list index has already changed.
     */
    void playTrack(final int position) {
    	if (playlist != null) {
    		playlist.setCurrentIndex(position);
    	}
    	AudioItem item = (AudioItem)getListAdapter().getItem(position);
    	if (item == null || audioService == null) {
    		return;
    	}

    	audioService.setPlaylist(playlist);
    	audioService.updatePlaylist();
    	audioService.setAutoStart(false);
    	
    	Intent svc = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        svc.putExtra("com.mivorio.dev260045.app472730.extra.TRACK_INDEX", position);
        startService(svc);
		// Dropping the view makes refreshPlaybackUi, which sets the title only while this field is
		// null, write the service's now-playing text.
		trackTitleView = null;
        if (!serviceStarted) {
            if (!serviceBinding) {
                serviceBinding = true;
                bindService(svc, audioConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
        	refreshPlaybackUi();
        }
    }

    private void showToast(final String message) {
		if (message != null && message.length() > 0) {
			// Created once with empty text; later calls only change its text.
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
	 * Maps the three RingtoneManager types to display names; any other int throws
	 * IllegalArgumentException.
	 */
	private String ringtoneTypeName(final int type) {
		String message;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			message = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			message = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			message = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return message;
	}
	
    void setTimeText(final String message) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(message);
		}
    }

	/**
	 * statusText is updated even when the title view cannot be found, so the bundle and the
	 * receivers still see the latest title.
	 */
	final void setTrackTitle(final String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
    }

    /**
     * Stops the indicator blinking and leaves the time text visible. It does nothing while
     * timeCurrentView is null, that is, before setTimeText has found it.
     */
    void showProgressIndicator() {
        if (progressIndicator != null && timeCurrentView != null) {
            progressIndicator.stopBlinking();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts the blinking; the receivers use this for paused playback.
     */
    void hideProgressIndicator() {
        if (progressIndicator != null) {
            progressIndicator.startBlinking();
        }
    }

    /**
     * Looks the seek bar up again if needed, since onStop drops it.
     */
    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

	/**
	 * Builds a playlist shell with the folder, current shuffle order, repeat off and this class as
	 * owner, stores it as the manager's current playlist, then starts an EXPAND request that names
	 * the four track resource arrays and asks for a save afterwards. The refresh animation runs
	 * until PLAYLIST_EXPANDED or an expand error arrives. If build returns null, a toast shows and
	 * the list is redrawn with the existing playlist.
	 */
	final void expandPlaylist() {
		Intent playlistIntent = new Intent("com.mivorio.dev260045.app472730.Radio103643.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Radio103643_PlaylistManager.class);
    	Playlist loadedPlaylist = new PlaylistExpander(this)
    			.setFolder("Radio103643/radio_playlist_472730_260045_103643")
    			.setLoadMode(ExpandMode.AUTOMATIC)
    			.setShuffleMode(currentOrder())
    			.setRepeatMode(RepeatMode.OFF)
    			.setOwner(Radio103643.this.getClass().getName())
    			.build();
    	
    	if (loadedPlaylist != null) {
    		Radio103643_PlaylistManager.setCurrentPlaylist(loadedPlaylist);
    		playlistIntent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILES_RES_ID", R.array.Radio103643_track_files);
    		playlistIntent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio103643_track_titles);
    		playlistIntent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio103643_track_descriptions);
    		playlistIntent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio103643_track_types);
    		playlistIntent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", "Radio103643_playlist.json");
    		playlistIntent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        	startService(playlistIntent);
        	showProgress();
    	} else {
        	Toast.makeText(Radio103643.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
    		updateList(getListView());
    	}
	}
	
    /**
     * Prefers the order of the activity's playlist, then the service's play order, and falls back
     * to SEQUENTIAL when neither exists.
     */
    final ShuffleMode currentOrder() {
    	ShuffleMode order = null;
    	if (order == null) {
    		if (playlist != null) {
    			order = playlist.getShuffleMode();
    		} else if (audioService != null) {
    			order = audioService.getPlayOrder();
    		} else {
    			order = ShuffleMode.SEQUENTIAL;
    		}
    	}
    	return order;
    }

    /**
     * Stores the first visible row and its pixel offset so updateList can return there with
     * setSelectionFromTop; with no child view the offset is 0. The playlist's playback state and
     * current index are saved alongside when a playlist exists.
     */
    private void savePosition() {
    	final int index = getListView().getFirstVisiblePosition();
    	View child = getListView().getChildAt(0);
        final int top = child == null ? 0 : child.getTop();
    	SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
    	if (prefs != null) {
    		SharedPreferences.Editor edit = prefs.edit();
    		if (edit != null) {
    			edit.putInt("listIndex", index);
    			edit.putInt("listTop", top);
    			if (playlist != null) {
        			edit.putString("playerState", playlist.getPlaybackState().name());
        			edit.putInt("currentTrack", playlist.getCurrentIndex());
    			}
    			edit.commit();
    		}
    	}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * False when either side is missing; otherwise it defers to isSamePlaylist, so two separate
     * Playlist objects can count as the same list.
     */
    final boolean isPlayingThisPlaylist() {
    	return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }
    
    /**
     * Checks if there is telephony.
     * 
     * @return false only if the device reports no phone type, so we can't set the ringtone.
     */
	private boolean hasTelephony() {
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager is treated as having telephony.
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	@Override
    public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();        		        		
    }

    /**
     * Each transport button sends an intent with the matching action to the bound service's class.
     * With no service bound, play, pause and stop do nothing.
     */
    @Override
    public void onClick(final View view) {
    	if (view != null) {
        	final int viewId = view.getId();
        	if (viewId == R.id.play) {
            	if (audioService != null) {
            		// The service first gets this screen's playlist, so play starts from that
            		// list's current index, or 0 without a playlist.
            		audioService.setPlaylist(playlist);
					audioService.updatePlaylist();
            		
            		final Intent svc = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            		svc.putExtra("com.mivorio.dev260045.app472730.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
            		svc.putExtra("com.mivorio.dev260045.app472730.extra.PLAYER_TYPE", 3);
            		startService(svc);
            	}
        	} else if (viewId == R.id.pause) {
        		if (audioService != null) {
                	final Intent svc = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                	startService(svc);
        		}
        	} else if (viewId == R.id.stop) {
        		if (audioService != null) {
                	final Intent svc = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                	startService(svc);
        		}
        	} else if (viewId == R.id.prev) {
        		// Only while this list is playing does prev go to the service; otherwise it moves
        		// the list's own index and redraws the rows without playing anything.
        		if (isPlayingThisPlaylist()) {
                	final Intent svc = new Intent(audioService.getRewindAction(), null, this, audioService.getClass());
                	startService(svc);
        		} else {
            		if (playlist != null) {
                		playlist.previous();
    					final BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                        	adapter.notifyDataSetChanged();
                        }
            		} else {
            			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();            		
            		}
        		}
        	} else if (viewId == R.id.next) {
        		// Same split as prev: the service skips while this list plays, otherwise the list
        		// advances as a manual step.
        		if (isPlayingThisPlaylist()) {
                	final Intent svc = new Intent(audioService.getSkipAction(), null, this, audioService.getClass());
                	startService(svc);
        		} else {
            		if (playlist != null) {
                		playlist.advance(AdvanceReason.MANUAL);
    					final BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                        	adapter.notifyDataSetChanged();
                        }
            		} else {
            			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();            		
            		}
        		}
        	} else if (viewId == R.id.indicator_shuffle_box) {
        		if (currentOrder() == ShuffleMode.SEQUENTIAL) {
        			setPlaylistOrder(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
        		} else {
        			setPlaylistOrder(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        		}
        	} else if (viewId == R.id.indicator_repeat_box) {
        		// The mode comes from preferences, starting at OFF, so the cycle follows the last
        		// value setRepeatMode stored. valueOf throws for a stored name that is not in
        		// RepeatMode.
        		final RepeatMode modeId = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev260045.app472730.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
        		
        		switch (modeId) {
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
	 * The item id holds the list position given to menu.add and the group id holds the action, so
	 * index is that position plus listOffset. Groups without a case go to the superclass. Handled
	 * groups return true even when a flag or null check skips the action.
	 */
	@Override
    public boolean onContextItemSelected(final android.view.MenuItem item) {
        final int position = item.getItemId();
        boolean success = false;
        if (position != AdapterView.INVALID_POSITION) {
        	final int index = position + listOffset;
            success = true;
            
            // Group ids are the ones used in onCreateContextMenu and by the list rows.
            switch(item.getGroupId()) {
            case 1:
            	if (ringtoneAllowed) {
                	setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
            	}
            	break;

            case 2:
            	if (notificationAllowed) {
                	setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
            	}
            	break;

            case 3:
            	if (alarmAllowed) {
                	setAsRingtone(index, RingtoneManager.TYPE_ALARM);
            	}
            	break;
                
            // The share text falls back to the theme name when the item formats to nothing.
            case 4:
            	if (shareAllowed) {
            		Intent mailIntent = null;
                	if (playlist != null) {
                		AudioItem audioItem = playlist.getItem(index);
                		if (audioItem != null) {
                			String message = formatNowPlaying(audioItem);
                			if (message.length() == 0) {
                				message = getString(R.string.listening_to, ActivityUtils.getThemeName(this, themeId));
                			}
                			mailIntent = new Intent(Intent.ACTION_SEND);
                			mailIntent.setType("text/plain");
                			mailIntent.putExtra(Intent.EXTRA_TEXT, message);
                		} else {
                			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                		}
                	} else {
            			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();            		
                	}
                	
                	if (mailIntent != null) {
                		startActivity(mailIntent);
                	}
            	}
            	break;
            	
            // Stores the item and opens dialog 3, whose onPrepareDialog starts the info lookup for
            // pendingItem.
            case 6:
            	if (playlist != null) {
                	AudioItem audioItem = playlist.getItem(index);
                	if (audioItem != null) {
                		audioItem.getSource().isLive();
                		pendingItem = audioItem;
                		showDialog(3);
                	}
            	}
            	break;
            	
            // Downloads only downloadable items that are not live, through the bound cache service
            // when present and otherwise by starting it with a DOWNLOAD intent. Group 11 asks for
            // autoplay, group 12 does not.
            case 11:
            	if (playlist != null) {
                	AudioItem audioItem = playlist.getItem(index);
                	if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSource().isLive()) {
                    	if (audioCacheService != null) {
                    		audioCacheService.startDownload(audioItem.getUri(), false, true);
                    	} else {
                    		Intent svc = new Intent("com.mivorio.dev260045.app472730.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    		svc.putExtra("com.mivorio.dev260045.app472730.extra.FROM_URI", audioItem.getUri());
                    		svc.putExtra("com.mivorio.dev260045.app472730.extra.AUTOPLAY", true);
                    		startService(svc);        	
                    	}
                	}
            	}
               	break;

            case 12:
            	if (playlist != null) {
                	AudioItem audioItem = playlist.getItem(index);
                	if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSource().isLive()) {
                    	if (audioCacheService != null) {
                    		audioCacheService.startDownload(audioItem.getUri(), false, false);
                    	} else {
                    		Intent svc = new Intent("com.mivorio.dev260045.app472730.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    		svc.putExtra("com.mivorio.dev260045.app472730.extra.FROM_URI", audioItem.getUri());
                    		svc.putExtra("com.mivorio.dev260045.app472730.extra.AUTOPLAY", false);
                    		startService(svc);        	
                    	}
                	}
            	}
               	break;
            	
            // Cancelling needs a bound cache service; without one nothing happens.
            case 13:
            	if (playlist != null && audioCacheService != null) {
                	AudioItem audioItem = playlist.getItem(index);
                	if (audioItem != null) {
                		audioCacheService.cancelDownload(audioItem.getUri());
                	}
            	}
            	break;
            	
            case 14:
            	playTrack(index);
            	break;
            	
            case 15:
            	playTrack(index);
            	break;
            	
            // Pause, stop and clear act only on the item the service is currently at, and only
            // while it plays this playlist.
            case 16:
            	if (audioService != null && playlist != null) {
            		boolean playingThisList = playlist.isSamePlaylist(audioService.getPlaylist());
            		if (playingThisList && playlist.isCurrentIndex(index)) {
                    	audioService.updatePlaylist();
                    	audioService.setAutoStart(false);
                    	Intent svc = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    	startService(svc);
            		}
            	}
            	break;
            	
            case 17:
            	if (audioService != null && playlist != null) {
            		boolean playingThisList = playlist.isSamePlaylist(audioService.getPlaylist());
            		if (playingThisList && playlist.isCurrentIndex(index)) {
                    	audioService.updatePlaylist();
                    	audioService.setAutoStart(false);
                    	Intent svc = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    	startService(svc);
            		}
            	}
            	break;
            	
			// Clears playback for the current item, or otherwise only resets the item's saved
			// cache progress to 0. Rows are redrawn whenever either happened.
			case 18:
				if (audioService != null && playlist != null) {
					boolean changed = false;
					boolean playingThisList = playlist.isSamePlaylist(audioService.getPlaylist());
            		if (playingThisList && playlist.isCurrentIndex(index)) {
                    	audioService.updatePlaylist();
                    	audioService.setAutoStart(false);
                    	audioService.clearPlayback();
                    	// Set progress in the cache service too just so it's in sync.
                    	if (audioCacheService != null) {
                    		audioCacheService.setProgress(playlist.getItemUri(index), 0);
                    	}
                    	changed = true;
            		} else if (audioCacheService != null) {
                		audioCacheService.setProgress(playlist.getItemUri(index), 0);
                		changed = true;
            		}
            		if (changed) {
						final BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                        	adapter.notifyDataSetChanged();
                        }
            		}
				}
				break;
            	            	
            // Deletes through the bound cache service, or starts it with a DELETE intent when it
            // is not bound.
            case 19:
            	if (playlist != null) {
                	AudioItem audioItem = playlist.getItem(index);
                	if (audioItem != null) {
                    	if (audioCacheService != null) {
                    		audioCacheService.deleteItem(audioItem.getUri());
	                	} else {
	                		Intent svc = new Intent("com.mivorio.dev260045.app472730.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
	                		svc.putExtra("com.mivorio.dev260045.app472730.extra.FROM_URI", audioItem.getUri());
	                		startService(svc);        	
	                	}
                	}
            	}
            	break;

            default:
                success = super.onContextItemSelected(item);
            }
        } else {
            success = super.onContextItemSelected(item);
        }
        return success;
    }

    /**
     * Inflates the controls into the stub, wires the transport buttons, applies the theme and
     * action bar, and restores track-info and progress state from the bundle. It then gets a
     * playlist. If the manager is already loading or expanding, it waits for that broadcast. If
     * the arrays are expandable, it asks for a load. Otherwise it builds the list straight from
     * the resource arrays and shows it.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
    	if (stub != null) {
    		stub.setLayoutResource(R.layout.radio_controls);
    		stub.setInflatedId(-1);
    		View stubInflated = stub.inflate();
        	if (stubInflated == null) {
        		stub.setVisibility(View.GONE);
        	} else {
        		TextView trackTitleView = (TextView)stubInflated.findViewById(R.id.track_title);
                if (trackTitleView != null) {
                	try {
                		trackTitleView.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Keep the default text color.
					}
                }
        	}
    	}

        playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null) {
        	playButton.setOnClickListener(this);
        }
        pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null) {
        	pauseButton.setOnClickListener(this);
        }
        stopButton = (ImageButton)findViewById(R.id.stop);
        if (stopButton != null) {
        	stopButton.setOnClickListener(this);
        }
        
        if (themeId == -1) {
        	themeId = ActivityUtils.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar(); 
        if (actionBar != null) {
        	boolean showInTabs = false;
        	ActivityUtils.setupActionBar(actionBar, showInTabs, themeHelper.shouldUseHomeAsUp(this, "list"));
        	ActivityUtils.applyTheme(this, actionBar, themeId);
        }
        
        ListView listView = getListView();
        registerForContextMenu(listView);
        
        final View scrim = findViewById(R.id.background_frosting);
        if (scrim != null) {
        	scrim.setBackgroundColor(0x7F333333);
        }

        boolean gettingTrackInfo = false;
        if (icicle != null) {
        	showingTrackInfo = icicle.getBoolean("ShowingTrackInfo");
        	// This key must match the one written in onSaveInstanceState.
        	lastBadHtml = icicle.getString("LastBad7Html");
			pendingItem = (AudioItem)icicle.getParcelable("GettingTrackInfo");
			// An info lookup in progress or an open info dialog makes the playlist load below use
			// an age limit of 0.
			gettingTrackInfo = pendingItem != null || showingTrackInfo;

			trackInfoTitle = icicle.getString("TrackInfoTitle");
			trackInfoAlbum = icicle.getString("TrackInfoAlbum");
			trackInfoArtist = icicle.getString("TrackInfoArtist");
			trackInfoYear = icicle.getString("TrackInfoYear");
			trackInfoShoutcast = icicle.getString("TrackInfoShoutcast");
			trackInfoDescription = icicle.getString("TrackInfoDescription");
			trackInfoScrollY = icicle.getInt("TrackInfoScrollY", 0);
			statusText = icicle.getString("StatusText");
	    	if (statusText != null) {
	    		setTrackTitle(statusText);
	    	}

			progressShowing = icicle.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = icicle.getBoolean("NeedRefreshAction");
			playlistExpandable = icicle.getBoolean("PlaylistIsExpandable");
        }
		needsRefresh = false;
		
        if (Radio103643_PlaylistManager.isLoadingOrExpanding(this)) {
        	// Only a fresh start works out expandability here; a recreated activity keeps the flag
        	// restored from the bundle.
        	if (icicle == null) {
            	playlistExpandable = Playlist.isExpandable(this, R.array.Radio103643_track_types, R.array.Radio103643_track_files);
            	needRefreshAction = playlistExpandable;
        	}
        	
        	if (Radio103643_PlaylistManager.isExpanding(this)) {
            	showProgress();
        	}
        } else {
        	playlistExpandable = Playlist.isExpandable(this, R.array.Radio103643_track_types, R.array.Radio103643_track_files);
        	if (playlistExpandable) {
        		needRefreshAction = true;
        		// 24 * 60 * 60 * 1000 is 86,400,000 ms, one day.
        		long maxAge = showingTrackInfo || gettingTrackInfo ? 0 : 24 * 60 * 60 * 1000L;
            	loadPlaylist(maxAge);
        	} else {
        		playlist = new PlaylistExpander(this)
        			.setFolder("Radio103643/radio_playlist_472730_260045_103643")
        			.setResources(this, R.array.Radio103643_track_files, R.array.Radio103643_track_titles, R.array.Radio103643_track_descriptions, R.array.Radio103643_track_types)
        			.setLoadMode(ExpandMode.AUTOMATIC)
        			.setShuffleMode(currentOrder())
        			.setRepeatMode(RepeatMode.OFF)
        			.setOwner(Radio103643.this.getClass().getName())
        			.build();
        		updateList(listView);
        	}
        }

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ActivityTracker.attach(this, (LinearLayout)findViewById(R.id.contentLayout));
		ThemeHelper.apply(this);

        final WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        final Display defaultDisplay = wm.getDefaultDisplay();
        if (defaultDisplay != null) {
            displayRotation = defaultDisplay.getRotation();
        }
	}    

    /**
     * Entries use the row's list position as item id and the action as group id, which
     * onContextItemSelected decodes. Nothing is added when the index falls outside the playlist,
     * and the ringtone entry also needs telephony.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        final int index = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem audioItem = playlist.getItem(index);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                // Track info is offered only when the index yields an item.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneAllowed && hasTelephony()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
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

	// Create the dialogs we will need.
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        
	    switch (id) {
	    case 0:
	    	dialog = DialogFactory.create(this);
	        break;

	    case 3:
	    	final ProgressDialog progressDlg = new ProgressDialog(this);
	    	dialog = progressDlg;
	    	progressDlg.setMessage(getString(R.string.getting_track_info));
	    	progressDlg.setIndeterminate(true);
	    	progressDlg.setOnCancelListener(new CancelTaskListener103643(this));
	    	break;

	    case 2:
    		LayoutInflater li = LayoutInflater.from(this);
			trackInfoView = li.inflate(R.layout.audio_track_info, null);

    	    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	    dialog = builder
    	    	.setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new DialogClickListener103643(this))
                .setOnCancelListener(new DismissCancelListener103643(this))
                .create();
	    	break;

        default:
	    	dialog = super.onCreateDialog(id);
	    	break;
	    }
        
	    return dialog;
    }

	/**
	 * The share item stays only when shareProviderShown is set, and the refresh item only when
	 * needRefreshAction is set. A progress request recorded while no menu existed is replayed here
	 * through showProgress.
	 */
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareProviderShown) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
        		ShareActionProvider actionProvider = (ShareActionProvider)item.getActionProvider();
            	if (actionProvider != null) {
            		actionProvider.setShareHistoryFileName("share_history.xml");
            		actionProvider.setShareIntent(buildShareIntent());
            	}
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
        	refreshItem = menu.findItem(R.id.refresh);
        	if (progressShowing) {
        		showProgress();
        	}
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

	/**
	 * Prefers the service's now-playing text when it has a track, skipping the no-track
	 * placeholder and adding the URI if the item shows it. Otherwise it formats the list's current
	 * item. An empty result is replaced with the theme name.
	 */
	private Intent buildShareIntent() {
    	String message = "";
    	if (audioService != null && audioService.hasTrack()) {
    		String title = audioService.getNowPlayingText();
    		if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
    			message = getString(R.string.listening_to, title);
    		}
    		final AudioItem item = audioService.getCurrentItem();
    		if (item != null && item.isShowUri()) {
    			if (message.length() > 0) {
    				message += " ";
    			}
    			message += item.getUri();
    		}
    	} else if (playlist != null && playlist.getCurrentIndex() != -1) {
    		message = formatNowPlaying(playlist.getCurrentItem());
    	}
    	
    	if (message.length() == 0) {
    		message = getString(R.string.listening_to, ActivityUtils.getThemeName(this, themeId));
    	}
    	Intent shareIntent;
		shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, message);
		return shareIntent;
	}

    /**
     * Cancels any info task, allowing interruption, and drops the service reference and the
     * album-art drawables.
     */
    @Override
    protected void onDestroy() {
    	ActivityTracker.onDestroy(this);
        super.onDestroy();
        if (currentTask != null) {
        	currentTask.cancel(true);
        	currentTask = null;
        }
        pendingItem = null;
        this.audioService = null;
        if (albumArtView != null) {
        	albumArtView.setImageDrawable(null);
        	albumArtView.setBackgroundDrawable(null);
        	albumArtView = null;
        }
    }

    /**
     * Indexes that are still negative after adding listOffset are ignored.
     */
    @Override
    protected void onListItemClick(final ListView list, final View view, final int position, final long id) {
    	if (position + listOffset >= 0) {
        	playTrack(position + listOffset);
    	}
        super.onListItemClick(list, view, position, id);
    }

	/**
	 * Items not marked as handled here, including the shuffle items and the repeat items when
	 * there is no playlist, fall through to ActivityUtils and then to the superclass.
	 */
	@Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean success = false;

        final int id = item.getItemId();
        switch (id) {
	        case R.id.stop:
	        	if (audioService != null) {
	            	final Intent svc = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
	            	startService(svc);
	        	}
	        	success = true;
	        	break;

	        case R.id.refresh:
	        	// The scroll position is saved first so updateList can restore it once the
	        	// expanded list arrives.
	        	savePosition();
	        	expandPlaylist();
	            success = true;
	            break;

	        case R.id.share:
            	startActivity(buildShareIntent());
                success = true;
                break;
                
	        case R.id.shuffle_mode_on:
				setPlaylistOrder(ShuffleMode.SHUFFLE, null);
	            break;
	            
	        case R.id.shuffle_mode_off:
				setPlaylistOrder(ShuffleMode.SEQUENTIAL, null);
	            break;

	        case R.id.repeat_mode_off:
	        	if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
				    success = true;
	        	} else {
	        		success = false;
	        	}
	            break;
	            
	        case R.id.repeat_mode_single:
	        	if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
				    success = true;
	        	} else {
	        		success = false;
	        	}
	        	break;
	            
	        case R.id.repeat_mode_all:
	        	if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
				    success = true;
	        	} else {
	        		success = false;
	        	}
	            break;
	            
	        case R.id.goto_current_track:
	        	Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
	        	success = true;
	        	break;

	        default:
	        	break;
        }

        if (!success) {
            success = ActivityUtils.handleOptionsItem(this, item);
        }
        if (!success) {
            success = super.onOptionsItemSelected(item);
        }
        return success;
    }
	
	/**
	 * Saves the scroll position and playback index each time the screen leaves the foreground.
	 */
	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();

		savePosition();
        resumed = false;
	}

	/**
	 * For dialog 2, each of the artist, album, year, stream-status and description sections is
	 * shown with its text only when that text is non-empty; otherwise its heading, divider and
	 * text are hidden together. For dialog 3 it starts fetching info for pendingItem.
	 */
	@Override
	protected void onPrepareDialog (int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

	    switch (id) {
	    case 2:
	    	if (showingTrackInfo && trackInfoView != null) {
	        	TextView titleView;
	        	View headingView;
	        	View lineView;
		        TextView textView;

	        	titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
	        	if (titleView != null) {
		        	if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
		        		titleView.setText(trackInfoTitle);
		        	} else {
		        		titleView.setText(getString(R.string.track_has_no_title));
		        	}
	        	}
	        	
	        	headingView = trackInfoView.findViewById(R.id.artist_heading);
        		lineView = trackInfoView.findViewById(R.id.artist_line);
            	textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
	        	if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
	        		if (headingView != null) {
	        			headingView.setVisibility(View.VISIBLE);
	        		}
	        		if (lineView != null) {
	        			lineView.setVisibility(View.VISIBLE);
	        		}
	        		if (textView != null) {
	        			textView.setText(trackInfoArtist);
	        			textView.setVisibility(View.VISIBLE);
	        		}
	        	} else {
	        		if (headingView != null) {
	        			headingView.setVisibility(View.GONE);
	        		}
	        		if (lineView != null) {
	        			lineView.setVisibility(View.GONE);
	        		}
	        		if (textView != null) {
	        			textView.setVisibility(View.GONE);
	        		}
	        	}
	    
	        	headingView = trackInfoView.findViewById(R.id.album_heading);
        		lineView = trackInfoView.findViewById(R.id.album_line);
            	textView = (TextView)trackInfoView.findViewById(R.id.album_text);
	        	if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
	        		if (headingView != null) {
	        			headingView.setVisibility(View.VISIBLE);
	        		}
	        		if (lineView != null) {
	        			lineView.setVisibility(View.VISIBLE);
	        		}
	        		if (textView != null) {
	        			textView.setText(trackInfoAlbum);
	        			textView.setVisibility(View.VISIBLE);
	        		}
	        	} else {
	        		if (headingView != null) {
	        			headingView.setVisibility(View.GONE);
	        		}
	        		if (lineView != null) {
	        			lineView.setVisibility(View.GONE);
	        		}
	        		if (textView != null) {
	        			textView.setVisibility(View.GONE);
	        		}
	        	}
	
	        	headingView = trackInfoView.findViewById(R.id.year_heading);
        		lineView = trackInfoView.findViewById(R.id.year_line);
            	textView = (TextView)trackInfoView.findViewById(R.id.year_text);
	        	if (trackInfoYear != null && trackInfoYear.length() > 0) {
	        		if (headingView != null) {
	        			headingView.setVisibility(View.VISIBLE);
	        		}
	        		if (lineView != null) {
	        			lineView.setVisibility(View.VISIBLE);
	        		}
	        		if (textView != null) {
	        			textView.setText(trackInfoYear);
	        			textView.setVisibility(View.VISIBLE);
	        		}
	        	} else {
	        		if (headingView != null) {
	        			headingView.setVisibility(View.GONE);
	        		}
	        		if (lineView != null) {
	        			lineView.setVisibility(View.GONE);
	        		}
	        		if (textView != null) {
	        			textView.setVisibility(View.GONE);
	        		}
	        	}
            	
	        	headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
        		lineView = trackInfoView.findViewById(R.id.shoutcast_line);
            	textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
	        	if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
	        		if (headingView != null) {
	        			headingView.setVisibility(View.VISIBLE);
	        		}
	        		if (lineView != null) {
	        			lineView.setVisibility(View.VISIBLE);
	        		}
	        		if (textView != null) {
	        			textView.setText(trackInfoShoutcast);
	        			textView.setVisibility(View.VISIBLE);
	        		}
	        	} else {
	        		if (headingView != null) {
	        			headingView.setVisibility(View.GONE);
	        		}
	        		if (lineView != null) {
	        			lineView.setVisibility(View.GONE);
	        		}
	        		if (textView != null) {
	        			textView.setVisibility(View.GONE);
	        		}
	        	}
	            	
	        	headingView = trackInfoView.findViewById(R.id.description_heading);
        		lineView = trackInfoView.findViewById(R.id.description_line);
            	textView = (TextView)trackInfoView.findViewById(R.id.description_text);
	        	if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
	        		if (headingView != null) {
	        			headingView.setVisibility(View.VISIBLE);
	        		}
	        		if (lineView != null) {
	        			lineView.setVisibility(View.VISIBLE);
	        		}
	        		if (textView != null) {
	        			textView.setText(trackInfoDescription);
	        			textView.setVisibility(View.VISIBLE);

	        			final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
	        			if (scrollView != null) {
	        				scrollView.post(new ScrollToPositionRunnable103643(this, scrollView));
	        			}
	        		}
	        	} else {
	        		if (headingView != null) {
	        			headingView.setVisibility(View.GONE);
	        		}
	        		if (lineView != null) {
	        			lineView.setVisibility(View.GONE);
	        		}
	        		if (textView != null) {
	        			textView.setVisibility(View.GONE);
	        		}
	        	}
	            	
	    	}
	        break;

	    // A live item gets a stream info lookup, unless its URL is the last bad one, which gets
	    // empty info at once. Other items read metadata from a bundled asset or from their URI.
	    case 3:
	    	if (pendingItem != null) {
	    		final AudioItem item = pendingItem;
	    		if (item.getSource().isLive()) {
	            	if (!isNewTrackHtml(item.getUri())) {
	        			postTrackInfo(item, StreamInfo.empty());
	            	} else {
	                	pendingItem = item;
	                	StreamInfoTask task = new StreamInfoTask(new PlaybackCallback103643(this, item));
	                	currentTask = task;
	                	task.execute(item.getUri());
	            	}
	    		} else {
		        	pendingItem = item;
		        	InfoLoadListener103643 listener = new InfoLoadListener103643(this, item);
		    		if (item.isAsset()) {
		    			MetadataLoadTask task = new MetadataLoadTask(listener);
		    			currentTask = task;
		            	try {
		            		String fileUri = item.getUri();
		            		// Asset names are relative to the playlist folder, so "a.mp3" becomes
		            		// the folder, a slash and "a.mp3"; a null or empty folder leaves the
		            		// name as it is.
		            		String folder = playlist != null ? playlist.getFolder() : "Radio103643/radio_playlist_472730_260045_103643";
		            		if (folder != null && !"".equals(folder)) {
		            			fileUri = folder + "/" + fileUri; 
		            		}
		            		AssetFileDescriptor afd = getAssets().openFd(fileUri);
                    		task.execute(afd);
		            	} catch (IOException e) {
							e.printStackTrace();

		        			currentTask = null;
		            		pendingItem = null;
		                    if (handler != null) {
		                        handler.post(new TrackLoadRunnable103643(this, item));
		                    }
		            	}
		            } else {
		            	TrackMetadataTask task = new TrackMetadataTask(listener);
		            	currentTask = task;
		            	task.execute(new String[]{item.getUri()});
		        	}
	    		}
	    	} else if (handler != null) {	        
        		handler.post(new UnableToGetInfoRunnable103643(this));
	    	}
	        break;

	    default:
	    	break;
	    }
		
	}
	
    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
    	return super.onPrepareOptionsMenu(menu);
	}

    /**
     * For an expandable list it re-expands when the stored status is EXPANDED, reloads with a
     * one-day limit when it is SAVED, and otherwise keeps the current list.
     */
    @Override
    protected void onRestart() {
		super.onRestart();
        // See if we need to load the playlist again.
        if (playlistExpandable) {
        	ActivityTracker.onRestart();
        	PlaylistStatus status = Radio103643_PlaylistManager.getStoredStatus(this);
        	if (status == PlaylistStatus.EXPANDED) {
            	expandPlaylist();
        	} else if (status == PlaylistStatus.SAVED){
        		loadPlaylist(24 * 60 * 60 * 1000L);
        	}
        }
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

	    // Held until onResume applies it to the list view.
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
    
    @Override
    public Object onRetainNonConfigurationInstance() {
        resumed = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Also keeps the list state in the field, so the next onResume applies it to the list
		// view.
		outState.putParcelable("listState", listState = getListView().onSaveInstanceState());
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    	// The dialog's scroll is read only while it is showing; otherwise no offset is written to
    	// the bundle.
    	if (showingTrackInfo && trackInfoView != null) {
    	    final View scrollView = trackInfoView.findViewById(R.id.scrollview);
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
		outState.putBoolean("StartProgressWhenActionReady", progressShowing);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
    }
    
	/**
	 * Binds to AudioService with a START intent unless it is already bound or binding, registers
	 * the three receivers that are missing, and refreshes the playback UI from what the service
	 * reports. Receivers exist only between onStart and onStop, so broadcasts are handled only
	 * while the screen is started.
	 */
	@Override
    protected void onStart() {
        super.onStart();
        
        ActivityTracker.onStart(this);
        ActivityUtils.updateActionBar(getSupportActionBar(), themeId);
        
        playerType = PodcastPreferences.getDefaultPlayMode(this);
        
        // Bind to the audio service.
    	if (!serviceStarted && !serviceBinding) {
            serviceBinding = true;
            
        	final Intent svc = new Intent("com.mivorio.dev260045.app472730.audio.action.START", null, this, AudioService.class);
    		svc.putExtra("com.mivorio.dev260045.app472730.extra.PLAYER_TYPE", 3);
            bindService(svc, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            final IntentFilter f = new IntentFilter("com.mivorio.dev260045.app472730.broadcast.STATE_CHANGED");
            f.addAction("com.mivorio.dev260045.app472730.broadcast.NOW_PLAYING_TEXT_CHANGED");
            f.addAction("com.mivorio.dev260045.app472730.broadcast.POSITION_CHANGED");
            f.addAction("com.mivorio.dev260045.app472730.broadcast.TRACK_CHANGED");
            f.addAction("com.mivorio.dev260045.app472730.broadcast.ERROR");
            f.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio103643$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
            	registerReceiver(audioServiceReceiver, f);
            }
        }

        if (ringtoneReceiver == null) {
            final IntentFilter f = new IntentFilter("com.mivorio.dev260045.app472730.SetRingtoneService.RINGTONE_SET");
            f.addAction("com.mivorio.dev260045.app472730.SetRingtoneService.ERROR");
            f.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio103643$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
            	registerReceiver(ringtoneReceiver, f);
            }
        }
        
        if (playlistManagerReceiver == null) {
            final IntentFilter f = new IntentFilter("com.mivorio.dev260045.app472730.Radio103643.PlaylistManager.broadcast.PLAYLIST_LOADED");
            f.addAction("com.mivorio.dev260045.app472730.Radio103643.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            f.addAction("com.mivorio.dev260045.app472730.Radio103643.PlaylistManager.broadcast.PLAYLIST_SAVED");
            f.addAction("com.mivorio.dev260045.app472730.Radio103643.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            f.addAction("com.mivorio.dev260045.app472730.Radio103643.PlaylistManager.broadcast.ERROR");
            f.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio103643$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
            	registerReceiver(playlistManagerReceiver, f);
            }
        }
        
        refreshPlaybackUi();
	}

    /**
     * Undoes onStart: the receivers and binding flags are nulled or cleared so the next onStart
     * creates and registers them again. The title view and seek bar are forgotten so they are
     * looked up again on next use.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // Save the playlist unless the manager is already busy with it.
        if (playlistExpandable && !Radio103643_PlaylistManager.isSavingOrExpanding(this)) {
        	savePlaylist();
        }
        
		if (stopTask != null) {
			stopTask.cancel(true);
			stopTask = null;
		}

        // Unbinds after a connection was made or while a bind is pending. Both flags are reset so
        // the next onStart binds again.
        if (serviceStarted || serviceBinding) {
            unbindService(audioConnection);
            serviceStarted = false;
            serviceBinding = false;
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
            // Stops the pending seek update so it no longer fires after the screen has stopped.
            timeCurrentView.removeCallbacks(seekUpdater);
        }

        trackTitleView = null;
        seekBar = null;

        // Stop the refresh animation.
        hideProgress();

        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }    

	/**
	 * With a refresh item, replaces it with an indeterminate progress view; otherwise records the
	 * request in progressShowing for onCreateOptionsMenu.
	 */
	private void showProgress() {
    	if (refreshItem != null) {
    		refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
    		progressShowing = false;
    	} else {
    		progressShowing = true;
    	}
	}

	final void hideProgress() {
    	if (refreshItem != null) {
    		refreshItem.setActionView(null);
    	}
    	progressShowing = false;
	}

	/**
	 * Does nothing unless this playlist is the service's. It sets the title only while the title
	 * view is unresolved, and sets the time from the position, with 0:00 for -1 or no track. It
	 * restarts the one-second seek updater while playing and sets the play and pause buttons.
	 */
	final void refreshPlaybackUi() {
    	if (audioService != null && isPlayingThisPlaylist()) {
    		if (audioService.hasTrack()) {
    			if (trackTitleView == null) {
    				setTrackTitle(audioService.getNowPlayingText());
    			}
        		final int newPosition = audioService.getPosition();
        		if (newPosition != -1) {
        			setTimeText(TimeFormat.format(newPosition));
        		} else {
        			setTimeText("0:00");
        		}
        		if (audioService.isPlaying() && timeCurrentView != null) {
        			// Removing first keeps repeated calls from stacking several pending updates.
        			timeCurrentView.removeCallbacks(seekUpdater);
        			timeCurrentView.postDelayed(seekUpdater, 1000);
        		}
        		
    		} else {
    			setTimeText("0:00");    			
    		}
    		updatePlayButtons(audioService.isPlaying());
    	}
	}

	/**
	 * The playlist reaches the manager through its static current-playlist slot, which must be set
	 * before the SAVE intent starts the service.
	 */
	final void savePlaylist() {
		Intent playlistIntent = new Intent("com.mivorio.dev260045.app472730.Radio103643.PlaylistManager.action.SAVE", null, this, Radio103643_PlaylistManager.class);
		playlistIntent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", "Radio103643_playlist.json");
		Radio103643_PlaylistManager.setCurrentPlaylist(playlist);
		startService(playlistIntent);
	}

}
