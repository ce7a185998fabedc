/*
 * Receives the audio service's state, position, now-playing text and error broadcasts for the
 * radio activity and writes the results into that activity's views and fields. It acts only while
 * the service is playing the activity's own playlist, so broadcasts about another playlist change
 * nothing on screen. The activity creates it with itself in onStart and unregisters it in onStop.
 * Most updates go through the activity's showTime, showTrackTitle and updatePlayPauseButtons,
 * which look up their views lazily.
 */
package com.mivorio.dev260045.app472730;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Kept for the receiver's lifetime; every branch reads and writes fields of this activity
 * directly.
 */
public class AudioServiceReceiver extends BroadcastReceiver {
  final Radio103568 radio;

  public AudioServiceReceiver(Radio103568 radio) {
    super();
    this.radio = radio;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    final String action = intent.getAction();
    // Gate for every action below: the service's current playlist must match the activity's
    // playlist.
    if (radio.isServiceOwnPlaylist()) {
      if ("com.mivorio.dev260045.app472730.broadcast.STATE_CHANGED".equals(action)) {
        final String stateString = intent.getStringExtra("com.mivorio.dev260045.app472730.extra.STATE");
        intent.getIntExtra("com.mivorio.dev260045.app472730.extra.PLAYER_TYPE", 0);
        // valueOf throws if the STATE extra is missing or is not a PlaybackState name.
        switch (PlaybackState.valueOf(stateString)) {
        // A new track is starting, so the title is taken from the service and the progress display
        // is reset to zero with the time text steady rather than blinking.
        case Preparing:
          if (radio.audioService != null) {
            final String title = radio.audioService.getNowPlayingText();
            radio.showTrackTitle(title);
          }

          this.radio.updatePlayPauseButtons(true);
          if (radio.progressHelper != null && radio.currentTimeView != null) {
            radio.progressHelper.stopBlinking();
            radio.currentTimeView.setVisibility(View.VISIBLE);
          }

          if (radio.seekBar != null) {
            radio.seekBar.setProgress(0);
          }
          radio.showTime("0:00");
          break;
        // The seek bar is looked up here if missing, because onStop drops the reference and this
        // path may run before anything else finds it again.
        case Stopped:
          if (radio.seekBar == null) {
            radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
          }

          if (radio.seekBar != null) {
            radio.seekBar.setProgress(0);
          }

          radio.showTime("0:00");
          this.radio.updatePlayPauseButtons(false);
          if (radio.progressHelper != null && radio.currentTimeView != null) {
            radio.progressHelper.stopBlinking();
            radio.currentTimeView.setVisibility(View.VISIBLE);
          }

          // The title is cleared only when it shows real text; the no-track placeholder is left as
          // it is.
          if (radio.statusText != null && !radio.statusText.equals(radio
                  .getString(R.string.no_track))) {
            radio.showTrackTitle("");
          }
          break;
        // refreshPlaybackUi also starts the once-a-second position updater while the service is
        // playing.
        case Playing:
          radio.refreshPlaybackUi();
          this.radio.updatePlayPauseButtons(true);
          if (radio.progressHelper != null && radio.currentTimeView != null) {
            radio.progressHelper.stopBlinking();
            radio.currentTimeView.setVisibility(View.VISIBLE);
          }

          break;
        // Blinking time text is the paused cue; every other state stops it and forces the time
        // view visible.
        case Paused:
          this.radio.updatePlayPauseButtons(false);
          if (radio.progressHelper != null) {
            radio.progressHelper.startBlinking();
          }
          break;
        default:
          break;
        }

        // The list is redrawn after every state change so rows showing play state stay current,
        // even for states that hit the default branch.
        final BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      } else if ("com.mivorio.dev260045.app472730.broadcast.POSITION_CHANGED".equals(action)) {
        // The same SEEK_POSITION extra drives both the seek bar and the time text, defaulting to 0
        // when absent; without a seek bar only the text is updated.
        if (radio.seekBar != null) {
          final int progress = intent.getIntExtra("com.mivorio.dev260045.app472730.extra.SEEK_POSITION", 0);
          radio.seekBar.setProgress(progress);
          radio.showTime(TimeFormat.format(progress));
        } else {
          final int position = intent.getIntExtra("com.mivorio.dev260045.app472730.extra.SEEK_POSITION", 0);
          radio.showTime(TimeFormat.format(position));
        }
      } else if ("com.mivorio.dev260045.app472730.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(
              action)) {
        String text = intent.getStringExtra("com.mivorio.dev260045.app472730.extra.NOW_PLAYING_TEXT");
        // An empty or missing text becomes the no-track placeholder; a real text is blanked while
        // the service is stopped and the title already shows something other than the placeholder.
        if (text == null || text.length() == 0) {
          text = radio.getString(R.string.no_track);
        } else if (radio.audioService != null && radio.audioService.getState() ==
                PlaybackState.Stopped) {
          if (radio.statusText != null && !radio.statusText.equals(radio
                  .getString(R.string.no_track))) {
            text = "";
          }
        }

        radio.showTrackTitle(text);
      } else if (!"com.mivorio.dev260045.app472730.broadcast.TRACK_CHANGED".equals(action)
              && "com.mivorio.dev260045.app472730.broadcast.ERROR".equals(action)) {
        // A null message leaves the current title as it is.
        final String msg = intent.getStringExtra("com.mivorio.dev260045.app472730.extra.ERROR_MESSAGE");
        if (msg != null) {
          radio.showTrackTitle(msg);
        }
      }
    }
  }
}
