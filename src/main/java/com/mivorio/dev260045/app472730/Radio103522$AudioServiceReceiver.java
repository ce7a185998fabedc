/*
 * Turns playback broadcasts into screen updates on the list activity it was constructed with.
 * STATE_CHANGED switches on the named PlaybackState to set the play/pause buttons, the time blink,
 * the seek bar and the title, and then redraws the list. POSITION_CHANGED moves the seek bar and
 * the time text. NOW_PLAYING_TEXT_CHANGED and ERROR replace the title text.
 */
package com.mivorio.dev260045.app472730;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio103522$AudioServiceReceiver
		extends BroadcastReceiver {
	final Radio103522 activity;

	public Radio103522$AudioServiceReceiver(Radio103522 radio103522) {
		activity = radio103522;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Checked before the action is looked at, so broadcasts about a playlist other than the
		// activity's, or arriving before the service is bound, change nothing.
		if (!activity.isPlayingThisPlaylist()) {
			return;
		}
		if ("com.mivorio.dev260045.app472730.broadcast.STATE_CHANGED".equals(action)) {
			String stateString = intent.getStringExtra("com.mivorio.dev260045.app472730.extra.STATE");
			intent.getIntExtra("com.mivorio.dev260045.app472730.extra.PLAYER_TYPE", 0);
			PlaybackState playbackState = PlaybackState.valueOf(stateString);
			switch (playbackState) {
				// Preparing shows the pause button with the service's title and puts the position
				// back to 0:00.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					activity.stopTimeBlink();
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeText("0:00");
					break;
				case Stopped:
					activity.resetPlaybackDisplay();
					activity.updatePlayPauseButtons(false);
					activity.stopTimeBlink();
					// On stop the title is blanked unless it is null or already the no_track text,
					// which is then left showing.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				case Playing:
					activity.refreshPlaybackUi();
					activity.updatePlayPauseButtons(true);
					activity.stopTimeBlink();
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					activity.startTimeBlink();
					break;
			}
			// Redraws the rows after any state change; the list adapter is cast to BaseAdapter.
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if ("com.mivorio.dev260045.app472730.broadcast.POSITION_CHANGED".equals(action)) {
			if (activity.seekBar != null) {
				int position = intent.getIntExtra("com.mivorio.dev260045.app472730.extra.SEEK_POSITION", 0);
				activity.seekBar.setProgress(position);
				activity.setTimeText(TimeFormat.format(position));
			} else {
				int position = intent.getIntExtra("com.mivorio.dev260045.app472730.extra.SEEK_POSITION", 0);
				activity.setTimeText(TimeFormat.format(position));
			}
		} else if ("com.mivorio.dev260045.app472730.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			final String text = intent . getStringExtra ("com.mivorio.dev260045.app472730.extra.NOW_PLAYING_TEXT");
			if (text == null || text.length() == 0) {
				activity.setTrackTitle(activity.getString(R.string.no_track));
			} else {
				String title = "";
				// While the service is stopped and a real title is showing, the new text blanks it
				// instead. Stopped with "Listening to X" shown, text "Y" gives "". Stopped with
				// no_track shown, or not stopped at all, shows "Y".
				boolean trackStopped = (activity.audioService != null && activity.audioService.getState ()
						== PlaybackState.Stopped);
				if (!(trackStopped && activity.statusText != null &&
						!activity.statusText.equals(activity.getString(R.string.no_track)))) {
					title = text;
				}
				activity.setTrackTitle(title);
			}
		} else if ("com.mivorio.dev260045.app472730.broadcast.TRACK_CHANGED".equals(action)) {
		} else if ("com.mivorio.dev260045.app472730.broadcast.ERROR".equals(action)) {
			final String message = intent . getStringExtra ("com.mivorio.dev260045.app472730.extra.ERROR_MESSAGE");
			// A null error message leaves the title unchanged.
			if (message != null) {
				activity.setTrackTitle(message);
			}
		}
	}
}
