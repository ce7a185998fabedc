/*
 * Turns the audio service's broadcasts into updates of the Radio103564 playback controls, using
 * the activity's package-private fields and helpers. It handles state changes, position ticks,
 * now-playing text and errors. The activity registers it in onStart and unregisters it in onStop.
 * Every branch is skipped unless the activity's playlist is the one the service holds.
 */
package com.mivorio.dev260045.app472730;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio103564$AudioServiceReceiver extends BroadcastReceiver {
    final Radio103564 activity;

    public Radio103564$AudioServiceReceiver(final Radio103564 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();

        // Only update the controls if this activity's playlist is playing
        if (activity.isPlayingPlaylist()) {
            // The STATE extra must name a PlaybackState constant, because valueOf throws for any
            // other string.
            if ("com.mivorio.dev260045.app472730.broadcast.STATE_CHANGED".equals(action)) {
                String stateExtra = intent.getStringExtra("com.mivorio.dev260045.app472730.extra.STATE");
                intent.getIntExtra("com.mivorio.dev260045.app472730.extra.PLAYER_TYPE", 0);
                PlaybackState newState = PlaybackState.valueOf(stateExtra);

                switch (newState) {
                    // Preparing resets the shown position to the start and shows the service's
                    // now-playing text. The pause button is shown at once so the controls match
                    // the coming playback.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayButtons(true);
                        activity.stopProgressIndicator();

                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");

                        break;
                    // Stopped clears the title only when it is not the no_track placeholder, so
                    // that message stays on screen after playback ends.
                    case Stopped:
                        activity.resetSeekBar();
                        activity.updatePlayButtons(false);
                        activity.stopProgressIndicator();

                        if ((activity.statusText != null) && (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
                            activity.setTrackTitle("");
                        }

                        break;
                    case Playing:
                        activity.updatePlaybackUi();
                        activity.updatePlayButtons(true);
                        activity.stopProgressIndicator();

                        break;
                    // Paused starts the blinking progress indicator, and the Playing and Preparing
                    // branches stop it again.
                    case Paused:
                        activity.updatePlayButtons(false);
                        activity.startProgressIndicator();

                        break;
                    default:
                        break;
                }

                // The rows are redrawn after every state change so the list can reflect the new
                // playback state of the current track.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev260045.app472730.broadcast.POSITION_CHANGED".equals(action)) {
                // The time text is updated whether or not the seek bar has been looked up yet; the
                // seek bar is moved only when it exists.
                if (activity.seekBar != null) {
                    final int seekPosition = intent.getIntExtra(
                            "com.mivorio.dev260045.app472730.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    activity.setTimeText(TimeFormat.format(seekPosition));
                } else {
                    final int seekPosition = intent.getIntExtra(
                            "com.mivorio.dev260045.app472730.extra.SEEK_POSITION", 0);
                    activity.setTimeText(TimeFormat.format(seekPosition));
                }
            } else if ("com.mivorio.dev260045.app472730.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.mivorio.dev260045.app472730.extra.NOW_PLAYING_TEXT");
                // An empty or missing text shows the no_track string. While the service is
                // stopped, a real title is replaced with "" unless the placeholder is already
                // showing, which matches the Stopped branch above.
                if ((text == null) || (text.length() == 0)) {
                    text = activity.getString(R.string.no_track);
                } else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped
                        && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    text = "";
                }
                activity.setTrackTitle(text);
            } else if (!"com.mivorio.dev260045.app472730.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev260045.app472730.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev260045.app472730.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
