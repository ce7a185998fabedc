/*
 * Mirrors playback broadcasts from the audio service into the radio list activity's controls: the
 * title line, the play and pause buttons, the seek bar, the elapsed time and the blinking time
 * display. A broadcast is acted on only while the activity's playlist is the one the service
 * holds, so news about another playlist never touches this screen. State changes also redraw the
 * list adapter so rows follow the current track. Position, now-playing text and error broadcasts
 * only change the time or title text.
 */
package com.mivorio.dev260045.app472730;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * The activity creates and registers this receiver in onStart and unregisters it in onStop, so it
 * only runs between those two calls.
 */
public class Radio103542$AudioServiceReceiver extends BroadcastReceiver
{
    final Radio103542 activity;

    public Radio103542$AudioServiceReceiver(Radio103542 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // isPlayingPlaylist needs both a service reference and a matching playlist; if either is
        // missing, every action, including errors, is dropped.
        if (activity.isPlayingPlaylist()) {
            if ("com.mivorio.dev260045.app472730.broadcast.STATE_CHANGED".equals(action)) {
                final String stateName = intent.getStringExtra("com.mivorio.dev260045.app472730.extra.STATE");
                intent.getIntExtra("com.mivorio.dev260045.app472730.extra.PLAYER_TYPE", 0);
                // valueOf throws IllegalArgumentException for a name that is not a PlaybackState
                // constant and NullPointerException when the STATE extra is absent, so a state
                // broadcast must carry a valid constant name.
                switch (PlaybackState.valueOf(stateName)) {
                    // Preparing resets the display for a new track: the title comes from the
                    // service, pause replaces play, the time stops blinking and is shown, and seek
                    // bar and time go back to 0:00.
                    case Preparing: {
                        if (activity.audioService != null) {
                            activity.setTitleText(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPause(true);
                        if (activity.controlsHelper != null) {
                            if (activity.timeView != null) {
                                activity.controlsHelper.stopBlinking();
                                activity.timeView.setVisibility(View.VISIBLE);
                            }
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        break;
                    }
                    // Playing takes title and time from the service through updateNowPlaying,
                    // which also schedules the once-a-second position updater while the service is
                    // playing.
                    case Playing: {
                        activity.updateNowPlaying();
                        activity.updatePlayPause(true);
                        if (activity.controlsHelper != null) {
                            if (activity.timeView != null) {
                                activity.controlsHelper.stopBlinking();
                                activity.timeView.setVisibility(View.VISIBLE);
                            }
                            break;
                        }
                        break;
                    }
                    // Paused brings play back and starts the time view blinking as the paused cue.
                    case Paused: {
                        activity.updatePlayPause(false);
                        if (activity.controlsHelper != null) {
                            activity.controlsHelper.startBlinking();
                            break;
                        }
                        break;
                    }
                    case Stopped: {
                        // onStop nulls seekBar, so it is looked up again here before being reset
                        // to 0.
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        activity.updatePlayPause(false);
                        if (activity.controlsHelper != null) {
                            if (activity.timeView != null) {
                                activity.controlsHelper.stopBlinking();
                                activity.timeView.setVisibility(View.VISIBLE);
                            }
                        }
                        // The title is cleared on stop unless it already shows the no_track
                        // placeholder, so that placeholder stays visible after a stop.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTitleText("");
                        }
                        break;
                    }
                    default:
                }
                // Every state change, including ones with no case above, redraws the list so rows
                // show the new playback state.
                final BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev260045.app472730.broadcast.POSITION_CHANGED".equals(action)) {
                // The position extra defaults to 0 when absent; the time text is written either
                // way and the seek bar only when the activity already holds one.
                if (activity.seekBar != null) {
                    final int pos = intent.getIntExtra("com.mivorio.dev260045.app472730.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(pos);
                    activity.setTimeText(TimeFormat.format(pos));
                }
                else {
                    final int pos = intent.getIntExtra("com.mivorio.dev260045.app472730.extra.SEEK_POSITION", 0);
                    activity.setTimeText(TimeFormat.format(pos));
                }
            }
            else if ("com.mivorio.dev260045.app472730.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // A missing or empty text falls back to no_track. A non-empty text is blanked when
                // the service is stopped and the title is not the placeholder, matching the
                // clearing done on Stopped.
                String text = intent.getStringExtra("com.mivorio.dev260045.app472730.extra.NOW_PLAYING_TEXT");
                if (text != null && text.length() != 0) {
                    if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped
                            && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        text = "";
                    }
                }
                else {
                    text = activity.getString(R.string.no_track);
                }
                activity.setTitleText(text);
            }
            else if ("com.mivorio.dev260045.app472730.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev260045.app472730.extra.ERROR_MESSAGE");
                // A null error message leaves the current title as it was.
                if (message != null) {
                    activity.setTitleText(message);
                }
            }
        }
    }
}
