/*
 * Relays the audio service's broadcasts to the Radio103594 activity's player controls. The
 * activity creates and registers the receiver in onStart. Every broadcast is dropped unless
 * activity.isPlayingPlaylist() holds, that is, unless the service plays the same playlist the
 * activity shows. STATE_CHANGED switches on the PlaybackState named in its extra to set the play
 * or pause button, the elapsed-time blink, the seek bar and the title, then redraws the list.
 * POSITION_CHANGED moves the seek bar and time text, NOW_PLAYING_TEXT_CHANGED sets the title, and
 * ERROR shows its message as the title.
 */
package com.mivorio.dev260045.app472730;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio103594$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * All reads and writes go through this activity's package-visible fields and static bridge
     * methods.
     */
    final Radio103594 activity;

    public Radio103594$AudioServiceReceiver(Radio103594 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Gate for the whole method: while audioService or playlist is null, or the service's
        // playlist is not the same playlist, no broadcast changes anything on screen.
        boolean isPlayMode = activity.isPlayingPlaylist();
        if (isPlayMode) {
            if ("com.mivorio.dev260045.app472730.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev260045.app472730.extra.STATE");
                intent.getIntExtra("com.mivorio.dev260045.app472730.extra.PLAYER_TYPE", 0);
                // The STATE extra must hold the exact name of a PlaybackState constant;
                // Enum.valueOf throws IllegalArgumentException for any other name and
                // NullPointerException when the extra is missing.
                switch (PlaybackState.valueOf(state)) {
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        // A track is starting, so the pause button shows, blinking stops and the
                        // position restarts at 0 on both the seek bar and the time text.
                        Radio103594.updatePlayButtonsFor(activity, true);
                        Radio103594.stopTimeBlinking(activity);
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        Radio103594.setTimeTextFor(activity, "0:00");
                        break;
                    case Stopped:
                        // resetSeekBar looks the bar up again if needed before rewinding it and
                        // the text to 0:00.
                        Radio103594.resetSeekBar(activity);
                        Radio103594.updatePlayButtonsFor(activity, false);
                        Radio103594.stopTimeBlinking(activity);
                        // The title is blanked only when it shows something other than
                        // R.string.no_track, so the no-track text stays visible after a stop.
                        if (activity.statusText != null && !activity.statusText.equals(
                                activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        Radio103594.isSeekingEnabled();
                        Radio103594.isTimeDisplayEnabled();
                        // updateProgress re-reads title and position from the service and
                        // schedules the one-second tick.
                        activity.updateProgress();
                        Radio103594.updatePlayButtonsFor(activity, true);
                        Radio103594.stopTimeBlinking(activity);
                        break;
                    case Paused:
                        Radio103594.updatePlayButtonsFor(activity, false);
                        Radio103594.startTimeBlinking(activity);
                        break;
                    default:
                        break;
                }
                // Redraws every row after any state change; the adapter is null until setupList
                // has run, hence the check.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev260045.app472730.broadcast.POSITION_CHANGED".equals(action)) {
                // With a seek bar the position sets both the bar progress and the time text;
                // without one only the text changes. A missing extra counts as 0.
                if (activity.seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev260045.app472730.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    Radio103594.setTimeTextFor(activity, Radio103594.formatTime(seekPosition));
                } else {
                    Radio103594.isTimeDisplayEnabled();
                    int seekPosition = intent.getIntExtra("com.mivorio.dev260045.app472730.extra.SEEK_POSITION", 0);
                    Radio103594.setTimeTextFor(activity, Radio103594.formatTime(seekPosition));
                }
            } else if ("com.mivorio.dev260045.app472730.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Radio103594.isNowPlayingEnabled();
                String message = intent.getStringExtra("com.mivorio.dev260045.app472730.extra.NOW_PLAYING_TEXT");
                // Empty or missing text falls back to R.string.no_track.
                if (message == null || message.length() == 0) {
                    message = activity.getString(R.string.no_track);
                } else {
                    // A non-empty text is replaced by an empty title when the service is Stopped
                    // and the title isn't already the no-track text, matching what the Stopped
                    // case leaves on screen.
                    if (activity.audioService != null
                            && activity.audioService.getState() == PlaybackState.Stopped
                            && activity.statusText != null
                            && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        message = "";
                    }
                }
                activity.setTrackTitle(message);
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
