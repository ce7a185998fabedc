/*
 * Turns playback broadcasts from the audio service into updates of the owning activity's screen:
 * play and pause buttons, track title, elapsed time, seek bar and list rows. It reads and writes
 * the activity's package-visible fields directly, so it must be built with the activity it updates
 * and be registered only while that activity is started. Every broadcast is dropped unless the
 * service is playing the playlist the activity shows. Actions are matched by string, and an action
 * matching none of the branches does nothing.
 */
package com.mivorio.dev260045.app472730;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Receives playback broadcasts from the audio service.
 */
public class Radio103619$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * The activity whose views, service reference and playlist every broadcast reads or changes;
	 * fixed at construction.
	 */
	final Radio103619 activity;
	
	public Radio103619$AudioServiceReceiver(Radio103619 _activity) {
		activity = _activity;
	}

   @Override
    public void onReceive(Context context, Intent intent)
    {
        final String action = intent.getAction();

        
        // isServicePlayingPlaylist is also false when the service is unbound or no playlist is
        // loaded, so this one check protects every branch below from a null audioService or
        // playlist.
        if (activity.isServicePlayingPlaylist() == false) {
            // User is no longer looking at the playlist from the service.  Ignore.
            return;
        }

        if ("com.mivorio.dev260045.app472730.broadcast.STATE_CHANGED".equals(action)) {
            final String stateString = intent.getStringExtra("com.mivorio.dev260045.app472730.extra.STATE");
            @SuppressWarnings("unused")
            final int playerType = intent.getIntExtra("com.mivorio.dev260045.app472730.extra.PLAYER_TYPE", 0);
            // valueOf throws if the state extra is missing or not a PlaybackState name.
            final PlaybackState state = PlaybackState.valueOf(stateString);
            // Preparing and Playing show the pause button, while Paused and Stopped show play.
            // Only Paused starts the time display blinking. The other three stop the blinking and
            // set the time view visible again. Preparing and Stopped also reset the seek bar and
            // time to zero.
            switch (state) {
            case Preparing:
            	if (activity.audioService != null) {
                	// Set the player indicator to the currently playing track.
            		activity.setTrackTitle(activity.audioService.getNowPlayingText());
            	}
                activity.updatePlayButtons(true);
            	if (activity.progressTicker != null && activity.currentTimeView != null) {
            		activity.progressTicker.stopBlinking();
            		activity.currentTimeView.setVisibility(View.VISIBLE);
            	}
                if (activity.seekBar != null) {
                    activity.seekBar.setProgress(0);
                }
                activity.setCurrentTimeText("0:00");
                break;
            case Playing:
                activity.refreshPlaybackUi();
                activity.updatePlayButtons(true);
            	if (activity.progressTicker != null && activity.currentTimeView != null) {
            		activity.progressTicker.stopBlinking();
            		activity.currentTimeView.setVisibility(View.VISIBLE);
            	}
                break;
            case Paused:
                activity.updatePlayButtons(false);
            	if (activity.progressTicker != null) {
            		activity.progressTicker.startBlinking();
            	}
                break;
            case Stopped:
                // onStop clears the seek bar reference, so it is looked up again here before being
                // reset to zero.
                if (activity.seekBar == null) {
                    activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
                }
                if (activity.seekBar != null) {
                    activity.seekBar.setProgress(0);
                }
                activity.setCurrentTimeText("0:00");
                activity.updatePlayButtons(false);
            	if (activity.progressTicker != null && activity.currentTimeView != null) {
            		activity.progressTicker.stopBlinking();
            		activity.currentTimeView.setVisibility(View.VISIBLE);
            	}
            	// The title is blanked only when it does not already show the no-track text, so a
            	// no-track message stays on screen after a stop.
            	if (activity.statusText != null && ! activity.statusText.equals(activity.getString(R.string.no_track))) {
            		activity.setTrackTitle("");
            	}
                break;
            default:
                break;
            }
            // Runs after every state, including states with no case above, so the list redraws
            // after each state broadcast.
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        else if ("com.mivorio.dev260045.app472730.broadcast.POSITION_CHANGED".equals(action)) {
            if (activity.seekBar != null) {
                // We have a seek bar.
                final int msecPos = intent.getIntExtra("com.mivorio.dev260045.app472730.extra.SEEK_POSITION", 0);
                // The position in milliseconds is used as seek bar progress unchanged, and a
                // missing extra reads as 0.
                activity.seekBar.setProgress(msecPos);
                activity.setCurrentTimeText(TimeFormat.format(msecPos));
            }
            else {
                // No seek bar.  Just update the time position.
                final int msecPos = intent.getIntExtra("com.mivorio.dev260045.app472730.extra.SEEK_POSITION", 0);
                activity.setCurrentTimeText(TimeFormat.format(msecPos));
                
            }
        }
        else if ("com.mivorio.dev260045.app472730.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        	String titleText = intent.getStringExtra("com.mivorio.dev260045.app472730.extra.NOW_PLAYING_TEXT");
        	// A missing or empty title becomes the no-track text. A real title is replaced by an
        	// empty string when the service reports Stopped and the screen does not already show
        	// no-track, which matches the blanking rule in the Stopped case.
        	if (titleText == null || titleText.length() == 0) {
        		titleText = activity.getString(R.string.no_track);
        	}
        	else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped) {
        		if (activity.statusText != null && ! activity.statusText.equals(activity.getString(R.string.no_track))) {
        			titleText = "";
        		}
        	}

        	activity.setTrackTitle(titleText);

        }
        else if ("com.mivorio.dev260045.app472730.broadcast.ERROR".equals(action)) {
        	String errorMessage = intent.getStringExtra("com.mivorio.dev260045.app472730.extra.ERROR_MESSAGE");
        	// A broadcast without a message leaves the current title as it is.
        	if (errorMessage != null) {
        		activity.setTrackTitle(errorMessage);
        	}
        }
        
        
    }
}
