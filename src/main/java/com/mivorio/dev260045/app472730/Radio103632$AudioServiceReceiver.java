/*
 * Receives the audio service's broadcasts and mirrors them on the owning list screen. It updates
 * the play/pause buttons, the time text, the seek bar, the blinking progress indicator and the
 * track title. Every action is ignored unless the activity's playlist is the one the service
 * holds, so a service playing some other playlist does not touch this screen. It reads and writes
 * the activity's package-private fields directly. onStop nulls some of those fields, which is why
 * each view is null-checked. The activity registers this receiver in onStart and unregisters it in
 * onStop.
 */
package com.mivorio.dev260045.app472730;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/** BroadcastReceiver to handle Audio Service intents.
 * Receives the messages from the AudioService that require the list adapter to be notified.
 */
public class Radio103632$AudioServiceReceiver extends BroadcastReceiver {
    /** Owning activity. */
    final Radio103632 radio;
    
    public Radio103632$AudioServiceReceiver(final Radio103632 owner) {
        super();
        // Kept so onReceive can reach the activity's views, service and playlist; the receiver has
        // no state of its own.
        this.radio = owner;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // isPlayingPlaylist is false while the service is unbound or holds a different playlist,
        // so all five actions are dropped in those cases.
        if (this.radio.isPlayingPlaylist()) {
            if ("com.mivorio.dev260045.app472730.broadcast.STATE_CHANGED".equals(action)) {
                final String state = intent.getStringExtra("com.mivorio.dev260045.app472730.extra.STATE");
                final int type = intent.getIntExtra("com.mivorio.dev260045.app472730.extra.PLAYER_TYPE", 0);
                // valueOf throws if the state extra is missing or names no PlaybackState.
                final PlaybackState sourceState = PlaybackState.valueOf(state);
                // Each state sets the buttons through updatePlayPauseButtons, which shows pause
                // only while playing this playlist. Preparing and Playing therefore show pause,
                // and Paused and Stopped show play.
                switch (sourceState) {
                case Preparing:
                    if (this.radio.audioService != null) {
                    	// While a track is being prepared, the service's now-playing text replaces
                    	// whatever title was shown.
                    	this.radio.setTrackTitle(this.radio.audioService.getNowPlayingText());
                    }
                    this.radio.updatePlayPauseButtons(true);
                    // Blinking is stopped and the time view is made visible, so the time does not
                    // stay hidden by a blink that was in progress when playback resumed.
                    if (this.radio.progressTimer != null && this.radio.currentTimeView != null) {
                    	this.radio.progressTimer.stopBlinking();
                        this.radio.currentTimeView.setVisibility(View.VISIBLE);
                    }
                    if (this.radio.seekBar != null) {
                    	// A new track starts from zero, so the seek bar and the time text are
                    	// reset together.
                    	this.radio.seekBar.setProgress(0);
                    }
                    this.radio.setTimeText("0:00");
                    break;
                case Paused:
                    // Paused shows the play button and starts the blinking time indicator; the
                    // seek bar and time are kept as they are.
                    this.radio.updatePlayPauseButtons(false);
                    if (this.radio.progressTimer != null) {
                    	this.radio.progressTimer.startBlinking();
                    }
                    break;
                case Stopped:
                    // onStop sets seekBar to null, so the bar is looked up again here before it is
                    // reset.
                    if (this.radio.seekBar == null) {
                    	this.radio.seekBar = (SeekBar) this.radio.findViewById(R.id.seekbar);
                    }
                    if (this.radio.seekBar != null) {
                    	this.radio.seekBar.setProgress(0);
                    }
                    this.radio.setTimeText("0:00");
                    this.radio.updatePlayPauseButtons(false);
                    if (this.radio.progressTimer != null && this.radio.currentTimeView != null) {
                    	this.radio.progressTimer.stopBlinking();
                        this.radio.currentTimeView.setVisibility(View.VISIBLE);
                    }
                    // The title is cleared on stop unless it already shows the no-track string, so
                    // that message stays on screen.
                    if (this.radio.statusText != null && !this.radio.statusText.equals(this.radio.getString(R.string.no_track))) {
                    	this.radio.setTrackTitle("");
                    }
                    break;
                    case Playing:
                        // updateNowPlaying also reposts the position updater one second out, so
                        // the time keeps advancing while playing.
                        this.radio.updateNowPlaying();
                        this.radio.updatePlayPauseButtons(true);
                        if (this.radio.progressTimer != null && this.radio.currentTimeView != null) {
                        	this.radio.progressTimer.stopBlinking();
                            this.radio.currentTimeView.setVisibility(View.VISIBLE);
                        }
                    	break;
                    default:
                        break;
                }
                // After any state change the list is redrawn, so its rows are rebuilt from the new
                // playback state.
                final BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev260045.app472730.broadcast.POSITION_CHANGED".equals(action)) {
                if (this.radio.seekBar != null) {
                    // A missing position extra reads as 0. The same value drives both the seek bar
                    // and the formatted time text.
                    int position = intent.getIntExtra("com.mivorio.dev260045.app472730.extra.SEEK_POSITION", 0);
                    this.radio.seekBar.setProgress(position);
                    this.radio.setTimeText(TimeFormat.format(position));
                } else {
                    // No seek bar - just update the time text.
                    int position = intent.getIntExtra("com.mivorio.dev260045.app472730.extra.SEEK_POSITION", 0);
                	this.radio.setTimeText(TimeFormat.format(position));
                }
            } else if ("com.mivorio.dev260045.app472730.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.mivorio.dev260045.app472730.extra.NOW_PLAYING_TEXT");
                // A missing or empty text falls back to the no-track string.
                if (text == null || text.length() == 0) {
                	text = radio.getString(R.string.no_track);
                } else if (this.radio.audioService != null) {
                	// If the service is already stopped, a late text update is blanked, the same
                	// way the Stopped branch clears the title. The exception is when the no-track
                	// string is showing.
                	PlaybackState state = this.radio.audioService.getState();
                	if (state == PlaybackState.Stopped && this.radio.statusText != null && !this.radio.statusText.equals(this.radio.getString(R.string.no_track))) {
                		text = "";
                	}
                }
            	this.radio.setTrackTitle(text);
            } else if ("com.mivorio.dev260045.app472730.broadcast.TRACK_CHANGED".equals(action)) {
                // Track changes need no handling here.
            } else if ("com.mivorio.dev260045.app472730.broadcast.ERROR".equals(action)) {
                // An error without a message leaves the current title in place.
                final String message = intent.getStringExtra("com.mivorio.dev260045.app472730.extra.ERROR_MESSAGE");
                if (message != null) {
                	this.radio.setTrackTitle(message);
                }
            }
        }
    }
}
