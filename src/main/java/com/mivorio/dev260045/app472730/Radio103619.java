/*
 * Shows a radio playlist in a list and drives playback through a bound audio service. The playlist
 * is built from resource arrays or obtained from the playlist manager service, which loads or
 * expands it and answers through broadcast receivers. Those receivers share package-visible fields
 * such as playlist, audioService, seekBar and progressTicker with this class. Playback commands go
 * to the service as intents built from its own action names. onStart binds the service and
 * registers the receivers, and onStop undoes both and saves the playlist. A context menu offers
 * per-track actions, including a track info dialog filled by background tasks.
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

public class Radio103619 extends SherlockListActivity
implements View.OnClickListener
{

    private static boolean enabled = true;
    /**
     * Shared by all instances; it decides whether the action bar shows home-as-up for the list
     * screen.
     */
    private static HomeAsUpResolver styleHelper = new HomeAsUpResolver();
    /**
     * Theme resource id, read from ActivityUtils in onCreate only while it is still -1.
     */
    int themeId = -1;
    private static final int MISSING_STORAGE_DIALOG_ID = 0;
    /**
     * Folder set on both the built-in playlist and the expansion template. Asset paths for track
     * info are resolved under the playlist's folder.
     */
    private static final String PLAYLIST_NAME = "Radio103619/radio_playlist_472730_260045_103619";
    /**
     * Preferences file holding the shuffle and repeat modes. It is separate from the
     * getPreferences file that holds the list position.
     */
    private static final String SHARED_PREFERENCES_NAME = "com.mivorio.dev260045.app472730.AudioActivity";
    private static final String PLAYLIST_MODE_PREFERENCE = "PLAYLIST_MODE";
    private static final String REPEAT_MODE_PREFERENCE = "REPEAT_MODE";
    private static final int TRACK_INFO_DIALOG_ID = 2;
    /**
     * Shown while track info is fetched. Preparing this dialog starts the fetch, and pendingItem
     * must be set before it is shown.
     */
    private static final int PROGRESS_DIALOG_ID = 3;
    private static final int MAX_CACHE_TIME_MILLISECS = 86400000; // 24 hours * 60 min/hour * 60 sec/min * 1000 millisec/sec
    /**
     * File name passed on every load, save and expand request, so all three work on the same saved
     * playlist.
     */
    private static final String PLAYLIST_FILENAME = "Radio103619_playlist.json";
    /**
     * Picks the shuffle mode from the shown playlist first, then from the audio service's play
     * order, then SEQUENTIAL. The playlist receiver calls it before replacing the playlist, so it
     * reports the outgoing playlist's mode.
     */
    final ShuffleMode getPlaylistMode() {
        ShuffleMode playlistMode = null;
        
        if (playlistMode == null) {
            // Use the one from the playlist, if possible.
            if (playlist != null) {
                playlistMode = playlist.getShuffleMode();
            }
            else {
                // Fall back on the one remembered by the player service.
                if (audioService != null) {
                    playlistMode = audioService.getPlayOrder();
                } 
                else {
                    // Punt.
                    playlistMode = ShuffleMode.SEQUENTIAL;
                }
            }
        }
        
            
        return playlistMode;
    }

    /**
     * Context menu group ids. onContextItemSelected switches on the group id, while the item id
     * carries the list row the menu was opened on.
     */
    private static final int MENU_GROUP_SET_RINGTONE = 1;

    private static final int MENU_GROUP_SET_NOTIFICATION = 2;

    private static final int MENU_GROUP_SET_ALARM = 3;

    private static final int MENU_GROUP_SHARE = 4;

    private static final int MENU_GROUP_TRACK_INFO = 6;

    private static final int MENU_GROUP_DOWNLOAD_TRACK = 12;
    
    private static final int MENU_GROUP_DOWNLOAD_TRACK_AND_PLAY = 11;
    
    private static final int MENU_GROUP_REMOVE_DOWNLOAD = 13;
    
    private static final int MENU_GROUP_PLAY_ITEM = 14;
    
    private static final int MENU_GROUP_LOAD_ITEM = 15;
    
    private static final int MENU_GROUP_PAUSE_ITEM = 16;
    
    private static final int MENU_GROUP_STOP_ITEM = 17;
    
    private static final int MENU_GROUP_REMOVE_ITEM_FROM_PLAYER = 18;
    
    private static final int MENU_GROUP_CLEAR_ITEM_DATA = 19;
    
    /**
     * Inflated in onCreateDialog for the track info dialog. onPrepareDialog fills it, and
     * onSaveInstanceState reads its scroll position.
     */
    private View trackInfoView;
    /**
     * List scroll state kept from onRestoreInstanceState or onSaveInstanceState until onResume
     * applies and clears it.
     */
    private Parcelable listState;
    /**
     * Cleared in onStop after unbinding; while false, playTrackAt binds if no bind is pending.
     */
    boolean serviceBound = false;
    AudioService audioService;
    Playlist playlist;
    /**
     * Refreshed from preferences on every onStart.
     */
    private PlaybackMode playerType = PlaybackMode.STREAM;
    /**
     * Set only when the options menu keeps the refresh item. While null, spinner requests are
     * deferred through progressPending.
     */
    private MenuItem refreshMenuItem;
    private boolean retainingInstance;
    /**
     * True when a spinner was requested before the refresh item existed; onCreateOptionsMenu then
     * shows it. It is saved with instance state.
     */
    private boolean progressPending;
    /**
     * Whether the options menu keeps the refresh item; it is set true only for an expandable
     * playlist.
     */
    private boolean needRefreshAction;
    /**
     * Flags that gate the sound and share entries of the context menu. Only sharing starts
     * enabled.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    /**
     * When true, the share item gets a ShareActionProvider; otherwise the item is removed from the
     * menu.
     */
    private boolean shareProviderEnabled = false;
    private TextView trackTitleView;
    private ImageView imageView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Each receiver is created and registered in onStart only when null, then unregistered and
     * nulled in onStop, so each is registered at most once per start.
     */
    private Radio103619$AudioServiceReceiver audioServiceReceiver;
    private Radio103619$SetRingtoneReceiver ringtoneReceiver;
    private Radio103619$PlaylistManagerReceiver playlistReceiver;
    /**
     * Whether the playlist can be refreshed through the playlist manager. It picks loading over
     * building in onCreate and gates the save in onStop and the refresh in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * Looked up lazily by setCurrentTimeText. The one-second tick runnable is also posted on this
     * view and removed from it.
     */
    TextView currentTimeView;
    /**
     * Nulled in onStop, then looked up again by the Stopped state handling.
     */
    SeekBar seekBar;
    private LoadTask2 loadTask;
    AsyncTask<?, ?, ?> pendingLoad;
    private Toast toast = null;
    /**
     * Created with the activity on the main thread; task callbacks post dialog results through it.
     */
    private final Handler handler = new Handler();
    /**
     * Blinks the elapsed time while paused; the audio and playlist receivers start and stop it.
     */
    ProgressIndicator progressTicker = new ProgressIndicator(new TickerCallback(this));
    /**
     * Set when bindService is called. Together with serviceBound it stops a second bind while one
     * is outstanding, and onStop clears both.
     */
    private boolean serviceBindPending = false;
    boolean pendingInitialSync; // Set to true if we should sync audio service to playlist when loading completes.
    boolean unusedFlag = false;
    /**
     * The same connection object must be passed to unbindService in onStop.
     */
    private ServiceConnection audioConnection = new AudioConnection(this);
    Runnable tickRunnable = new TickRunnable(this);
    /**
     * Display rotation recorded at the end of onCreate; it stays -1 when no display is returned.
     */
    private int lastRotation = -1;
    AudioCacheService cacheService;
    boolean cacheServiceBound;
    private ServiceConnection cacheConnection = new CacheConnection3(this);
    
    AudioItem pendingItem; // Set to the AudioItem whose info is about to be or is being passed to the dialog.
    AsyncTask<?, ?, ?> infoTask; // Set to the task that's getting info for the current dialog.
    volatile String lastHtml;  // Raw HTML of the last stream info load, to skip repeats.
    
    boolean showingTrackInfo; // Set to true if showing track info in dialog
    int trackInfoScrollY; // Scroll position of the track info dialog
    /**
     * Values shown in the track info dialog. Each is saved and restored with instance state, and
     * an empty or null value hides its row.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    
    /**
     * Last text passed to setTrackTitle. It is saved with instance state and compared with the
     * no-track string before a title is blanked.
     */
    String statusText;

    /**
     * Get the name of a sound
     * @param soundType The type of sound: 1 for ringtone, 2 for notification, 4 for alarm.
     * @return The name of the sound type. 
     */
    private String getSoundTypeName(int soundType) {
        String result = null;
        final int resId;
        // The values 1, 2 and 4 are the same ringtoneType values passed to requestSetAsSound; any
        // other value throws.
        switch (soundType) {
        case 1:
            resId = R.string.ringtone;
            break;
        case 2:
            resId = R.string.notification_sound;
            break;
        case 4:
            resId = R.string.alarm_sound;
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + soundType);
        }
        
        result = getString(resId);
        
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }
    

    public void onBackPressed()
    {
        // ActivityTracker is told before the default back handling runs.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * The user clicked on one of the playback controls.
     */
    public void onClick(View v)
    {
        if (v == null) {
            return;
        }
        final int id = v.getId();
        Intent intent;
        if (id == R.id.play) {
            // Start playback.
            if (audioService != null) {
                // The service gets this activity's playlist before the play intent, so TRACK_INDEX
                // refers to this playlist. Without a bound service the tap does nothing.
                audioService.setPlaylist(playlist);
                audioService.updatePlaylist();
                // Playback starts at the playlist's current index, or at 0 when there is no
                // playlist.
                int currentTrackIndex = 0;
                intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                if (playlist != null) {
                    currentTrackIndex = playlist.getCurrentIndex();
                }
                intent.putExtra("com.mivorio.dev260045.app472730.extra.TRACK_INDEX", currentTrackIndex);
                // onStart sends the same PLAYER_TYPE value when it binds.
                intent.putExtra("com.mivorio.dev260045.app472730.extra.PLAYER_TYPE", 3);
                startService(intent);
            }
        }
        else if (id == R.id.pause) {
            // Pause playback
            if (audioService != null) {
                intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(intent);
            }
        }
        else if (id == R.id.stop) {
            // Stop playback
            if (audioService != null) {
                intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
        }
        else if (id == R.id.prev) {
            // Prev button was tapped.
            if (isServicePlayingPlaylist()) {
                // Audio service is playing.
                intent = new Intent(audioService.getRewindAction(), null, this, audioService.getClass());
                // Sent only while the service plays this playlist. Otherwise the highlighted track
                // moves back locally and the list redraws, or a toast appears when there is no
                // playlist.
                startService(intent);
            }
            else if (playlist != null) {
                // Just move the highlighted track back.
                playlist.previous();
                BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }

        }
        else if (id == R.id.next) {
            // Next button was tapped.
            if (isServicePlayingPlaylist()) {
                // Audio service is playing.
                intent = new Intent(audioService.getSkipAction(), null, this, audioService.getClass());
                // Same split as prev: the service skips when it plays this playlist, otherwise
                // only the highlight advances with a MANUAL reason.
                startService(intent);
            }
            else if (playlist != null) {
                // Just advance the highlighted track.
                playlist.advance(AdvanceReason.MANUAL);
                BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            
        }
        else if (id == R.id.indicator_shuffle_box) {
            // Set shuffle mode.
            ShuffleMode newMode = ShuffleMode.SEQUENTIAL;
            // Toggle shuffle.
            if (getPlaylistMode() == ShuffleMode.SEQUENTIAL) {
                // Any mode other than SEQUENTIAL counts as shuffled, so the toggle always turns it
                // back to SEQUENTIAL.
                newMode = ShuffleMode.SHUFFLE;
                setPlaylistMode(newMode, getString(R.string.audio_shuffle_is_on));
            }
            else {
                newMode = ShuffleMode.SEQUENTIAL;
                setPlaylistMode(newMode, getString(R.string.audio_shuffle_is_off));
            }
        }
        else if (id == R.id.indicator_repeat_box) {
            // Toggle repeat mode.
            RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences(SHARED_PREFERENCES_NAME, MODE_PRIVATE).getString(REPEAT_MODE_PREFERENCE, RepeatMode.OFF.name()));
            // The current mode is read from preferences, not from the playlist, and it cycles OFF,
            // ONE_TRACK, ALL_TRACKS and back to OFF. A stored value that is not a RepeatMode name
            // makes valueOf throw.
            switch (repeatMode) {
            case OFF:
                repeatMode = RepeatMode.ONE_TRACK;
                setRepeatMode(repeatMode, getString(R.string.repeating_current_song));
                break;
            case ONE_TRACK:
                repeatMode = RepeatMode.ALL_TRACKS;
                setRepeatMode(repeatMode, getString(R.string.repeating_all_songs));
                break;
            case ALL_TRACKS:
                repeatMode = RepeatMode.OFF;
                setRepeatMode(repeatMode, getString(R.string.repeat_is_off));
                break;
            default:
                break;
            }
        }
        
    }
    
    /**
     * A menu item has been tapped.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        boolean handled = true;
        final int rowId = item.getItemId();
        // Item ids are the list rows set in onCreateContextMenu, and -1 is left to the default
        // handler.
        if (rowId != -1) {
            // Id is set to position in the list.
            final int itemId = item.getItemId();
            // Adding listOffset turns the list row into a playlist index; with an offset of 0, row
            // 3 is track 3.
            final int position = listOffset + itemId;

            final int groupId = item.getGroupId();
            Intent intent;
            Toast toast = null;
            // A group whose flag is off only breaks, and the item is still reported handled.
            switch (groupId) {

            case MENU_GROUP_SET_ALARM:
                // Alarm option was selected.
                if (alarmAllowed) {
                    // 4, 1 and 2 select alarm, ringtone and notification in requestSetAsSound.
                    requestSetAsSound(position, 4);
                }
                break;
            case MENU_GROUP_SET_RINGTONE:
                // Ringtone option was selected.
                if (ringtoneAllowed) {
                    requestSetAsSound(position, 1);
                }
                break;
            case MENU_GROUP_SET_NOTIFICATION:
                // Notification option was selected.
                if (notificationAllowed) {
                    requestSetAsSound(position, 2);
                }
                break;
            case MENU_GROUP_SHARE:
                if (shareAllowed) {
                    // Make an intent and start it.
                    Intent sendIntent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            // An empty label falls back to a message naming the theme, the same
                            // fallback createShareIntent uses.
                            String titleText = buildNowPlayingLabel(audioItem);
                            if (titleText.length() == 0) {
                                titleText = getString(R.string.listening_to, ActivityUtils.getThemeName(this, themeId));
                            }
                            sendIntent = new Intent("android.intent.action.SEND");
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, titleText);
                        }
                        else {
                            toast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
                        }
                    }
                    else {
                        // No playlist currently open.
                        toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                    }

                    // In this branch at most one of the intent and the toast is set.
                    if (sendIntent != null) {
                        startActivity(sendIntent);
                    }
                    if (toast != null) {
                        toast.show();
                    }
                }
                break;
                
                
            case MENU_GROUP_DOWNLOAD_TRACK_AND_PLAY:
            	if (playlist != null) {
            		AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                    	// Live streams and items that are not downloadable are skipped without
                    	// feedback. A bound cache service gets the request directly. Otherwise the
                    	// service is started with the URI and AUTOPLAY true, and the third
                    	// startDownload argument is true here as well.
                    	if (audioItem.isDownloadable() && ! audioItem.getSource().isLive()) {
                    		// Add it to the download queue.
                            if (cacheService != null) {
                            	// Cache service is running.  Ask it to download.
                            	cacheService.startDownload(audioItem.getUri(), false, true);
                            }
                            else {
                            	// Start the cache service.
                            	intent = new Intent("com.mivorio.dev260045.app472730.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            	intent.putExtra("com.mivorio.dev260045.app472730.extra.FROM_URI", audioItem.getUri());
                            	intent.putExtra("com.mivorio.dev260045.app472730.extra.AUTOPLAY", true);
                            	startService(intent);
                            }
                    	}
                    }
            	}
                break;
            case MENU_GROUP_DOWNLOAD_TRACK:
            	if (playlist != null) {
            		AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                    	// Same as the download-and-play case, but with false for both the third
                    	// startDownload argument and AUTOPLAY.
                    	if (audioItem.isDownloadable() && ! audioItem.getSource().isLive()) {
                    		// Add it to the download queue.
                            if (cacheService != null) {
                            	// Cache service is running.  Ask it to download.
                            	cacheService.startDownload(audioItem.getUri(), false, false);
                            }
                            else {
                            	// Start the cache service.
                            	intent = new Intent("com.mivorio.dev260045.app472730.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            	intent.putExtra("com.mivorio.dev260045.app472730.extra.FROM_URI", audioItem.getUri());
                            	intent.putExtra("com.mivorio.dev260045.app472730.extra.AUTOPLAY", false);
                            	startService(intent);
                            }
                    	}
                    }
            	}
            	break;

            case MENU_GROUP_REMOVE_DOWNLOAD:
            	// Without a bound cache service this does nothing.
            	if (playlist != null && cacheService != null) {
            		AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
	            		// Remove the downloaded copy.
                        cacheService.cancelDownload(audioItem.getUri());
                    }
            	}
                break;

            case MENU_GROUP_TRACK_INFO:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        // Show a "please wait" dialog while the info is fetched.
                        pendingItem = audioItem;
                        showDialog(PROGRESS_DIALOG_ID);
                    }
                }
                break;
                
            case MENU_GROUP_PLAY_ITEM:
                // Play and load both start playback at the chosen position.
                playTrackAt(position);
            	break;
            	
            case MENU_GROUP_LOAD_ITEM:
            	playTrackAt(position);
            	break;
            	
            case MENU_GROUP_PAUSE_ITEM:
            	if (audioService != null && playlist != null) {
            		// Acts only when the service plays this playlist and the chosen row is its
            		// current track. Autostart is turned off before the pause intent is sent.
            		if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
            			audioService.updatePlaylist();
                        audioService.setAutoStart(false);
                    	intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    	startService(intent);
                	}
            	}
            	break;
            	
            case MENU_GROUP_STOP_ITEM:
            	if (audioService != null && playlist != null) {
                	if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                		audioService.updatePlaylist();
                        audioService.setAutoStart(false);
                    	intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    	startService(intent);
                	}
            	}
            	break;
            	
            case MENU_GROUP_REMOVE_ITEM_FROM_PLAYER:
            	if (audioService != null && playlist != null) {
            		boolean refresh = false;
                	// For the service's current track, playback is cleared and any cached progress
                	// is reset. For any other track, only the cached progress is reset, and only
                	// when the cache service is bound. The list redraws only if one of these
                	// happened.
                	if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        // Stop playback.
                		audioService.updatePlaylist();
                		audioService.setAutoStart(false);
                		audioService.clearPlayback();
                		
                		if (cacheService != null) {
                			cacheService.setProgress(playlist.getItemUri(position), 0);
                		}
                		refresh = true;
                	}
                	else if (cacheService != null) {
            			cacheService.setProgress(playlist.getItemUri(position), 0);
            			refresh = true;
                	}
                	// Update the play icon.
            		if (refresh) {
                        BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
            		}
            	}
            	break;
            	
            case MENU_GROUP_CLEAR_ITEM_DATA:
            	if (playlist != null) {
            		AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        // A bound cache service deletes directly; otherwise the DELETE action
                        // starts it with the item's URI.
                        if (cacheService != null) {
                            cacheService.deleteItem(audioItem.getUri());
                        }
                        else {
                            // Cache service isn't running.  Ask it to delete the item's data.
                            intent = new Intent("com.mivorio.dev260045.app472730.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev260045.app472730.extra.FROM_URI", audioItem.getUri());
                            startService(intent);
                        }
                    }
            	}
            	break;
            default:
                // Unknown groups go to the default handler.
                handled = super.onContextItemSelected(item);
                break;
            }
        }
        else {
            handled = super.onContextItemSelected(item);
        }


        return handled;
    }

    /**
     * Request that an audio file in the playlist be set as a ringtone, or notification or alarm sound.
     * @param playlistPosition The position of the file in the playlist
     * @param ringtoneType 1 for ringtone, 2 for notification, 4 for alarm
     */
    private void requestSetAsSound(int playlistPosition, int ringtoneType) {
        // Checks in order: external storage mounted, a playlist, a valid item, not a live stream,
        // and for ringtones a phone radio. Each failure shows its own toast and stops.
        final String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem audioItem;
                if (playlist.isValidIndex(playlistPosition)) {
                    audioItem = playlist.getItem(playlistPosition);
                }
                else {
                    audioItem = null;
                }
                if (audioItem != null) {
                    if (audioItem.getSource().isLive()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    }
                    else if ( ! hasPhoneService() && ringtoneType == 1) { 
                            // Only tell the user that we can't set a custom ringtone on WiFi-Only devices.  Assume other sound types are fine.
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else {
                        // The service is given the item, the playlist folder and the sound type.
                        // Its result arrives as a broadcast to the ringtone receiver, which
                        // ignores it.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev260045.app472730.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.mivorio.dev260045.app472730.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev260045.app472730.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                }
                else {
                    // Couldn't get info on the selected item.
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else {
                // No playlist currently open.
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            // External storage isn't available.
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.audio_list);
        // The controls stub is inflated with the radio controls layout. When the stub is absent,
        // the button lookups below find nothing and the controls are not wired.
        ViewStub viewStub = (ViewStub)findViewById(R.id.music_controls);
        View controlsView = null;
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.radio_controls);
            // Disable adding a resource ID.
            viewStub.setInflatedId(View.NO_ID);
            controlsView = viewStub.inflate();
            if (controlsView == null) {
                viewStub.setVisibility(View.GONE);
            }
            
            else {
                TextView textView;
                textView = (TextView)controlsView.findViewById(R.id.track_title);
                if (textView != null) {
                	try {
                		textView.setTextColor(ColorParser.parse("#bebebe"));
                	}
                	catch (IllegalArgumentException iae) {
                		// Keep the default color.
                	}
                }
            
               
            }
        }
        // Each button is looked up once, and every one found sends its taps to onClick.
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
        // Resolved from ActivityUtils only while it still holds its initial -1.
        if (themeId == -1) {
            themeId = ActivityUtils.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
          ActivityUtils.setupActionBar(actionBar, false, styleHelper.shouldUseHomeAsUp(this, "list")); 
          ActivityUtils.applyTheme(this, actionBar, themeId);
        }
        ListView listView = getListView();
        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        View view = findViewById(R.id.background_frosting);
        if (view != null) {
            view.setBackgroundColor(0x7F333333);
        }
        boolean restoringTrackInfo;
        // Restores the dialog fields, status text, spinner and refresh flags saved by
        // onSaveInstanceState; the keys here must match the ones written there.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");
            String logMessage = "got mLastBad7Html: " + lastHtml;
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // A saved pending item means track info was being fetched.
            restoringTrackInfo = showingTrackInfo || (pendingItem != null);
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
            	// Put back into the title view that the inflated controls now contain.
            	setTrackTitle(statusText);
            }
            
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        else {
            restoringTrackInfo = false;
        }
        
        pendingInitialSync = false;

        // While the manager is loading or expanding, its broadcast delivers the playlist, so no
        // load or build starts here.
        if ( ! Radio103619_PlaylistManager.isLoadingOrExpanding(this)) {
            // A playlist isn't being loaded or expanded.
            
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio103619_track_types, R.array.Radio103619_track_files);
            
            if (playlistExpandable) {
                needRefreshAction = true;
                // Get the saved playlist.  If the saved version is old, get a new one in the background.
               loadPlaylist((showingTrackInfo || restoringTrackInfo) ? 0 : MAX_CACHE_TIME_MILLISECS);
            }
            else {
                // We won't try to update the playlist, so load the one built into the app.
                playlist = new PlaylistExpander(this)
                .setFolder(PLAYLIST_NAME)
                .setResources(this, R.array.Radio103619_track_files, R.array.Radio103619_track_titles, R.array.Radio103619_track_descriptions, R.array.Radio103619_track_types)
                .setLoadMode(ExpandMode.AUTOMATIC)
                .setShuffleMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();
                
                // The built-in playlist is ready at once, so the list is filled here rather than
                // by a receiver.
                refreshListAdapter(listView);
            }
        }
        else {
            // The playlist manager is doing its thing.
            if (savedInstanceState == null) {
                // Fresh start.
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio103619_track_types, R.array.Radio103619_track_files);
                // On a fresh start during a manager run, the refresh item is kept only for an
                // expandable playlist. After recreation the restored flags are kept.
                needRefreshAction = playlistExpandable;
            }
            // Puts the spinner back while an expansion is still running.
            if (Radio103619_PlaylistManager.isExpanding(this)) {
                // Restore spinner on reload menu item.
                showRefreshProgress();
            }
        }

        // Volume keys adjust music volume while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LinearLayout container = (LinearLayout)findViewById(R.id.contentLayout);
        ActivityTracker.attach(this, container);
        ThemeHelper.apply(this);
        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Items use the raw list row as their id and a group id for the action, and
        // onContextItemSelected adds listOffset back. The cast expects the menu to come from the
        // list view registered in onCreate.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        final int position = info.position + listOffset;
        // No entries are added when the row is not a valid playlist index.
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(MENU_GROUP_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs a phone radio as reported by hasPhoneService.
            if (ringtoneAllowed && hasPhoneService()) {
                menu.add(MENU_GROUP_SET_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(MENU_GROUP_SET_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(MENU_GROUP_SET_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(MENU_GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }
    
    private int listOffset;
    
    /**
     * Attaches the playlist to the list, creating the adapter on first use. It then restores the
     * saved scroll position and runs a pending initial sync once. A null list view does nothing.
     */
    void refreshListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio103619));
            }
            else {
                // Only this method sets the list adapter, so the existing one is a
                // PlaylistAdapter.
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                // listIndex and listTop are written by savePlaybackState into the same
                // getPreferences file; the defaults put the list at its top.
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            // Runs once after a load. The first track starts only if the service is idle, or
            // paused on a different playlist.
            if (pendingInitialSync && playlist != null && audioService != null) {
                boolean currentIsInThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

                // An idle service plays track 0, and a service paused on another playlist also
                // switches to track 0. A service paused on this playlist, or playing, is left
                // alone.
                if (audioService.isIdle() || (audioService.isPaused() && ! currentIsInThisPlaylist)) {
                    // Jump to the first track.
                    playTrackAt(0);
                }
                // Cleared even when no playback started, so the check runs only once per load.
                pendingInitialSync = false;
            }
        }
    }
    
    /**
     * The manager gets only the file name; the playlist itself goes through setCurrentPlaylist,
     * which is called before startService.
     */
    final void savePlaylist() {
        // Ask the playlist manager to save the current playlist.
        Intent intent = new Intent("com.mivorio.dev260045.app472730.Radio103619.PlaylistManager.action.SAVE", null, this, Radio103619_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Radio103619_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }
    
    /**
     * Builds the share text. For example, title "Song", artist "A", no album and year "1999" give
     * "Song (A, 1999)". A link track then gets " " plus its URI. With no title the URI is used, or
     * "" if there is none. A non-empty result is wrapped in listening_to.
     */
    private String buildNowPlayingLabel(AudioItem item) {
    	String titleText = "";
    	if (item != null) {
            titleText = item.getTitle();
            if (titleText != null && titleText.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean showArtist = artist != null && artist.length() > 0;
                boolean showAlbum = album != null && album.length() > 0;
                boolean showYear = year != null && year.length() > 0;
                // Joins the non-empty parts in artist, album, year order with commas; an item with
                // album "B" only gives "Song (B)".
                if (showArtist || showAlbum || showYear) {
                    titleText += " (";
                    if (showArtist) {
                        titleText += artist;
                        if (showAlbum) {
                            titleText += ", " + album;
                        }
                        if (showYear) {
                            titleText += ", " + year;
                        }
                    }
                    else if (showAlbum) {
                        titleText += album;
                        if (showYear) {
                            titleText += ", " + year;
                        }
                    }
                    else if (showYear) {
                        titleText += year;
                    }
                    titleText += ")";
                }
                // Reached only for titled items; an untitled item shows its bare URI whatever
                // isShowUri returns.
                if (item.isShowUri()) {
                    if (titleText.length() > 0) {
                        titleText += " ";
                    }
                    titleText += item.getUri();
                }
            }
            else {
                String target = item.getUri();
                if (target != null && target.length() > 0) {
                    titleText = item.getUri();
                }
                else {
                    titleText = "";
                }
            }
    	}
    	else {
    		titleText = "";
    	}
    	// An empty result is returned unwrapped so callers can test for length 0 and use their own
    	// fallback.
    	return titleText.length() > 0 ? getString(R.string.listening_to, titleText) : "";
    }
    
    /**
     * The text is stored in statusText even when no title view exists, so it survives into saved
     * state and later comparisons.
     */
    final void setTrackTitle(String title) {
    	
    	statusText = title;
    	// The view is looked up again after onStop or playTrackAt clears the reference.
    	if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }
    
    /**
     * The text is shown as given, so callers format milliseconds with TimeFormat first.
     */
    void setCurrentTimeText(String msTime) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(msTime);
        }
    }
    
    /**
     * A item in the list has been clicked.
     * 
     * This causes the audio service to play that track.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position,
            long id)
    {
        
        final int audioPosition = listOffset + position;
        // The list row plus listOffset is the playlist index, and negative results are ignored.
        if (audioPosition >= 0) {
            playTrackAt(audioPosition);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Ask the audio service to start playing a track at a selected position in the playlist.
     * 
     * @param playlistPosition The index of the track to play.
     */
    void playTrackAt(int playlistPosition) {
        if (playlist != null) {
            // The playlist's current index is set before the service gets the playlist, so both
            // point at the same track.
            playlist.setCurrentIndex(playlistPosition);
        }
        AudioItem audioItem = null;
        ListAdapter adapter = getListAdapter();
        // The track is read from the adapter at the playlist position, so adapter rows must line
        // up with playlist indexes. Nothing is sent when the item is null or the service is
        // unbound.
        audioItem = (AudioItem)adapter.getItem(playlistPosition);
        if (audioItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.updatePlaylist();
            audioService.setAutoStart(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev260045.app472730.extra.TRACK_INDEX", playlistPosition);            
            startService(intent);
            // So we refresh the name and times on screen.
            trackTitleView = null;
            // When not yet bound and no bind is pending, the play intent is also used to bind.
            // When already bound, the controls refresh immediately.
            if (serviceBound == false) {
                if (!serviceBindPending) {
                    serviceBindPending = true;
                    // The play intent doubles as the bind intent, and BIND_AUTO_CREATE creates the
                    // service if needed.
                    bindService(intent, audioConnection, BIND_AUTO_CREATE);
                }
            }
            else {
                // Already bound, so the controls are refreshed at once instead of waiting for the
                // connection.
                refreshPlaybackUi();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // With the provider enabled, its share intent is built once here from the current track;
        // otherwise the share item is removed.
        if (shareProviderEnabled) {
        	MenuItem item = menu.findItem(R.id.share);
        	if (item != null) {
        		ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
        		if (provider != null) {
    	    		provider.setShareHistoryFileName("share_history.xml");
    	    		// Add a default intent.
    	    		provider.setShareIntent(createShareIntent());
        		}
        	}
        }
        else {
        	// The share provider is not used; remove the menu item.
        	menu.removeItem(R.id.share);
        }
        // The default menu is inflated after the radio menu, so its items follow.
        inflater.inflate(R.menu.default_options_menu, menu);

        // A spinner requested before the menu existed is shown now that the refresh item is known.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshProgress();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy()
    {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        // Cancels any track info fetch and drops the service and image references when the
        // activity is destroyed.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;
        audioService = null;
        if (imageView != null) {
            imageView.setImageDrawable(null);
            imageView.setBackgroundDrawable(null);
            imageView = null;
        }
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;
        Intent intent;

        switch (item.getItemId()) {

        // Repeat items need a playlist and report handled only then. Shuffle items never set
        // handled, so they also pass on to ActivityUtils and the superclass.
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
        case R.id.shuffle_mode_on:
            setPlaylistMode(ShuffleMode.SHUFFLE, null);
            break;
        case R.id.shuffle_mode_off:
            setPlaylistMode(ShuffleMode.SEQUENTIAL, null);
            break;
        case R.id.goto_current_track:
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;
        	
        case R.id.share:
            // User tapped the share menu item that's implemented by an intent.
            startActivity(createShareIntent());
            handled = true;
            break;
            
        case R.id.refresh:
            // The list position is saved first, because refreshListAdapter restores it when the
            // expanded playlist arrives.
            savePlaybackState();
            expandPlaylist();                
            handled = true;
            break;
            
        case R.id.stop:
            // Stop playback.
            if (audioService != null) {
                intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
            handled = true;
            break;
            
        }
        // Unhandled items go to ActivityUtils first, then to the superclass.
        return handled || ActivityUtils.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause()
    {
        ActivityTracker.onPause(this);
        super.onPause();
        // The list position and playback state are saved on every pause, and retainingInstance is
        // cleared.
        savePlaybackState();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        
        // Runs each time a dialog is shown, so both branches refill or restart from the current
        // fields rather than keeping anything from an earlier showing.
        if (id == TRACK_INFO_DIALOG_ID) {
        	// Fill in the fields with the track info.
        	
        	if (showingTrackInfo && trackInfoView != null) {
	        	// Each field follows one pattern: a non-empty value shows its heading, divider
	        	// line and text, and an empty or null one hides all three. The title alone is
	        	// always shown, with a placeholder when empty.
	        	TextView titleView;
	            View heading;
	            View line;
	            TextView valueView;
	            titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
	            if (titleView != null) {
	                if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
	                    titleView.setText(trackInfoTitle);
	                }
	                else {
	                    titleView.setText(getString(R.string.track_has_no_title));
	                }
	            }
	            
	            heading = trackInfoView.findViewById(R.id.artist_heading);
	            line = trackInfoView.findViewById(R.id.artist_line);
	            valueView = (TextView)trackInfoView.findViewById(R.id.artist_text);
	            if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
	                if (heading != null) {
	                    heading.setVisibility(View.VISIBLE);
	                }
	                if (line != null) {
	                    line.setVisibility(View.VISIBLE);
	                }
	                if (valueView != null) {
	                    valueView.setText(trackInfoArtist);
	                    valueView.setVisibility(View.VISIBLE);
	                }
	            }
	            else {
	                if (heading != null) {
	                    heading.setVisibility(View.GONE);
	                }
	                if (line != null) {
	                    line.setVisibility(View.GONE);
	                }
	                if (valueView != null) {
	                    valueView.setVisibility(View.GONE);
	                }
	            }
	    
	            heading = trackInfoView.findViewById(R.id.album_heading);
	            line = trackInfoView.findViewById(R.id.album_line);
	            valueView = (TextView)trackInfoView.findViewById(R.id.album_text);
	            if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
	                if (heading != null) {
	                    heading.setVisibility(View.VISIBLE);
	                }
	                if (line != null) {
	                    line.setVisibility(View.VISIBLE);
	                }
	                if (valueView != null) {
	                    valueView.setText(trackInfoAlbum);
	                    valueView.setVisibility(View.VISIBLE);
	                }
	            }
	            else {
	                if (heading != null) {
	                    heading.setVisibility(View.GONE);
	                }
	                if (line != null) {
	                    line.setVisibility(View.GONE);
	                }
	                if (valueView != null) {
	                    valueView.setVisibility(View.GONE);
	                }
	            }
	    
	            heading = trackInfoView.findViewById(R.id.year_heading);
	            line = trackInfoView.findViewById(R.id.year_line);
	            valueView = (TextView)trackInfoView.findViewById(R.id.year_text);
	            if (trackInfoYear != null && trackInfoYear.length() > 0) {
	                if (heading != null) {
	                    heading.setVisibility(View.VISIBLE);
	                }
	                if (line != null) {
	                    line.setVisibility(View.VISIBLE);
	                }
	                if (valueView != null) {
	                    valueView.setText(trackInfoYear);
	                    valueView.setVisibility(View.VISIBLE);
	                }
	            }
	            else {
	                if (heading != null) {
	                    heading.setVisibility(View.GONE);
	                }
	                if (line != null) {
	                    line.setVisibility(View.GONE);
	                }
	                if (valueView != null) {
	                    valueView.setVisibility(View.GONE);
	                }
	            }
	            
	            heading = trackInfoView.findViewById(R.id.shoutcast_heading);
	            line = trackInfoView.findViewById(R.id.shoutcast_line);
	            valueView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
	            if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
	                if (heading != null) {
	                    heading.setVisibility(View.VISIBLE);
	                }
	                if (line != null) {
	                    line.setVisibility(View.VISIBLE);
	                }
	                if (valueView != null) {
	                    valueView.setText(trackInfoShoutcast);
	                    valueView.setVisibility(View.VISIBLE);
	                }
	            }
	            else {
	                if (heading != null) {
	                    heading.setVisibility(View.GONE);
	                }
	                if (line != null) {
	                    line.setVisibility(View.GONE);
	                }
	                if (valueView != null) {
	                    valueView.setVisibility(View.GONE);
	                }
	            }
	            
	            heading = trackInfoView.findViewById(R.id.description_heading);
	            line = trackInfoView.findViewById(R.id.description_line);
	            valueView = (TextView)trackInfoView.findViewById(R.id.description_text);
	            if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
	                if (heading != null) {
	                    heading.setVisibility(View.VISIBLE);
	                }
	                if (line != null) {
	                    line.setVisibility(View.VISIBLE);
	                }
	                if (valueView != null) {
	                    valueView.setText(trackInfoDescription);
	                    valueView.setVisibility(View.VISIBLE);
	                    ScrollView scrollview = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
	                    if (scrollview != null) {
	                        // Needs to run after window is set up.
	                        scrollview.post(new ScrollRunnable3(this, scrollview));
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
	                if (valueView != null) {
	                    valueView.setVisibility(View.GONE);
	                }
	            }
        	}
            
    	}
     	else if (id == PROGRESS_DIALOG_ID) {
     		// Start fetching the info for the pending item.
     		AudioItem item = pendingItem;
     		// With no pending item, an error runnable is posted instead of starting a fetch.
     		if (item != null) {
     			if (item.getSource().isLive()) {
     				// For a live stream the URI is compared with lastHtml. An unchanged one skips
     				// the network task and fills the dialog from StreamInfo.empty().
     				if (isNewHtml(item.getUri())) {
     					pendingItem = item;
     					PlaylistLoadCallback callback = new PlaylistLoadCallback(this, item);
     					StreamInfoTask task = new StreamInfoTask(callback);
     					infoTask = task;
     					task.execute(new String[] { item.getUri() });
     				}
     				else {
     					loadTrackInfo(item, StreamInfo.empty());
     				}
     			}
     			else {
     				pendingItem = item;
     				TrackInfoCallback3 callback = new TrackInfoCallback3(this, item);
     				// Asset tracks are opened through a file descriptor from the app's assets, and
     				// other tracks go to TrackMetadataTask by URI.
     				if (item.isAsset()) {
     					MetadataLoadTask task = new MetadataLoadTask(callback);
     					infoTask = task;
     					try {
     						String path = item.getUri();
     						String folder = (playlist != null) ? playlist.getFolder() : null;
     						// An empty or null folder uses the bare path; folder "f" and URI
     						// "a.mp3" open "f/a.mp3".
     						String assetPath = folder != null && !"".equals(folder) ? folder + "/" + path : path;
     						task.execute(new AssetFileDescriptor[] { getAssets().openFd(assetPath) });
     					}
     					catch (IOException e) {
     						// Clearing infoTask and pendingItem leaves nothing for onDestroy to
     						// cancel or for onSaveInstanceState to save as a running fetch.
     						e.printStackTrace();
     						infoTask = null;
     						pendingItem = null;
     						if (handler != null) {
     							handler.post(new InfoErrorRunnable(this, item));
     						}
     					}
     				}
     				else {
     					TrackMetadataTask task = new TrackMetadataTask(callback);
     					infoTask = task;
     					task.execute(new String[] { item.getUri() });
     				}
     			}
     		}
     		else if (handler != null) {
     			handler.post(new ShowUnableToGetInfoTask(this));
     		}
    	}
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog; 
        switch (id) {
        // The activity keeps each dialog after its first creation and reuses it, so values are
        // applied in onPrepareDialog rather than here.
        case MISSING_STORAGE_DIALOG_ID:
            dialog = DialogFactory.create(this);
            break;
        case TRACK_INFO_DIALOG_ID:
            final LayoutInflater inflater = LayoutInflater.from(this);
            // Kept in a field so onPrepareDialog and onSaveInstanceState can reach the dialog's
            // views.
            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
            
            dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new InfoOkListener2(this))
                .setOnCancelListener(new InfoCancelListener2(this))
                .create();
            break;
        case PROGRESS_DIALOG_ID:
        	ProgressDialog progress = new ProgressDialog(this);
        	dialog = progress;
            progress.setMessage(getString(R.string.getting_track_info));
            progress.setIndeterminate(true);
        	progress.setOnCancelListener(new ProgressCancelListener2(this));
        	break;
        default:
            dialog = super.onCreateDialog(id);
        }
        
        return dialog;
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        
        // Only an expandable playlist is refreshed on return. EXPANDED starts a new expansion,
        // SAVED loads with the usual age limit, and any other status does nothing.
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Radio103619_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(MAX_CACHE_TIME_MILLISECS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Only kept here; onResume applies it to the list.
        listState = savedInstanceState.getParcelable("listState");
        
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            // Cleared so the same state is applied only once.
            listState = null;
        }
        ActivityTracker.onResume(this);
        
    }
    

    public Object onRetainNonConfigurationInstance()
    {
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Save the list position and track info state.
     */
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Also kept in listState, so a later onResume without recreation applies it as well.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        // Written only when set, so its presence on restore means a track info fetch was running.
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll position is refreshed only while the dialog is showing; otherwise the key is
        // not written and restores as 0.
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
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        ActivityTracker.onStart(this);
        
        ActivityUtils.updateActionBar(getSupportActionBar(), themeId);
        
        playerType = PodcastPreferences.getDefaultPlayMode(this);

        // Binds once per start. While serviceBindPending is set, playTrackAt does not bind again.
        if ( ! serviceBound && ! serviceBindPending) {
            serviceBindPending = true;
            Intent intent = new Intent("com.mivorio.dev260045.app472730.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev260045.app472730.extra.PLAYER_TYPE", 3);
            bindService( intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        // Each block registers only when its receiver is null, and the matching block in onStop
        // unregisters it, so registrations stay paired.
        if (audioServiceReceiver == null) {
            // Set up to listen events from the audio service.
            IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app472730.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev260045.app472730.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev260045.app472730.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev260045.app472730.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev260045.app472730.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio103619$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            // Set up to listen for successful setting of a ringtone.
            IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app472730.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev260045.app472730.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio103619$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            // Set up to listen events from the play list manager service.
            IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app472730.Radio103619.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev260045.app472730.Radio103619.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev260045.app472730.Radio103619.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev260045.app472730.Radio103619.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev260045.app472730.Radio103619.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio103619$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        // Refreshes the controls from the current service state; while audioService is null
        // nothing changes.
        refreshPlaybackUi();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Saves only an expandable playlist, and only when the manager is not already saving or
        // expanding.
        if (playlistExpandable && ! Radio103619_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        // Unbinds even while the bind is still pending, using the same connection object given to
        // bindService.
        if ( serviceBound || serviceBindPending ) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBindPending = false;
        }
        
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        if (currentTimeView != null) {
            // Stops the one-second tick posted by refreshPlaybackUi.
            currentTimeView.removeCallbacks(tickRunnable);
        }
        // Cached views are dropped and looked up again on next use.
        trackTitleView = null;
        seekBar = null;
        
        hideRefreshProgress();
        ActivityTracker.onStop(this);
    }
    
    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }
    


    /**
     * Refresh the views that show playback status.
     */
    final void refreshPlaybackUi() {
        // Does nothing unless the service plays this playlist. A position of -1 shows 0:00, and
        // any other value is formatted by TimeFormat.
        if (audioService != null) {
            if (isServicePlayingPlaylist()) {
                // We're playing this playlist.
                if (audioService.hasTrack()) {
                    // The title is taken from the service only when the view reference is null,
                    // which onStop and playTrackAt force.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int timeInMS = audioService.getPosition();
                    if (timeInMS != -1) {
                        setCurrentTimeText(TimeFormat.format(timeInMS));
                    }
                    else {
                        setCurrentTimeText("0:00");                        
                    }
                    if (audioService.isPlaying() && currentTimeView != null) {
                        // Removing callbacks first keeps at most one tick pending, and the tick
                        // fires after 1000 ms.
                        currentTimeView.removeCallbacks(tickRunnable);
                        currentTimeView.postDelayed(tickRunnable, 1000);
                    }
                }
                else {
                    setCurrentTimeText("0:00");
                }
                updatePlayButtons(audioService.isPlaying());
            }
        }
    }


    /**
     * Show either the play or the pause button.
     * @param isPlaying Set to true if audio is playing.
     */
    void updatePlayButtons(boolean isPlaying) {
        // Pause shows only when playing and the service plays this playlist, and play shows
        // otherwise, so the two buttons are never visible together.
        boolean playing = isPlaying && isServicePlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }
    
    final boolean isServicePlayingPlaylist() {
        // True whenever the service holds the same playlist, whatever its play state, so a paused
        // or stopped service also counts.
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Ask the playlist manager to load the saved playlist.
     * 
     * The result is handled by the playlist manager receiver.
     * 
     * @param maxAgeInMilli  The maximum age of the saved playlist, or 0 to reload no matter what.
     */
    private void loadPlaylist(long maxAgeInMilli) {
        Intent intent = 
                new Intent("com.mivorio.dev260045.app472730.Radio103619.PlaylistManager.action.LOAD", null,
                        this, Radio103619_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        // Sent as a long; 86400000 accepts a saved playlist up to a day old, and 0 forces a
        // reload.
        intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeInMilli);
        startService(intent);
    }
    
    private boolean hasPhoneService() {
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service counts as having a phone, and only PHONE_TYPE_NONE counts as
        // having none.
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE; 
    }


    private Intent createShareIntent() {
        // Build a "listening to" text from the playing or selected track.
        String titleText = "";
        // Uses the service's now-playing text, skipping the no-track text, and appends the URI for
        // items that show it. Without a service track, it falls back to the playlist's current
        // item.
        if (audioService != null && audioService.hasTrack()) {
            String nowPlaying = audioService.getNowPlayingText();

        	if (nowPlaying != null && nowPlaying.length() > 0 && ! nowPlaying.equals(getString(R.string.no_track))) {
                titleText = getString(R.string.listening_to, nowPlaying);
        	}
        	AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.isShowUri()) {
                if (titleText.length() > 0) {
                    titleText += " ";
                }
                titleText += audioItem.getUri();
            }
        }
        else {
            // Grab from playlist, if any
        	if (playlist != null && playlist.getCurrentIndex() != -1) {
        		AudioItem currentItem = playlist.getCurrentItem();
        		titleText = buildNowPlayingLabel(currentItem);
    	        		
        	}
            
        }
        // An empty result becomes a listening-to message naming the theme.
        if (titleText.length() == 0) {
            titleText = getString(R.string.listening_to, ActivityUtils.getThemeName(this, themeId));
        }
        
        final Intent sendIntent = new Intent("android.intent.action.SEND");
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, titleText);
        return sendIntent;

    }
     
    /**
     * Show an indeterminate progress bar in place of the refresh action.
     */
    private void showRefreshProgress() {
        // progressPending defers the spinner until onCreateOptionsMenu finds the refresh item.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        }
        else {
            // The menu item isn't ready yet.  Show the progress when it is.
            progressPending = true;
        }
        
    }

    /**
     * Restore the refresh action after the song list is loaded.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        // Clearing progressPending also cancels a deferred spinner request.
        progressPending = false;
    }
     
    /**
     * Ask the playlist manager to expand the playlist.
     */
     final void expandPlaylist() {
            Intent intent = new Intent("com.mivorio.dev260045.app472730.Radio103619.PlaylistManager.action.EXPAND", null,
                    getApplicationContext(), Radio103619_PlaylistManager.class);
            // The template carries folder, modes and owner and goes through setCurrentPlaylist,
            // while the track resource ids and file name travel as extras.
            Playlist templatePlaylist = new PlaylistExpander(this)
                    .setFolder(PLAYLIST_NAME)
                    .setLoadMode(ExpandMode.AUTOMATIC)
                    .setShuffleMode(getPlaylistMode())
                    .setRepeatMode(RepeatMode.OFF)
	            	.setOwner(this.getClass().getName())
	                .build();
            // If no template is built, a toast appears and the list is refreshed with the current
            // playlist.
            if (templatePlaylist != null) {
	            Radio103619_PlaylistManager.setCurrentPlaylist(templatePlaylist);
	            intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILES_RES_ID", R.array.Radio103619_track_files);
	            intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio103619_track_titles);
	            intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio103619_track_descriptions);
	            intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio103619_track_types);
	            intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
	            intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
	            startService(intent);
	            // The spinner stays until the expanded or error broadcast calls
	            // hideRefreshProgress.
	            showRefreshProgress();
            }
            else {
            	Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            	
            	refreshListAdapter(getListView());
            	
            }
    }

    /**
     * Save the list position and play state.
     */
    private void savePlaybackState() 
    {
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        // The first row's top offset lets refreshListAdapter restore the exact scroll: scrolled 20
        // px into it stores -20, and an empty list stores 0.
        int top = (v == null) ? 0 : v.getTop();

        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
            	edit.putInt("listIndex", index);
                edit.putInt("listTop", top);
                if (playlist != null) {
                    // Playback state and current track are stored only when a playlist exists.
                    edit.putString("playerState", playlist.getPlaybackState().name());
                    edit.putInt("currentTrack", playlist.getCurrentIndex());
                }
                edit.commit();
            }
        }
        
    }

    /**
     * Hand a newly loaded playlist to the audio service, keeping its current track where possible.
     * @param newPlaylist The loaded playlist.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        // Hands newPlaylist to the service, keeping the service's current track and state where
        // possible. If the service's playlist matches neither the activity's playlist field nor
        // the new playlist, the method returns without touching the service.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.reset();
                if (!servicePlaylist.matches(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    // The service's index is kept only if the item there is still its current
                    // item. Otherwise the current item is looked up in the new playlist by item,
                    // then by URI, giving -1 when absent.
                    if (trackIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
                        // Look the service's current track up in the new playlist.
                        AudioItem currentTrack = audioService.getCurrentItem();
                        if (currentTrack != null) {
                            trackIndex = newPlaylist.indexOf(currentTrack);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOf(currentTrack.getUri());
                            }
                        }
                        else {
                            trackIndex = -1;
                        }
                    }
                    // An index of -1 or out of range leaves the new playlist's current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // The state is copied whenever the service has a playlist, including when it
                // matches the activity's playlist.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            // Also reached when the service had no playlist, so the new one is installed.
            audioService.setPlaylist(newPlaylist);
            audioService.updatePlaylist();
        }
    }
    
    /**
     * Show a toast, reusing the current toast, if any.
     * @param message The string to display to the user
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            // One Toast is reused, so quick mode changes replace the text rather than stacking
            // toasts.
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
     * Set the playlist mode to indicate how we're going to play this playlist.
     * 
     * @param mode The playlist mode.
     * @param toastText The text to show to the user while the mode is changing, or null to skip the toast
     */
    private void setPlaylistMode(ShuffleMode mode, String toastText) {
    	// Applied to both the shown playlist and the service's playlist, which may be different
    	// objects, then stored by enum name.
    	if (playlist != null) {
    		playlist.setShuffleMode(mode);
    	}
    	
    	Playlist audioPlaylist = audioService != null ? audioService.getPlaylist() : null;
    	if (audioPlaylist != null) {
    		audioPlaylist.setShuffleMode(mode);
    	}
    	
    	SharedPreferences prefs = getSharedPreferences(SHARED_PREFERENCES_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
            	editor.putString(PLAYLIST_MODE_PREFERENCE, mode.name());
            	editor.commit();
            }
        }
    	
    	if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
    	}
    }
    
    /**
     * Set the repeat mode for this playlist.
     * 
     * @param mode The repeat mode.
     * @param toastText The text to show to the user while the mode is changing, or null to skip the toast
     */
    private void setRepeatMode(RepeatMode mode, String toastText) {
    	if (audioService != null) {
    		audioService.setRepeatMode(mode);
    	}
    	if (playlist != null) {
    		playlist.setRepeatMode(mode);
    	}
    	
    	// The repeat toggle in onClick reads this preference, so storing it here keeps the
    	// toggle's cycle in step with menu choices.
    	SharedPreferences prefs = getSharedPreferences(SHARED_PREFERENCES_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
            	editor.putString(REPEAT_MODE_PREFERENCE, mode.name());
            	editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
        	showToast(toastText);
        }
    }
    
    void setInfoValues(AudioItem item, StreamInfo metadata) {
        
        // The identity check treats the shared StreamInfo.empty() instance as no data. With data,
        // the song title follows the item title after a blank line, and the stream block lists
        // status, listeners, peak, maximum and bitrate on separate lines.
        if (metadata != null && metadata != StreamInfo.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            }
            else {
                trackInfoTitle = item.getTitle();
            }
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
                    .toString();
        }
        else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always emptied, so onPrepareDialog hides their rows.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }
    
    boolean isCachedLocally(String uri) {
        // False for a null or empty URI or an unbound cache service; otherwise it checks that the
        // file at the service's path exists.
        return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getFilePath(uri)).exists();
    }
    
    boolean isNewHtml(String html) {
        // A null value is never new, and one equal to lastHtml is not new; with lastHtml null, any
        // non-null string is new.
        boolean result = html != null && ! html.equals(lastHtml);
        return result;
    }
    
    void loadTrackInfo(AudioItem item, StreamInfo metadata) {
    	// infoTask and pendingItem are cleared before the result is posted, so the fetch counts as
    	// finished from here on.
    	infoTask = null; // Done with this task.
    	pendingItem = null;
    	if (handler != null) {
    		// Posting to the main handler hands InfoRunnable the item and metadata after the
    		// current call returns.
    		handler.post(new InfoRunnable(this, item, metadata));
    	}
    }

}
