/*
 * Shows a radio playlist as a list and drives the bound audio service from it. List clicks,
 * context menu entries and the control buttons play, pause, stop, skip or rewind by sending
 * intents to the service. The playlist is either built straight from resource arrays or, when
 * Playlist.isExpandable says so, loaded, expanded and saved through the playlist manager service,
 * whose broadcasts reach PlaylistManagerReceiver. onStart binds the audio service and registers
 * the three receivers that write playback and playlist events into package-private fields, and
 * onStop undoes all of this. Track info for a row is fetched in the background behind a progress
 * dialog and shown in a second dialog, with its text kept across recreation in the saved instance
 * state.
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

public class Radio103526 extends SherlockListActivity
    implements View.OnClickListener
{
    /**
     * Shared helper that onCreate asks whether the action bar's home button should act as up for
     * the list screen.
     */
    private static final HomeAsUpResolver metadataHelper;
    static boolean debugEnabled = true;
    
    /**
     * Replaced in onStart by the default play mode read from PodcastPreferences.
     */
    private PlaybackMode playerMode = PlaybackMode.STREAM;
    private View trackInfoView;
    SeekBar seekBar;
    TextView timeCurrentView;
    private TextView trackTitleView;
    private ImageView frostingView;
    private Toast statusToast = null;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    AudioService audioService;
    /**
     * Every bindService and unbindService call for the audio service passes this same instance,
     * which unbinding requires.
     */
    private ServiceConnection audioServiceConnection = new AudioServiceConnection(this);
    private Radio103526$AudioServiceReceiver audioServiceReceiver;
    /**
     * serviceBound and serviceBinding together keep onStart and playTrack from binding twice.
     * serviceBinding is raised before each bindService, and both flags are cleared in onStop after
     * unbinding.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;

    private Radio103526$SetRingtoneReceiver setRingtoneReceiver;
    
    AudioCacheService audioCacheService;
    private ServiceConnection cacheServiceConnection = new CacheServiceConnection(this);

    private Radio103526$PlaylistManagerReceiver playlistManagerReceiver;

    boolean resumed = false;
    boolean trackInfoLoaded;
    /**
     * When set, updateListAdapter starts track 0 if the service is idle, or paused on another
     * playlist, and then clears the flag. onCreate resets it to false.
     */
    boolean needsSync;
    Playlist playlist;
    AsyncTask<?, ?, ?> pendingTask;
    /**
     * List scroll state carried from onSaveInstanceState or onRestoreInstanceState to onResume,
     * which applies it once and clears it.
     */
    private Parcelable listState;
    /**
     * Added to list positions to get playlist indices. Nothing in this class assigns it, so it
     * stays 0 and the two coincide.
     */
    private int listOffset;
    /**
     * Theme id from ActivityUtils.getThemeId, fetched in onCreate while the field is still -1. It
     * themes the action bar and names the theme in fallback share text.
     */
    int lastViewedIndex = -1;
    private boolean activityPaused;
    /**
     * URL whose stream metadata page was recorded as bad. Case 3 of onPrepareDialog skips the
     * download when the pending item's URL equals it. It is saved and restored under the
     * LastBad7Html key.
     */
    volatile String lastBadHtml;
    /**
     * Created during activity construction, so runnables posted to it run on the thread that built
     * the activity.
     */
    private final Handler uiHandler = new Handler();
    private int displayRotation = -1;

    /**
     * Blinks the current-time text while paused. startTimeBlink and stopTimeBlink switch it.
     */
    ProgressIndicator progressHelper = new ProgressIndicator(new TimeBlinkCallback(this));
    /**
     * Posted on timeCurrentView one second after updateNowPlaying sees playback running, and
     * removed in onStop.
     */
    Runnable progressUpdater = new ProgressUpdater(this);
    /**
     * Remembers a spinner request made while the refresh menu item did not exist yet.
     * onCreateOptionsMenu honours it once the item is found.
     */
    private boolean progressWhenReady;
    /**
     * Keeps the refresh item in the options menu. onCreate sets it only for expandable playlists.
     */
    private boolean needRefreshAction;
    private MenuItem refreshMenuItem;
    
    private CacheStateTask metadataTask;
    /**
     * Background track info load started in case 3 of onPrepareDialog. applyTrackInfo clears it,
     * and onDestroy cancels it if it is still running.
     */
    AsyncTask<?, ?, ?> trackInfoTask;
    /**
     * Item whose track info is being fetched. It is saved as GettingTrackInfo so a recreated
     * activity still counts track info as under way.
     */
    AudioItem pendingTrackItem;
    boolean showingTrackInfo;
    /**
     * Texts shown by the track info dialog. applyMetadata fills them, and each one is saved and
     * restored under its own key in the instance state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll of the track info dialog. It is saved only while that dialog is showing and
     * defaults to 0 when restored without the key.
     */
    int trackInfoScrollY;
    /**
     * Copy of the title line's text written by setTrackTitle. The receivers compare it with
     * no_track, and onCreate writes it back to the view after recreation.
     */
    String statusText;
    /**
     * Feature switches for the context menu and share item. Only shareEnabled starts true, and
     * with shareProviderEnabled false, onCreateOptionsMenu removes the share item.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareProviderEnabled = false;
    /**
     * Whether the playlist comes through the playlist manager rather than straight from resources.
     * It decides saving in onStop and reloading in onRestart, and survives recreation.
     */
    private boolean playlistExpandable;
    
    static
    {
        metadataHelper = new HomeAsUpResolver();
    }

    /**
     * Builds a listening_to line for one item: its title, then the non-empty artist, album and
     * year in parentheses, separated by commas, then the URI when isShowUri is set. Without a
     * title, the URI alone is used. For example, title Jazz, empty artist, album Live and year
     * 1999 give Jazz (Live, 1999). The result is "" for a null item or when nothing is available.
     */
    private String buildNowPlayingText(AudioItem audioItem)
    {
        String nowPlayingText = "";        

        if (audioItem != null)
        {
            nowPlayingText = audioItem.getTitle();
            if (nowPlayingText != null && nowPlayingText.length() > 0)
            {
                String artist = audioItem.getArtist();
                String album = audioItem.getAlbum();
                String year = audioItem.getYear();
                
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                if (hasArtist || hasAlbum || hasYear)
                {
                    nowPlayingText += " (";
                    if (hasArtist)
                    {
                        nowPlayingText += artist;
                        if (hasAlbum)
                        {
                            nowPlayingText += ", " + album;
                        }
                        if (hasYear)
                        {
                            nowPlayingText += ", " + year;
                        }
                    }
                    else if (hasAlbum)
                    {
                        nowPlayingText += album;
                        if (hasYear)
                        {
                            nowPlayingText += ", " + year;
                        }
                    }
                    else if (hasYear)
                    {
                        nowPlayingText += year;
                    }
                    nowPlayingText += ")";
                }
                // isShowUri is consulted only when a title exists. The no-title branch below
                // already uses the URI as the whole text.
                if (audioItem.isShowUri())
                {
                    if (nowPlayingText.length() > 0)
                    {
                        nowPlayingText += " ";
                    }
                    nowPlayingText += audioItem.getUri();
                }
            }
            else
            {
                String url = audioItem.getUri();
                if (url != null && url.length() > 0)
                {
                    nowPlayingText = audioItem.getUri();
                }
                else
                {
                    nowPlayingText = "";
                }
            }
        }

        // Only a non-empty text goes through the listening_to format string. A null item or empty
        // text gives "", so callers can fall back to the theme name.
        return nowPlayingText.length() > 0 ? getString(R.string.listening_to, nowPlayingText) : "";
    }
    
    /**
     * Sends one playlist item to SetRingtoneService as a ringtone, notification or alarm sound.
     * Each refusal becomes a toast, and the checks run in this order: external storage mounted,
     * playlist present, index valid, item not live, and, for TYPE_RINGTONE only, a phone radio.
     * The intent carries the item, the playlist's folder and the type.
     */
    private void requestSetRingtone(int index, int ringtoneType)
    {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            if (playlist != null)
            {
                AudioItem audioItem = null;
                if (playlist.isValidIndex(index))
                {
                    audioItem = playlist.getItem(index);
                }
            
                if (audioItem != null)
                {
                    if (audioItem.getSource().isLive())
                    {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    }
                    else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
                    {
                        // Only TYPE_RINGTONE is refused when hasTelephony reports no phone.
                        // Notification and alarm sounds still go through.
                        int message = R.string.unable_to_set_ringtone_on_wifi; 
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev260045.app472730.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.mivorio.dev260045.app472730.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());                    
                        intent.putExtra("com.mivorio.dev260045.app472730.SetRingtoneService.RINGTONE_TYPE", ringtoneType);  
                        
                        startService(intent); 
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist, passing maxAgePermitted as
     * MAX_AGE_MILLISECS. Callers pass 86400000 ms, which is 24 × 60 × 60 × 1000, or one day.
     * onCreate passes 0 when track info was showing or pending. PlaylistManagerReceiver's LOADED
     * and NOT_LOADED branches handle the outcome.
     */
    private void loadPlaylist(long maxAgePermitted)
    {
        Intent intent = new Intent("com.mivorio.dev260045.app472730.Radio103526.PlaylistManager.action.LOAD", null, this, Radio103526_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", "Radio103526_playlist.json");
        intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgePermitted);
        startService(intent);        
    }
    
    /**
     * Points the list at the current playlist, creating the PlaylistAdapter on first use. It then
     * restores the scroll position saved by savePlaybackState and runs a pending sync. Nothing
     * happens for a null view.
     */
    private void updateListAdapter(ListView view)
    {
        if (view != null)
        {
            if (getListAdapter() == null)
            {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio103526));
            }
            else
            {
                PlaylistAdapter listAdapter = (PlaylistAdapter)getListAdapter();
                if (listAdapter != null)
                {
                    listAdapter.setPlaylist(playlist);
                }
            }

            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null)
            {
                // listIndex and listTop come from savePlaybackState. Defaults of 0 put the list at
                // its top.
                final int listIndex = preferences.getInt("listIndex", 0);
                final int listTop = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            
            // A pending sync starts track 0 when the service is idle, or paused on a different
            // playlist. A service paused on this same playlist is left alone. needsSync is cleared
            // here, so the sync runs at most once.
            if (needsSync && playlist != null && audioService != null)
            {
                boolean isPlaylistLoaded = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isIdle() || (audioService.isPaused() && !isPlaylistLoaded))
                {
                    playTrack(0);
                }

                needsSync = false;
            }
        }
    }
    
    /**
     * Ends a track info fetch: it forgets the task and the pending item, then posts a runnable
     * carrying the item and its metadata to uiHandler.
     */
    private void applyTrackInfo(AudioItem audioItem, StreamInfo trackMetadata)
    {
        trackInfoTask = null;
        pendingTrackItem = null;
        
        if (uiHandler != null)
        {
            uiHandler.post(new TrackInfoReadyRunnable(this, audioItem, trackMetadata));
        }
    }
    
    /**
     * True for a non-null URL that differs from lastBadHtml. A null URL gives false, and with
     * lastBadHtml null any non-null URL gives true.
     */
    private boolean hasNewBadHtml(String currentUrl)
    {
        return currentUrl != null && !currentUrl.equals(lastBadHtml);
    }
    
    /**
     * Selects a row in the playlist and asks the audio service to play it. The service gets the
     * playlist first, so the TRACK_INDEX extra refers to it. trackTitleView is cleared so
     * updateNowPlaying takes the title from the service again. When not yet bound, the same play
     * intent is used to bind, unless a bind is already pending.
     */
    private void playTrack(int index)
    {
        if (playlist != null)
        {
            playlist.setCurrentIndex(index);
        }
        
        // The item is read through the list adapter, so the adapter must already be set. Nothing
        // is sent without a bound service.
        AudioItem audioItem = (AudioItem)getListAdapter().getItem(index);
        if (audioItem != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.updatePlaylist();
            audioService.setAutoStart(false);
            
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev260045.app472730.extra.TRACK_INDEX", index);
            startService(intent); 
            trackTitleView = null;
            if (!serviceBound)
            {
                if (!serviceBinding)
                {
                    serviceBinding = true;
                    bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                }
            }
            else
            {
                updateNowPlaying();
            }
        }
    }

    /**
     * Applies a shuffle mode to both the activity's and the service's playlist. The mode is stored
     * under PLAYLIST_MODE in the AudioActivity preferences, and commit writes it synchronously. A
     * null or empty message shows no toast.
     */
    private void setPlaylistMode(ShuffleMode playlistMode, String toastMessage)
    {
        if (playlist != null)
        {
            playlist.setShuffleMode(playlistMode);
        }

        Playlist servicePlaylist = null;
        if (audioService != null)
        {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null)
        {
            servicePlaylist.setShuffleMode(playlistMode);
        }
        
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev260045.app472730.AudioActivity", MODE_PRIVATE);
        if (preferences != null)
        {
            SharedPreferences.Editor edit = preferences.edit();
            if (edit != null)
            {
                edit.putString("PLAYLIST_MODE", playlistMode.name());
                edit.commit();
            }
        }
        
        if (toastMessage != null && toastMessage.length() > 0)
        {
            showToast(toastMessage);
        }
    }
    
    /**
     * Same pattern for repeat mode, applied to the service and the playlist and stored under
     * REPEAT_MODE. The repeat toggle in onClick reads that key back to choose the next mode.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastMessage)
    {
        if (audioService != null)
        {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null)
        {
            playlist.setRepeatMode(repeatMode);
        }

        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev260045.app472730.AudioActivity", MODE_PRIVATE);
        if (preferences != null)
        {
            SharedPreferences.Editor edit = preferences.edit();
            if (edit != null)
            {
                edit.putString("REPEAT_MODE", repeatMode.name());
                edit.commit();
            }
        }
        
        if (toastMessage != null && toastMessage.length() > 0)
        {
            showToast(toastMessage);
        }
    }
     
    /**
     * Reuses a single Toast, replacing its text, rather than creating one per message. Null or
     * empty messages are ignored.
     */
    private void showToast(String message)
    {
        if (message != null && message.length() > 0)
        {
            if (statusToast == null)
            {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null)
            {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }

    /**
     * Shows pause and hides play only when updatePanel is true and this playlist is the service's.
     * Otherwise the reverse holds. Both buttons are looked up on first use and cached.
     */
    private void updatePlayPauseButtons(boolean updatePanel)
    {
        boolean playing = updatePanel && isPlayingPlaylist();

        if (playButton == null)
        {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null)
        {
            if (playing)
            {
                playButton.setVisibility(View.GONE);
            }
            else
            {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null)
        {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            if (playing)
            {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else
            {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True when a service is bound and holds a playlist that isSamePlaylist matches with this one.
     * It says nothing about whether audio is actually playing.
     */
    final boolean isPlayingPlaylist()
    {
        return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
    }
    
    /**
     * Maps a RingtoneManager type to its display name. Any other value throws
     * IllegalArgumentException, which escapes requestSetRingtone when it formats a toast.
     */
    private String getRingtoneTypeName(int ringtoneType)
    {
        String type;
        switch (ringtoneType)
        {
            case RingtoneManager.TYPE_RINGTONE:
                type = getString(R.string.ringtone); break;
            case RingtoneManager.TYPE_NOTIFICATION:
                type = getString(R.string.notification_sound); break;
            case RingtoneManager.TYPE_ALARM:
                type = getString(R.string.alarm_sound); break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return type;
    }

    /**
     * False only when a TelephonyManager exists and reports PHONE_TYPE_NONE. A missing manager
     * counts as having telephony.
     */
    private boolean hasTelephony()
    {
        boolean hasTelephony = true;
        
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null)
        {
            int phoneType = telephonyManager.getPhoneType();
            if (phoneType == TelephonyManager.PHONE_TYPE_NONE)
            {
                hasTelephony = false;
            }
        }
        
        return hasTelephony;
    }

    /**
     * statusText is recorded even when the title view cannot be found, so the text still reaches
     * the saved instance state.
     */
    final void setTrackTitle(String title)
    {
        statusText = title; 
        if (trackTitleView == null)
        {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }

        if (trackTitleView != null)
        {
            trackTitleView.setText(title);
        }
    }
    
    /**
     * The time view is cached on first lookup. Unlike the title view and seek bar, onStop does not
     * clear it.
     */
    private void setTimeText(String text)
    {
        if (timeCurrentView == null)
        {
            timeCurrentView = (TextView)findViewById(R.id.time_current);         
        }

        if (timeCurrentView != null)
        {
            timeCurrentView.setText(text);
        }
    }
    
    /**
     * Builds a plain-text share of what is playing. When the service has a track, its now-playing
     * text is used, skipping the no_track placeholder, plus the current item's URI when isShowUri
     * is set. Otherwise the playlist's current item is described with buildNowPlayingText. As a
     * last resort, listening_to is filled with the theme name.
     */
    private Intent createShareIntent()
    {
        String nowPlayingText = "";
        if (audioService != null && audioService.hasTrack())
        {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track)))
            {
                nowPlayingText = getString(R.string.listening_to, trackTitle);
            }
            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.isShowUri())
            {
                if (nowPlayingText.length() > 0)
                {
                    nowPlayingText += " ";
                }
                nowPlayingText += audioItem.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1)
        {
            nowPlayingText = buildNowPlayingText(playlist.getCurrentItem());
        }

        if (nowPlayingText.length() == 0)
        {
            nowPlayingText = getString(R.string.listening_to, ActivityUtils.getThemeName(this, lastViewedIndex));            
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
        return shareIntent;
    }

    /**
     * Stores the first visible row and its pixel offset for updateListAdapter to restore with
     * setSelectionFromTop, plus the playlist's state and current index. For example, row 5
     * scrolled 12 px above the list top saves listIndex 5 and listTop -12, and an empty list saves
     * top 0.
     */
    private void savePlaybackState()
    {
        int index = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int top = (view == null) ? 0 : view.getTop();
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null)
        {
            SharedPreferences.Editor edit = preferences.edit();
            if (edit != null)
            {
                edit.putInt("listIndex", index);
                edit.putInt("listTop", top);
                
                if (playlist != null)
                {
                    edit.putString("playerState", playlist.getPlaybackState().name());
                    edit.putInt("currentTrack", playlist.getCurrentIndex());
                }
                
                edit.commit();
            }
        }
    }

    /**
     * Refreshes the control panel only while the service holds this playlist. With a track loaded,
     * it shows the formatted position, or 0:00 when the service reports -1. While playing, it
     * reschedules progressUpdater one second ahead, and removing it first leaves at most one
     * pending update.
     */
    final void updateNowPlaying()
    {
        if (audioService != null && isPlayingPlaylist())
        {
            boolean isPlaying = audioService.hasTrack();
            if (isPlaying)
            {
                // The title is read from the service only after the cached title view was cleared,
                // as playTrack and onStop do.
                if (trackTitleView == null)
                {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                
                int seekPos = audioService.getPosition();
                if (seekPos != -1)
                {
                    String timeText = TimeFormat.format(seekPos);
                    setTimeText(timeText);
                }                          
                else
                {
                    setTimeText("0:00");
                }

                if (audioService.isPlaying() && timeCurrentView != null)
                {
                    timeCurrentView.removeCallbacks(progressUpdater);
                    timeCurrentView.postDelayed(progressUpdater, 1000);
                }
            }
            else
            {
                setTimeText("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Shuffle mode comes from the activity's playlist, else from the service's play order, else
     * SEQUENTIAL. For example, with no playlist and no service the result is SEQUENTIAL.
     */
    final ShuffleMode getPlaylistMode()
    {
        ShuffleMode playlistMode = null;
        if (playlistMode == null)
        {
            if (playlist != null)
            {
                playlistMode = playlist.getShuffleMode();
            }
            else if (audioService != null)
            {
                playlistMode = audioService.getPlayOrder();
            }
            else
            {
                playlistMode = ShuffleMode.SEQUENTIAL;
            }
        }
        return playlistMode;
    }
    
    /**
     * Requests a SAVE to Radio103526_playlist.json. The playlist goes to the manager through its
     * static current playlist, not through the intent, and is set before the service is started.
     */
    final void savePlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev260045.app472730.Radio103526.PlaylistManager.action.SAVE", null, this, Radio103526_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", "Radio103526_playlist.json");
        Radio103526_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);        
    }

    /**
     * Builds a summary playlist carrying folder, load mode, current shuffle, repeat OFF and this
     * class as owner, and publishes it as the manager's current playlist. It then requests an
     * EXPAND from the four track resource arrays with SAVE_AFTER_EXPANDING set, and the spinner
     * runs until the receiver's EXPANDED or ERROR_EXPANDING branch hides it. When no summary
     * playlist is built, a toast appears and the list is refreshed with the existing playlist.
     */
    final void expandPlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev260045.app472730.Radio103526.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio103526_PlaylistManager.class);
        Playlist summaryPlaylist = new PlaylistExpander(this)
            .setFolder("Radio103526/radio_playlist_472730_260045_103526")
            .setLoadMode(ExpandMode.AUTOMATIC)
            .setShuffleMode(getPlaylistMode())
            .setRepeatMode(RepeatMode.OFF)
            .setOwner(getClass().getName())
            .build();
        if (summaryPlaylist != null)
        {
            Radio103526_PlaylistManager.setCurrentPlaylist(summaryPlaylist);
            intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILES_RES_ID", R.array.Radio103526_track_files);
            intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio103526_track_titles);
            intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio103526_track_descriptions);
            intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio103526_track_types);
            intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.FILENAME", "Radio103526_playlist.json");
            intent.putExtra("com.mivorio.dev260045.app472730.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent); 

            showRefreshProgress();
        }
        else
        {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    // Helpers used by the broadcast receivers and callbacks of this activity

    static String formatTime(int position)
    {
        return TimeFormat.format(position);
    }

    static void refreshListAdapter(Radio103526 activity, ListView view)
    {
        activity.updateListAdapter(view);
    }

    /**
     * Fills the track info fields from stream metadata. A non-empty song title is appended to the
     * item title after a blank line. The shoutcast text lists status (non-zero means online),
     * current and unique listeners, peak, max and bitrate, one per line. Metadata that is null or
     * the StreamInfo.empty() instance, compared by identity, leaves just the item title and empty
     * shoutcast text. Artist, album and year are cleared in every case, and the description comes
     * from the item.
     */
    static void applyMetadata(Radio103526 activity, AudioItem audioItem, StreamInfo trackMetadata)
    {
        if (trackMetadata != null && trackMetadata != StreamInfo.empty())
        {
            String lineSeparator = System.getProperty("line.separator");
            if (trackMetadata.getSongTitle().length() > 0)
            {
                activity.trackInfoTitle = audioItem.getTitle() + lineSeparator + lineSeparator + trackMetadata.getSongTitle();
            }
            else
            {
                activity.trackInfoTitle = audioItem.getTitle();
            }
            activity.trackInfoShoutcast = new StringBuilder()
                .append(trackMetadata.getStatus() != 0
                    ? activity.getString(R.string.metadata_status_online)
                    : activity.getString(R.string.metadata_status_offline))
                .append(lineSeparator)
                .append(activity.getString(R.string.metadata_current_listeners,
                    trackMetadata.getCurrentListeners(), trackMetadata.getUniqueListeners()))
                .append(lineSeparator)
                .append(activity.getString(R.string.metadata_peak_listeners, trackMetadata.getPeakListeners()))
                .append(lineSeparator)
                .append(activity.getString(R.string.metadata_max_listeners, trackMetadata.getMaxListeners()))
                .append(lineSeparator)
                .append(activity.getString(R.string.metadata_bitrate, trackMetadata.getBitrate()))
                .toString();
        }
        else
        {
            activity.trackInfoTitle = audioItem.getTitle();
            activity.trackInfoShoutcast = "";
        }
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = audioItem.getDescription();
    }

    static boolean hasSeekBar()
    {
        return false;
    }

    /**
     * True when the cache service is bound and a file exists at the path it maps the URI to. Null
     * or empty URIs give false.
     */
    static boolean isCached(Radio103526 activity, String uri)
    {
        return activity.audioCacheService != null && uri != null && uri.length() > 0
            && new File(activity.audioCacheService.getFilePath(uri)).exists();
    }

    static void showTrackInfo(Radio103526 activity, AudioItem audioItem, StreamInfo trackMetadata)
    {
        activity.applyTrackInfo(audioItem, trackMetadata);
    }

    /**
     * Hands loadedPlaylist to the audio service after carrying the service's position over. When
     * the service's playlist differs from the activity's but isSamePlaylist matches
     * loadedPlaylist, its index is kept if it still points at the service's current item.
     * Otherwise that item is looked up in loadedPlaylist, first as an object, then by URI. When
     * the service's playlist is unrelated to both, the method returns early and leaves the service
     * untouched.
     */
    static void syncServicePlaylist(Radio103526 activity, Playlist loadedPlaylist)
    {
        if (activity.audioService != null && loadedPlaylist != null)
        {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            if (servicePlaylist != null)
            {
                Playlist.reset();
                if (!servicePlaylist.matches((Object)activity.playlist))
                {
                    if (!servicePlaylist.isSamePlaylist(loadedPlaylist))
                    {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // An index of -1, or one whose item is not the service's current item, no
                    // longer describes what is playing, so the playing item is searched for
                    // instead.
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), activity.audioService.getCurrentItem()))
                    {
                        AudioItem audioItem = activity.audioService.getCurrentItem();
                        if (audioItem != null)
                        {
                            index = loadedPlaylist.indexOf(audioItem);
                            if (index == -1)
                            {
                                index = loadedPlaylist.indexOf(audioItem.getUri());
                            }
                        }
                        else
                        {
                            index = -1;
                        }
                    }
                    // When the item was not found (-1), loadedPlaylist keeps its own current
                    // index.
                    if (loadedPlaylist.isValidIndex(index))
                    {
                        loadedPlaylist.setCurrentIndex(index);
                    }
                }
                // The service's playback state is copied whenever the service already had a
                // playlist, including when it matched the activity's playlist.
                loadedPlaylist.setPlaybackState(activity.audioService.getState());
            }
            activity.audioService.setPlaylist(loadedPlaylist);
            activity.audioService.updatePlaylist();
        }
    }

    static void showPlayPauseButtons(Radio103526 activity, boolean playing)
    {
        activity.updatePlayPauseButtons(playing);
    }

    static boolean isStreamPlayer()
    {
        return true;
    }

    static boolean isNewBadHtml(Radio103526 activity, String url)
    {
        return activity.hasNewBadHtml(url);
    }

    static boolean showsNowPlayingText()
    {
        return true;
    }

    static int resetTrackInfoScroll(Radio103526 activity)
    {
        activity.trackInfoScrollY = 0;
        return 0;
    }

    static boolean supportsDownloads()
    {
        return false;
    }

    static AudioItem clearPendingTrackItem(Radio103526 activity)
    {
        activity.pendingTrackItem = null;
        return null;
    }

    static RepeatMode getDefaultRepeatMode()
    {
        return RepeatMode.OFF;
    }

    static AsyncTask<?, ?, ?> clearTrackInfoTask(Radio103526 activity)
    {
        activity.trackInfoTask = null;
        return null;
    }

    /**
     * Stops blinking and forces the time view visible. Nothing happens while the time view has not
     * been looked up yet.
     */
    static void stopTimeBlink(Radio103526 activity)
    {
        if (activity.progressHelper != null && activity.timeCurrentView != null)
        {
            activity.progressHelper.stopBlinking();
            activity.timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    static void showTimeText(Radio103526 activity, String text)
    {
        activity.setTimeText(text);
    }

    /**
     * Looks the seek bar up on first use. The time text goes back to 0:00 even when no seek bar
     * exists.
     */
    static void resetSeekBar(Radio103526 activity)
    {
        if (activity.seekBar == null)
        {
            activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
        }
        if (activity.seekBar != null)
        {
            activity.seekBar.setProgress(0);
        }
        activity.setTimeText("0:00");
    }

    static void startTimeBlink(Radio103526 activity)
    {
        if (activity.progressHelper != null)
        {
            activity.progressHelper.startBlinking();
        }
    }

    static void playFirstTrack(Radio103526 activity)
    {
        activity.playTrack(0);
    }

    static boolean clearNeedsSync(Radio103526 activity)
    {
        activity.needsSync = false;
        return false;
    }

    static AsyncTask<?, ?, ?> clearPendingTask(Radio103526 activity)
    {
        activity.pendingTask = null;
        return null;
    }
    
    /**
     * Called when the activity is first created.
     * @param savedInstanceState The activity's previously saved state, if any
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.audio_list);        

        // The radio controls layout is inflated into the music_controls stub. With
        // setInflatedId(-1), the inflated root keeps its own id, and the stub is hidden when
        // inflation returns null.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null)
        {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(-1);
            View audioControlsView = stub.inflate();
            if (audioControlsView == null)
            {
                stub.setVisibility(View.GONE);
            }
            else
            {
                TextView trackTitleText = (TextView)audioControlsView.findViewById(R.id.track_title);
                
                if (trackTitleText != null)
                {
                    try
                    {
                        // An IllegalArgumentException from ColorParser leaves the title in its
                        // default colour.
                        final int titleTextColor = ColorParser.parse("#bebebe");
                        trackTitleText.setTextColor(titleTextColor);
                    }
                    catch (IllegalArgumentException e){}
                }
            }
        }
        
        // Play, pause and stop clicks all go to this activity's onClick.
        if (playButton == null)
        {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null)
        {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null)
        {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            pauseButton.setOnClickListener(this);
        }

        if (stopButton == null)
        {
            stopButton = (ImageButton)findViewById(R.id.stop);
        }
        if (stopButton != null)
        {
            stopButton.setOnClickListener(this);
        }

        if (lastViewedIndex == -1)
        {
            lastViewedIndex = ActivityUtils.getThemeId(this);
        }
        
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            ActivityUtils.setupActionBar(actionBar, false, metadataHelper.shouldUseHomeAsUp(this, "list")); 
            ActivityUtils.applyTheme(this, actionBar, lastViewedIndex);
        }

        // Long presses on list rows open the menu built in onCreateContextMenu.
        ListView listView = getListView();
        registerForContextMenu(listView);
        
        View frostingLayout = findViewById(R.id.background_frosting);
        if (frostingLayout != null)
        {
            // ARGB colour: alpha 0x7F gives about half opacity over dark grey 0x333333.
            frostingLayout.setBackgroundColor(0x7F333333);
        }

        boolean hadTrackInfo = false;
        // Restores track info and UI flags written by onSaveInstanceState, under the same keys. A
        // pending GettingTrackInfo item counts as having track info, even when the dialog was not
        // showing.
        if (savedInstanceState != null)
        {
            boolean wasShowingTrackInfo = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            String message = "got mLastBad7Html: " + lastBadHtml; 
            pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
            hadTrackInfo = wasShowingTrackInfo;
            if (pendingTrackItem != null)
            {
                hadTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
            {
                setTrackTitle(statusText);
            }
            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        
        needsSync = false;
        
        // When the manager is idle, an expandable playlist is loaded from its saved file, and its
        // result comes through PlaylistManagerReceiver. Otherwise the playlist is built from the
        // resource arrays and shown at once.
        if (!Radio103526_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio103526_track_types, R.array.Radio103526_track_files);
            if (playlistExpandable)
            {
                needRefreshAction = true;
                // Passes one day (86400000 ms) normally, and 0 when track info was showing or
                // pending before recreation.
                loadPlaylist(!showingTrackInfo && !hadTrackInfo ? 86400000L : 0L);
            }
            else
            {
                playlist = new PlaylistExpander(this)
                    .setFolder("Radio103526/radio_playlist_472730_260045_103526")
                    .setResources(this, R.array.Radio103526_track_files, R.array.Radio103526_track_titles, R.array.Radio103526_track_descriptions, R.array.Radio103526_track_types)
                    .setLoadMode(ExpandMode.AUTOMATIC)
                    .setShuffleMode(getPlaylistMode())
                    .setRepeatMode(RepeatMode.OFF)
                    .setOwner(getClass().getName())
                    .build();
                updateListAdapter(listView);
            }
        }
        else
        {
            // While the manager is already loading or expanding, the flags are recomputed only on
            // a fresh start, since a recreated activity keeps its restored ones. The spinner is
            // shown if an expansion is running.
            if (savedInstanceState == null)
            {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Radio103526_track_types, R.array.Radio103526_track_files);
            }

            if (Radio103526_PlaylistManager.isExpanding(this))
            {
                showRefreshProgress();
            }
        }
        
        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        ActivityTracker.attach(this, (LinearLayout)findViewById(R.id.contentLayout));
        ThemeHelper.apply(this);
        
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
        {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Called when the activity is finishing
     */
    @Override
    protected void onDestroy()
    {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        
        AudioService audioService = this.audioService;
        
        // An unfinished track info fetch is cancelled with interruption allowed, then the service
        // reference and the frosting view's drawables are released.
        if (trackInfoTask != null)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        
        pendingTrackItem = null;
        
        this.audioService = null;
        
        if (frostingView != null)
        {
            frostingView.setImageDrawable(null);
            frostingView.setBackgroundDrawable(null);
            frostingView = null;
        }
    }
    
    /**
     * Called when the activity has detected the user's press of the back key
     */
    @Override
    public void onBackPressed()
    {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }
       
    /**
     * Called when an item is clicked in the list
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        // Negative indices are ignored. With listOffset at 0, the list position is the playlist
        // index.
        int index = listOffset + position;

        if (index >= 0)
        {
            playTrack(index);
        }
        
        super.onListItemClick(l, v, position, id);
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        
        // List scroll state is stored both in the bundle and in listState. onRestoreInstanceState
        // reads it back and onResume applies it.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        
        if (pendingTrackItem != null)
        {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        // The keys written here must match those onCreate reads, including LastBad7Html.
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        String verbatimTag0 = "TrackInfoAlbum";
        outState.putString(verbatimTag0, trackInfoAlbum);
        String verbatimTag1 = "TrackInfoArtist";
        outState.putString(verbatimTag1, trackInfoArtist);
        String verbatimTag2 = "TrackInfoYear";
        outState.putString(verbatimTag2, trackInfoYear);
        String verbatimTag3 = "TrackInfoShoutcast";
        outState.putString(verbatimTag3, trackInfoShoutcast);
        String verbatimTag4 = "TrackInfoDescription";
        outState.putString(verbatimTag4, trackInfoDescription);
        String verbatimTag5 = "TrackInfoTitle";
        outState.putString(verbatimTag5, trackInfoTitle);
        
        // Scroll is captured only while the info dialog is showing. Otherwise the key is absent
        // and onCreate falls back to 0.
        if (showingTrackInfo && trackInfoView != null)
        {
            String verbatimTag6 = "TrackInfoScrollY";
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(verbatimTag6, trackInfoScrollY);
            }
        }
        String verbatimTag8 = "StatusText";
        outState.putString(verbatimTag8, statusText);
        String verbatimTag9 = "StartProgressWhenActionReady";
        outState.putBoolean(verbatimTag9, progressWhenReady);
        String verbatimTag10 = "NeedRefreshAction";
        outState.putBoolean(verbatimTag10, needRefreshAction);
        String verbatimTag11 = "PlaylistIsExpandable";
        outState.putBoolean(verbatimTag11, playlistExpandable);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle state)
    {
        super.onRestoreInstanceState(state);

        listState = state.getParcelable("listState");
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        activityPaused = true;
        return super.onRetainNonConfigurationInstance();
    }
    
    @Override
    protected void onPause()
    {
        ActivityTracker.onPause(this);
        
        super.onPause();
        
        // Each time the activity leaves the foreground, the scroll position and playlist state are
        // written to the activity's preferences.
        savePlaybackState();
        
        activityPaused = false;                
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();

        // Restores list scroll once and clears the field, so a later resume does not jump back.
        if (listState != null)
        {
            getListView().onRestoreInstanceState(listState);
            listState = null;            
        }
        
        ActivityTracker.onResume(this);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        
        // For expandable playlists, a manager status of EXPANDED triggers a fresh expansion and
        // SAVED a reload accepting a one-day-old file. Other statuses do nothing.
        if (playlistExpandable)
        {
            ActivityTracker.onRestart();

            PlaylistStatus status = Radio103526_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED)
            {
                loadPlaylist(86400000L);
            }
        }
    }
    
    @Override
    protected void onStart()
    {
        super.onStart();
        ActivityTracker.onStart(this);

        ActivityUtils.updateActionBar(getSupportActionBar(), lastViewedIndex);
        
        playerMode = PodcastPreferences.getDefaultPlayMode(this);
       
        // Binding with BIND_AUTO_CREATE creates the audio service if needed, with PLAYER_TYPE 3.
        // serviceBinding is raised first so playTrack does not bind again while this bind is
        // pending.
        if (!serviceBound && !serviceBinding)
        {
            serviceBinding = true;
            Intent intent = new Intent("com.mivorio.dev260045.app472730.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev260045.app472730.extra.PLAYER_TYPE", 3);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        
        // Each receiver is created and registered only when absent, and onStop unregisters and
        // nulls it, so registrations pair up with the onStart and onStop cycle.
        if (audioServiceReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev260045.app472730.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev260045.app472730.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev260045.app472730.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev260045.app472730.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev260045.app472730.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
                
            audioServiceReceiver = new Radio103526$AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
            {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }
        
        if (setRingtoneReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev260045.app472730.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev260045.app472730.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
                
            setRingtoneReceiver = new Radio103526$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null)
            {
                registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }

        if (playlistManagerReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev260045.app472730.Radio103526.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev260045.app472730.Radio103526.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev260045.app472730.Radio103526.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev260045.app472730.Radio103526.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev260045.app472730.Radio103526.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
                
            playlistManagerReceiver = new Radio103526$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null)
            {
                registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }
        
        // Refreshes the panel from the service. While audioService is still null, the call has no
        // effect.
        updateNowPlaying();        
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();

        // An expandable playlist is saved on every stop unless the manager is already saving or
        // expanding.
        if (playlistExpandable && !Radio103526_PlaylistManager.isSavingOrExpanding(this))
        {
            savePlaylist();
        }

        // A running metadata task is cancelled with interruption allowed and dropped.
        if (metadataTask != null)
        {
            metadataTask.cancel(true);
            metadataTask = null;
        }

        // Unbinds when bound or a bind is pending, and clears both flags so the next onStart binds again.
        if (serviceBound || serviceBinding)
        {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        
        if (audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        
        if (setRingtoneReceiver != null)
        {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null)
        {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Stops the one-second progress updates, forgets the cached title view and seek bar, and
        // clears any pending spinner request.
        if (timeCurrentView != null)
        {
            timeCurrentView.removeCallbacks(progressUpdater);
        }
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();

        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
        AudioService audioService = this.audioService;
    }
    
    /**
     * Called when an item of a list row's context menu is selected
     * @param item The menu item that was selected
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        boolean handled = true;
        
        // Items carry the list position as their id and the action as their group id, as
        // onCreateContextMenu adds them. An id of -1 goes straight to the superclass.
        int menuItemIndex = item.getItemId();
        if (menuItemIndex != -1)
        {
            int index = listOffset + menuItemIndex;
            switch (item.getGroupId())
            {
                case 1:// Ringtone
                    if (ringtoneEnabled)
                    {
                        requestSetRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:// Notification sound
                    if (notificationEnabled)
                    {
                        requestSetRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:// Alarm sound
                    if (alarmEnabled)
                    {
                        requestSetRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:// Share
                    if (shareEnabled)
                    {
                        // The share text is built like createShareIntent's fallback: the item's
                        // own description, or listening_to with the theme name when that is empty.
                        AudioItem audioItem = null;
                        if (playlist != null)
                        {
                            audioItem = playlist.getItem(index);
                            if (audioItem != null)
                            {
                                String nowPlayingText = buildNowPlayingText(audioItem);
                                if (nowPlayingText.length() == 0)
                                {
                                    nowPlayingText = getString(R.string.listening_to, ActivityUtils.getThemeName(this, lastViewedIndex));            
                                }

                                Intent intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                                if (intent != null)
                                {
                                    startActivity(intent);
                                }
                            }
                            else
                            {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case 6:// Show track info
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null)
                        {
                            audioItem.getSource().isLive();
                            // The item is remembered and dialog 3 is opened, and onPrepareDialog
                            // for that dialog starts the background fetch.
                            pendingTrackItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                case 11:// Download and play
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(index);
                        // Only downloadable, non-live items are fetched. A bound cache service is
                        // called directly, otherwise AudioCacheService is started with a DOWNLOAD
                        // intent carrying AUTOPLAY true.
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSource().isLive())
                        {
                            if (audioCacheService != null)
                            {
                                audioCacheService.startDownload(audioItem.getUri(), false, true);
                            }
                            else
                            {
                                String fromUri = audioItem.getUri();
                                Intent intent = new Intent("com.mivorio.dev260045.app472730.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev260045.app472730.extra.FROM_URI", fromUri);
                                intent.putExtra("com.mivorio.dev260045.app472730.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 12:// Download
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(index);
                        // Same as download-and-play, with autoplay off in both the direct call and
                        // the intent.
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSource().isLive())
                        {
                            if (audioCacheService != null)
                            {
                                audioCacheService.startDownload(audioItem.getUri(), false, false);
                            }
                            else
                            {
                                String fromUri = audioItem.getUri();
                                Intent intent = new Intent("com.mivorio.dev260045.app472730.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev260045.app472730.extra.FROM_URI", fromUri);
                                intent.putExtra("com.mivorio.dev260045.app472730.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 13:// Cancel download
                    // Cancelling needs the bound cache service, and nothing is sent through an
                    // intent here.
                    if (playlist != null && audioCacheService != null)
                    {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null)
                        {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                case 14:// Play
                    playTrack(index);
                    break;
                case 15:// Play
                    playTrack(index);
                    break;
                case 16:// Pause if playing
                    // Pause acts only when this playlist is in the service and the row is its
                    // current track.
                    if (audioService != null && playlist != null)
                    {
                        boolean isPlaylistLoaded = playlist.isSamePlaylist(audioService.getPlaylist());
                        if (isPlaylistLoaded && playlist.isCurrentIndex(index))
                        {
                            audioService.updatePlaylist();
                            audioService.setAutoStart(false);
                            
                            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);                        
                        }
                    }

                    break;
                case 17:// Stop
                    // Stop follows the same rule as pause: this playlist must be in the service
                    // and the row must be its current track.
                    if (audioService != null && playlist != null)
                    {
                        boolean isPlaylistLoaded = playlist.isSamePlaylist(audioService.getPlaylist());
                        if (isPlaylistLoaded && playlist.isCurrentIndex(index))
                        {
                            audioService.updatePlaylist();
                            audioService.setAutoStart(false);

                            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    
                    break;
                case 18:// Stop and clear
                    // For the service's current track, playback is cleared and the cached progress
                    // is reset to 0. For any other row, only the cached progress is reset, which
                    // needs the cache service. The list redraws whenever one of these happened.
                    boolean updateView = false;
                    if (audioService != null && playlist != null)
                    {
                        boolean isPlaylistLoaded = playlist.isSamePlaylist(audioService.getPlaylist());
                        if (isPlaylistLoaded && playlist.isCurrentIndex(index))
                        {
                            audioService.updatePlaylist();
                            audioService.setAutoStart(false);
                            audioService.clearPlayback();
                            updateView = true;
                            if (audioCacheService != null)
                            {
                                audioCacheService.setProgress(playlist.getItemUri(index), 0);
                            }
                        }
                        else if (audioCacheService != null)
                        {
                            updateView = true;
                            audioCacheService.setProgress(playlist.getItemUri(index), 0);
                        }
                    }
                    if (updateView)
                    {
                        BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                        if (listAdapter != null)
                        {
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case 19:// Delete downloaded file
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null)
                        {
                            if (audioCacheService != null)
                            {
                                audioCacheService.deleteItem(audioItem.getUri());
                            }
                            else
                            {
                                String fromUri = audioItem.getUri();
                                Intent intent = new Intent("com.mivorio.dev260045.app472730.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev260045.app472730.extra.FROM_URI", fromUri);
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        }
        else
        {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }
    
    /**
     * Called at the creation of each context menu that appears when its
     * associated list row is long-clicked
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, view, menuInfo);
        
        int groupId;
        // menuInfo must be an AdapterContextMenuInfo, which holds for menus opened on the list
        // view registered in onCreate.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        
        if (playlist != null)
        {
            int index = listOffset + info.position;
            if (playlist.isValidIndex(index))
            {
                AudioItem audioItem = playlist.getItem(index);
                if (audioItem != null)
                {
                    menu.setHeaderTitle(audioItem.getTitle());
                    groupId = 6;
                    // The item id is the list position, which onContextItemSelected adds to
                    // listOffset.
                    menu.add(groupId, info.position, 0, R.string.audio_context_menu_track_info);
                }
                else
                {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                    
                // The ringtone entry also requires telephony, matching the check in
                // requestSetRingtone.
                if (ringtoneEnabled && hasTelephony())
                {
                    groupId = 1;
                    menu.add(groupId, info.position, 0, R.string.audio_context_menu_ringtone);
                }
                if (notificationEnabled)
                {
                    groupId = 2;
                    menu.add(groupId, info.position, 0, R.string.audio_context_menu_notification_sound);
                }
                if (alarmEnabled)
                {
                    groupId = 3;
                    menu.add(groupId, info.position, 0, R.string.audio_context_menu_alarm_sound);
                }
                if (shareEnabled)
                {
                    groupId = 4;
                    menu.add(groupId, info.position, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }
   
    /**
     * Called when each item in the options menu is selected
     * @param item The menu item that was selected
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = true;
        
        // Items left unhandled are offered to ActivityUtils.handleOptionsItem and then to the
        // superclass.
        switch (item.getItemId()) 
        {
            case R.id.stop:
                {
                    if (audioService != null)
                    {
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            case R.id.refresh:
                savePlaybackState();
                // Scroll position is saved first so updateListAdapter can restore it once the
                // expanded playlist is shown.
                expandPlaylist();
                break;
            case R.id.share:
                startActivity(createShareIntent());
                break;
            case R.id.shuffle_mode_on:
                // Shuffle items apply the mode, then report unhandled so ActivityUtils and the
                // superclass still receive them.
                setPlaylistMode(ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.repeat_mode_off:
                // Repeat items apply only when a playlist exists. Otherwise they count as
                // unhandled.
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.OFF, null);
                }
                else
                {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                }
                else
                {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                }
                else
                {
                    handled = false;
                }
                break;
            case R.id.goto_current_track:
                {
                    if (playlist != null)
                    {
                        AudioService audioService1 = this.audioService;
                    }
                    // Always answers with the no_current_track toast.
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                break;
            default:
                handled = false;
                break;
        }
        
        if (!handled)
        {
            handled = ActivityUtils.handleOptionsItem(this, item);
        }
        if (!handled)
        {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Called to populate the options menu
     * @param menu The options menu to fill
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuInflater = getSupportMenuInflater();
        
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);
        
        // The share item uses a ShareActionProvider with a prepared intent when enabled, and is
        // removed otherwise.
        if (shareProviderEnabled)
        {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null)
            {
                ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
                if (shareActionProvider != null)
                {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(createShareIntent());
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }
    
        menuInflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item exists only when needRefreshAction is set. A spinner requested before
        // the menu existed is shown now.
        if (needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady)
            {
                showRefreshProgress();
            }
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Removes the spinner and drops any pending request, so the next onCreateOptionsMenu does not
     * show it.
     */
    final void hideRefreshProgress()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(null);
        }
        progressWhenReady = false;
    }
    
    /**
     * Shows the spinner as the refresh item's action view. Before the menu exists, it only records
     * the request for onCreateOptionsMenu.
     */
    private void showRefreshProgress()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWhenReady = false;
        }
        else
        {
            progressWhenReady = true;
        }
    }
    
    @Override    
    public boolean onPrepareOptionsMenu(Menu menu) 
    {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        
        switch (id)
        {
            // Dialog 2 fills the track info view from the trackInfo fields. Artist, album, year,
            // shoutcast and description each have a heading, a separator line and a text, all
            // shown only when that text is non-empty and hidden otherwise. Nothing is filled
            // unless showingTrackInfo is set and the view was inflated.
            case 2: // Show Track Info dialog
                if (showingTrackInfo && trackInfoView != null)
                {
                    TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null)
                    {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                        {
                            titleText.setText(trackInfoTitle);
                        }
                        else
                        {
                            // A missing or empty title shows the track_has_no_title text instead.
                            titleText.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    
                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line); 
                    TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                    {
                        if (artistHeading != null)
                        {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null)
                        {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (artistText != null)
                        {
                            artistText.setText(trackInfoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (artistHeading != null)
                        {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if (artistLine != null)
                        {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (artistText != null)
                        {
                            artistText.setVisibility(View.GONE);
                        }
                    }

                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line); 
                    TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                    {
                        if (albumHeading != null)
                        {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null)
                        {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (albumText != null)
                        {
                            albumText.setText(trackInfoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (albumHeading != null)
                        {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (albumLine != null)
                        {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (albumText != null)
                        {
                            albumText.setVisibility(View.GONE);
                        }
                    }

                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line); 
                    TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0)
                    {
                        if (yearHeading != null)
                        {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null)
                        {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (yearText != null)
                        {
                            yearText.setText(trackInfoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (yearHeading != null)
                        {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (yearLine != null)
                        {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (yearText != null)
                        {
                            yearText.setVisibility(View.GONE);
                        }
                    }

                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line); 
                    TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                    {
                        if (shoutcastHeading != null)
                        {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null)
                        {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastText != null)
                        {
                            shoutcastText.setText(trackInfoShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (shoutcastHeading != null)
                        {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (shoutcastLine != null)
                        {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if (shoutcastText != null)
                        {
                            shoutcastText.setVisibility(View.GONE);
                        }
                    }

                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line); 
                    TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                    {
                        if (descriptionHeading != null)
                        {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null)
                        {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (descriptionText != null)
                        {
                            descriptionText.setText(trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);
                            
                            // The scroll view is repositioned by a task posted to it, so it runs
                            // after the current layout work.
                            ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null)
                            {
                                scrollView.post(new ScrollToPositionTaskCopy(this, scrollView));
                            }
                        }
                    }
                    else
                    {
                        if (descriptionHeading != null)
                        {
                            descriptionHeading.setVisibility(View.GONE);
                        }
                        if (descriptionLine != null)
                        {
                            descriptionLine.setVisibility(View.GONE);
                        }
                        if (descriptionText != null)
                        {
                            descriptionText.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            // Dialog 3 starts the fetch for pendingTrackItem. Live streams download their metadata
            // page unless the URL equals lastBadHtml, asset items read tags from an asset file
            // descriptor, and other items are read by URI. A null pending item posts an error
            // runnable.
            case 3: // Show Track Info progress dialog
                {
                    AudioItem audioItem = pendingTrackItem;
                    if (audioItem != null)
                    {
                        if (audioItem.getSource().isLive())
                        {
                            if (hasNewBadHtml(audioItem.getUri()))
                            {
                                // Download the stream's metadata page
                                pendingTrackItem = audioItem;
                                StreamMetadataCallback loadTaskCallback = new StreamMetadataCallback(this, audioItem);
                                StreamInfoTask loadTask = new StreamInfoTask(loadTaskCallback);
                                trackInfoTask = loadTask;
                                
                                loadTask.execute(audioItem.getUri());                        
                            }
                            else // Same bad response as last time, don't download it again
                            {
                                applyTrackInfo(audioItem, StreamInfo.empty());
                            }
                        }
                        else
                        {
                            pendingTrackItem = audioItem;
                            TrackInfoCallback loadTaskCallback = new TrackInfoCallback(this, audioItem);

                            if (audioItem.isAsset())
                            {
                                MetadataLoadTask loadTask = new MetadataLoadTask(loadTaskCallback);
                                trackInfoTask = loadTask;

                                try
                                {
                                    // The asset path is prefixed with the playlist's folder when
                                    // it is non-empty; for example, folder f and URI a.mp3 give
                                    // f/a.mp3.
                                    String assetUrl = audioItem.getUri();
                                    String folder = (playlist != null) ? playlist.getFolder() : null;
                                    if (folder != null && !"".equals(folder))
                                    {
                                        assetUrl = folder + "/" + assetUrl;
                                    }
                                    AssetFileDescriptor fd = getAssets().openFd(assetUrl);
                                    loadTask.execute(fd);
                                }
                                catch (IOException e)
                                {
                                    // An asset that cannot be opened ends the fetch like
                                    // applyTrackInfo does, but posts an error runnable instead of
                                    // metadata.
                                    e.printStackTrace();

                                    trackInfoTask = null;
                                    pendingTrackItem = null;
                                    
                                    if (uiHandler != null)
                                    {
                                        uiHandler.post(new AssetErrorRunnable(this, audioItem));
                                    }
                                }
                            }
                            else
                            {
                                TrackMetadataTask loadTask = new TrackMetadataTask(loadTaskCallback);
                                trackInfoTask = loadTask;
                                loadTask.execute(new String[]{audioItem.getUri()});
                            }
                        }
                    }
                    else
                    {
                        if (uiHandler != null)
                        {
                            uiHandler.post(new ShowTrackInfoErrorTaskCopy(this));
                        }
                    }
                }
                break;
        }
    }
    
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        
        switch (id)
        {
            // Dialog ids: 0 is the about dialog, 2 the track info view and 3 the indeterminate
            // progress shown while info loads.
            case 0: // Show about dialog
                dialog = DialogFactory.create(this);
                break;
            case 2:
                final LayoutInflater factory = LayoutInflater.from(this);
                // trackInfoView is kept in a field because onPrepareDialog and onSaveInstanceState
                // look up its child views.
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                AlertDialog trackInfoDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DismissClickListenerCopy(this))
                    .setOnCancelListener(new DismissCancelListenerCopy(this))
                    .create();
                dialog = trackInfoDialog;
                break;
            case 3: // Show Track Info progress dialog
                ProgressDialog progressDialog = new ProgressDialog(this);
                String message = getString(R.string.getting_track_info);
                progressDialog.setMessage(message);
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelLoadCancelListenerCopy(this));
                dialog = progressDialog;
                break;
            default:
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    @Override
    public void onClick(View v)
    {
        if (v != null)
        {
            int id = v.getId();

            // Play sends the whole playlist to the service again and plays its current index, or 0
            // without a playlist, as player type 3.
            if (id == R.id.play)
            {
                if (audioService != null)
                {
                    audioService.setPlaylist(playlist);
                    audioService.updatePlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev260045.app472730.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev260045.app472730.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            }
            else if (id == R.id.pause)
            {
                if (audioService != null)
                {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);                
                }
            }
            else if (id == R.id.stop)
            {
                if (audioService != null)
                {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);                
                }
            }
            else if (id == R.id.prev)
            {
                // Prev and next go to the service when it holds this playlist. Otherwise only the
                // local current index moves and the list redraws, without starting playback.
                if (isPlayingPlaylist())
                {
                    Intent intent = new Intent(audioService.getRewindAction(), null, this, audioService.getClass());
                    startService(intent);                
                }
                else if (playlist != null)
                {
                    playlist.previous();
                    BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                    if (listAdapter != null)
                    {
                        listAdapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next)
            {
                if (isPlayingPlaylist())
                {
                    Intent intent = new Intent(audioService.getSkipAction(), null, this, audioService.getClass());
                    startService(intent);                
                }
                else if (playlist != null)
                {
                    playlist.advance(AdvanceReason.MANUAL);
                    BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                    if (listAdapter != null)
                    {
                        listAdapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box)
            {
                // The shuffle box toggles between SEQUENTIAL and SHUFFLE and confirms the change
                // with a toast.
                ShuffleMode playlistMode = getPlaylistMode();
                if (playlistMode == ShuffleMode.SEQUENTIAL)
                {
                    setPlaylistMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else
                {
                    setPlaylistMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat_box)
            {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF again, starting from the
                // stored REPEAT_MODE, which is OFF when unset. valueOf throws if the stored name
                // is not a RepeatMode constant.
                RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev260045.app472730.AudioActivity", MODE_PRIVATE)
                        .getString("REPEAT_MODE", RepeatMode.OFF.name()));
                switch (repeatMode)
                {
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

}
