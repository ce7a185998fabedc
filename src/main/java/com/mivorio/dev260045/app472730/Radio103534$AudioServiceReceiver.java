/*
 * Reacts to playback broadcasts from the audio service by updating the radio activity's play and
 * pause buttons, seek bar, time text and track title. Every action is ignored unless
 * isPlayingThisPlaylist() holds, so playback of another playlist never changes this screen. State
 * names are parsed into PlaybackState, and a missing or unknown name drops the broadcast before
 * any view is touched. The receiver reads and writes the activity's package-private fields
 * directly, and looks up the seek bar again when onStop has cleared it.
 */
package com.mivorio.dev260045.app472730;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio103534$AudioServiceReceiver extends BroadcastReceiver
{
	/**
	 * The activity whose views and service reference this receiver updates. The constructor sets
	 * it once.
	 */
	final Radio103534 radio;

	public Radio103534$AudioServiceReceiver(Radio103534 radio) {
		super();
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (radio.isPlayingThisPlaylist()) {
			if ("com.mivorio.dev260045.app472730.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.mivorio.dev260045.app472730.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev260045.app472730.extra.PLAYER_TYPE", 0);

				// Only change local display state if we are playing current playlist
				PlaybackState state = parseState(stateName);
				if (state == null) {
					return;
				}
				switch(state) {
					// Preparing shows the pause button and resets the progress to 0 and the time
					// to "0:00" before the new track reports any positions.
					case Preparing: 
						// If service running, update title from service
						if (radio.audioService != null) {
							radio.setTrackTitle(radio.audioService.getNowPlayingText());
						}
						radio.updatePlayPauseButtons(true);
						// Blinking stops and the time becomes visible again only when both the
						// poller and the time view exist. A pause may have left the time blinking.
						if (radio.progressPoller != null && radio.timeCurrentView != null) {
							radio.progressPoller.stopBlinking();
							radio.timeCurrentView.setVisibility(View.VISIBLE);
						}
						if (radio.seekBar != null) {
							radio.seekBar.setProgress(0);
						}
						radio.setTimeText("0:00");
						break;
					case Stopped:
						// onStop clears the seek bar reference, so it is looked up again here
						// before it is reset.
						if (radio.seekBar == null) {
							radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
						}
						if (radio.seekBar != null) {
							radio.seekBar.setProgress(0);
						}
						radio.setTimeText("0:00");
						radio.updatePlayPauseButtons(false);
						if (radio.progressPoller != null && radio.timeCurrentView != null) {
							radio.progressPoller.stopBlinking();
							radio.timeCurrentView.setVisibility(View.VISIBLE);
						}
						if (radio.statusText == null || radio.statusText.equals(radio.getString(R.string.no_track))) {
							// don't need to do anything here
						}
						else {
							// clear meta data, but not error messages
							radio.setTrackTitle("");
						}
						break;
					case Playing: 
						// refreshPlaybackUi re-posts the time updater one second later while the
						// service is playing.
						radio.refreshPlaybackUi();
						radio.updatePlayPauseButtons(true);
						if (radio.progressPoller != null && radio.timeCurrentView != null) {
							radio.progressPoller.stopBlinking();
							radio.timeCurrentView.setVisibility(View.VISIBLE);
						}
						break;
					case Paused: 
						// Paused keeps the current position and makes the time display blink
						// instead of clearing it.
						radio.updatePlayPauseButtons(false);
						if (radio.progressPoller != null) {
							radio.progressPoller.startBlinking();
						}
						break;
					default:
						break;
				}
				// Force list refresh to show play indicator
				BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev260045.app472730.broadcast.POSITION_CHANGED".equals(action)) {
				// SEEK_POSITION defaults to 0 when absent. The time text is updated whether or not
				// a seek bar exists.
				if (radio.seekBar != null) {
					int seekPosition = intent.getIntExtra("com.mivorio.dev260045.app472730.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(seekPosition);
					String timeStr = TimeFormat.format(seekPosition);
					radio.setTimeText(timeStr);
				}
				else {
					int seekPosition = intent.getIntExtra("com.mivorio.dev260045.app472730.extra.SEEK_POSITION", 0);
					String timeStr = TimeFormat.format(seekPosition);
					radio.setTimeText(timeStr);
				}
			}
			else if ("com.mivorio.dev260045.app472730.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String statusText = intent.getStringExtra("com.mivorio.dev260045.app472730.extra.NOW_PLAYING_TEXT");
				// A missing or empty text is replaced by the no_track placeholder.
				if (statusText == null || statusText.length() == 0) {
					statusText = radio.getString(R.string.no_track);
				}
				else {
					// While the service is stopped, incoming metadata is blanked unless the
					// current title is null or the placeholder, as in the Stopped branch above.
					if (radio.audioService != null && radio.audioService.getState() == PlaybackState.Stopped) {
						if (radio.statusText == null || radio.statusText.equals(radio.getString(R.string.no_track))) {
							// don't need to do anything here
						}
						else {
							// clear meta data, but not error messages
							statusText = "";
						}
					}
				}
				// Use set method, so update gets tracked
				radio.setTrackTitle(statusText);
			}
			else if ("com.mivorio.dev260045.app472730.broadcast.TRACK_CHANGED".equals(action)) {
			}			
			else if ("com.mivorio.dev260045.app472730.broadcast.ERROR".equals(action)) {
				String errMsg = intent.getStringExtra("com.mivorio.dev260045.app472730.extra.ERROR_MESSAGE");
				// A broadcast without a message leaves the title unchanged.
				if (errMsg != null) {
					// change this to status text
					radio.setTrackTitle(errMsg);
				}
			}
		}
	}

	/**
	 * Maps a state name to PlaybackState and returns null for null or for any name valueOf
	 * rejects. Because valueOf is case-sensitive, "Playing" yields Playing while "playing" yields
	 * null.
	 */
	private static PlaybackState parseState(String stateName) {
		if (stateName == null) {
			return null;
		}
		try {
			return PlaybackState.valueOf(stateName);
		}
		catch (IllegalArgumentException ex) {
			return null;
		}
	}
}
