/*
 * Turns playback broadcasts from the audio service into updates on the owning Radio103643
 * activity. State changes switch the play/pause buttons, progress indicator, seek bar and title.
 * Position changes move the seek bar and time text, now-playing text changes set the title, and
 * error broadcasts show their message. Every broadcast is dropped unless the activity's playlist
 * is the one the service is playing, so another list's playback never touches this screen.
 */
package com.mivorio.dev260045.app472730;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio103643$AudioServiceReceiver extends BroadcastReceiver {
	final Radio103643 activity;
	
    public Radio103643$AudioServiceReceiver(final Radio103643 activity) {
    	this.activity = activity;
	}

	@Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Checked before the action, so no broadcast, errors included, reaches the UI while
        // another playlist is playing or while the service is unbound; isPlayingThisPlaylist is
        // false when audioService is null.
        if (!activity.isPlayingThisPlaylist()) {
        	return;
        }

        if ("com.mivorio.dev260045.app472730.broadcast.STATE_CHANGED".equals(action)) {
            final String extra = intent.getStringExtra("com.mivorio.dev260045.app472730.extra.STATE");
            intent.getIntExtra("com.mivorio.dev260045.app472730.extra.PLAYER_TYPE", 0);
            // valueOf throws IllegalArgumentException for a name that is not in PlaybackState and
            // NullPointerException when the STATE extra is missing, so the sender must always
            // include a valid state name.
            final PlaybackState playState = PlaybackState.valueOf(extra);
            switch (playState) {
            // A new track is starting, so the title comes from the service and the seek bar and
            // time restart at zero. The pause button shows because updatePlayButtons gets true.
            case Preparing: {
            	if (activity.audioService != null) {
            		activity.setTrackTitle(activity.audioService.getNowPlayingText());
            	}
            	activity.updatePlayButtons(true);
            	activity.showProgressIndicator();
            	if (activity.seekBar != null) {
            		activity.seekBar.setProgress(0);
            	}
            	activity.setTimeText("0:00");
            	break;
            }

            case Stopped: {
            	activity.resetSeekBar();
            	activity.updatePlayButtons(false);
            	activity.showProgressIndicator();
            	// The title is blanked on stop unless it was never set or already shows the
            	// no-track text, so that placeholder survives a stop.
            	if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                	activity.setTrackTitle("");
            	}
            	break;
            }
            
            case Playing: {
            	Radio103643.usesAlbumArt();
            	Radio103643.usesTimeDisplay();
            	activity.refreshPlaybackUi();
            	activity.updatePlayButtons(true);
            	activity.showProgressIndicator();
                break;
            }

            // hideProgressIndicator starts the time display blinking, which marks the paused
            // position.
            case Paused: {
            	activity.updatePlayButtons(false);
            	activity.hideProgressIndicator();
                break;
            }

            default:
            	break;
        	}
        	
			// The rows are redrawn after every state change, including unknown states, so the list
			// can follow which item is playing or paused.
			final BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if (adapter != null) {
            	adapter.notifyDataSetChanged();
            }
            
        } else if ("com.mivorio.dev260045.app472730.broadcast.POSITION_CHANGED".equals(action)) {
        	// When the seek bar has not been found yet, only the time text is updated. In both
        	// branches the same int position goes to TimeFormat.format.
        	if (activity.seekBar != null) {
            	final int newPosition = intent.getIntExtra("com.mivorio.dev260045.app472730.extra.SEEK_POSITION", 0);
            	activity.seekBar.setProgress(newPosition);
            	activity.setTimeText(TimeFormat.format(newPosition));
        	} else {
        		Radio103643.usesTimeDisplay();
            	final int newPosition = intent.getIntExtra("com.mivorio.dev260045.app472730.extra.SEEK_POSITION", 0);
            	activity.setTimeText(TimeFormat.format(newPosition));            		
        	}
        	
        } else if ("com.mivorio.dev260045.app472730.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        	Radio103643.usesNowPlayingText();
        	String title = intent.getStringExtra("com.mivorio.dev260045.app472730.extra.NOW_PLAYING_TEXT");
        	// A missing or empty text falls back to the no-track string.
        	if (title == null || title.length() == 0) {
            	title = activity.getString(R.string.no_track);
        	} else {
            	// While the service is stopped, a non-empty text becomes an empty title unless
            	// statusText is unset or already the no-track string.
            	if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped) {
                	if (!(activity.statusText == null || activity.statusText.equals(activity.getString(R.string.no_track)))) {
                		title = "";
                	}
            	}
        	}
        	activity.setTrackTitle(title);
        	
        } else if ("com.mivorio.dev260045.app472730.broadcast.TRACK_CHANGED".equals(action)) {
        	// Nothing to do here.
        } else if ("com.mivorio.dev260045.app472730.broadcast.ERROR".equals(action)) {
        	// A null message leaves the current title unchanged.
        	final String message = intent.getStringExtra("com.mivorio.dev260045.app472730.extra.ERROR_MESSAGE");
        	if (message != null) {
            	activity.setTrackTitle(message);
        	}
        }
    }    	
}
