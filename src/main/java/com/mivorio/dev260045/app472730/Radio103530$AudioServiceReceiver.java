/*
 * Mirrors the playback service's broadcasts onto the radio list activity's controls. A state
 * change resets or resumes the seek bar, time text, play and pause buttons, the blinking indicator
 * and the track title. A position broadcast moves the seek bar and time, and now-playing text or
 * error broadcasts replace the title. The receiver writes straight into the activity's
 * package-visible fields and calls its helpers. It ignores every broadcast while the service holds
 * a playlist other than the activity's.
 */
package com.mivorio.dev260045.app472730;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio103530$AudioServiceReceiver extends BroadcastReceiver {
	final Radio103530 activity;

	public Radio103530$AudioServiceReceiver(Radio103530 activity) {
		this.activity = activity;
	}

	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Playback of a different playlist leaves these controls untouched; this also drops
		// everything while the service reference is null.
		if (!this.activity.isPlayingThisPlaylist())
			return;
		if ("com.mivorio.dev260045.app472730.broadcast.STATE_CHANGED".equals(action)) {
			String stateName = intent.getStringExtra("com.mivorio.dev260045.app472730.extra.STATE");

			int playerType = intent.getIntExtra("com.mivorio.dev260045.app472730.extra.PLAYER_TYPE", 0);

			// Enum valueOf throws IllegalArgumentException on an unknown name and
			// NullPointerException when the STATE extra is missing.
			PlaybackState state = PlaybackState.valueOf(stateName);
			switch (state) {
			case Stopped:
				// The seek bar is looked up lazily because onStop clears the cached reference.
				if (this.activity.seekBar == null) {
					this.activity.seekBar = ((SeekBar) this.activity.findViewById(R.id.seekbar));
				}
				if (this.activity.seekBar != null)
					this.activity.seekBar.setProgress(0);
				this.activity.setTimeText("0:00");
				this.activity.updatePlayPauseButtons(false);

				if ((this.activity.progressIndicator != null) && (this.activity.currentTimeView != null)) {
					this.activity.progressIndicator.stopBlinking();
					this.activity.currentTimeView.setVisibility(View.VISIBLE);
				}

				// The title is blanked on stop unless it already reads the no-track text, so that
				// placeholder stays.
				if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track)))
					this.activity.setTrackTitle("");
				break;
			case Preparing:
				if (this.activity.audioService != null)
					this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
				this.activity.updatePlayPauseButtons(true);
				if ((this.activity.progressIndicator != null) && (this.activity.currentTimeView != null)) {
					this.activity.progressIndicator.stopBlinking();
					this.activity.currentTimeView.setVisibility(View.VISIBLE);
				}
				if (this.activity.seekBar != null)
					this.activity.seekBar.setProgress(0);
				this.activity.setTimeText("0:00");
				break;
			case Playing:
				this.activity.refreshPlaybackUi();
				this.activity.updatePlayPauseButtons(true);

				if ((this.activity.progressIndicator != null) && (this.activity.currentTimeView != null)) {
					this.activity.progressIndicator.stopBlinking();
					this.activity.currentTimeView.setVisibility(View.VISIBLE);
				}
				break;
			case Paused:
				// Paused keeps the time visible and makes the indicator blink instead of resetting
				// the position.
				this.activity.updatePlayPauseButtons(false);
				if (this.activity.progressIndicator != null) {
					this.activity.progressIndicator.startBlinking();
				}
				break;
			default:
				break;
			}
			// Each state broadcast redraws the list rows, whichever case ran.
			BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		} else if ("com.mivorio.dev260045.app472730.broadcast.POSITION_CHANGED".equals(action)) {
			// With no seek bar only the time label follows the position.
			if (this.activity.seekBar != null) {
				int pos = intent.getIntExtra("com.mivorio.dev260045.app472730.extra.SEEK_POSITION", 0);

				this.activity.seekBar.setProgress(pos);
				this.activity.setTimeText(TimeFormat.format(pos));
			} else {
				int pos = intent.getIntExtra("com.mivorio.dev260045.app472730.extra.SEEK_POSITION", 0);

				this.activity.setTimeText(TimeFormat.format(pos));
			}
		} else if ("com.mivorio.dev260045.app472730.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			String text = intent.getStringExtra("com.mivorio.dev260045.app472730.extra.NOW_PLAYING_TEXT");

			// Missing or empty text becomes the no-track string. Non-empty text is blanked while
			// the service is stopped, unless the title already reads no-track.
			if ((text == null) || (text.length() == 0)) {
				text = this.activity.getString(R.string.no_track);
			} else if ((this.activity.audioService != null) 
					&& (this.activity.audioService.getState() == PlaybackState.Stopped) 
					&& (this.activity.statusText != null) 
					&& (!this.activity.statusText.equals(this.activity.getString(R.string.no_track)))) {
				text = "";
			}

			this.activity.setTrackTitle(text);
		} else if ("com.mivorio.dev260045.app472730.broadcast.ERROR".equals(action)) {
			String errorMessage = intent.getStringExtra("com.mivorio.dev260045.app472730.extra.ERROR_MESSAGE");
			
			if (errorMessage != null)
				this.activity.setTrackTitle(errorMessage);
		}
	}
}
