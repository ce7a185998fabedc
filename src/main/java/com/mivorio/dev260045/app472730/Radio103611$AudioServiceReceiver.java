/*
 * Turns the playback service's broadcasts into updates of the activity's controls, but only while
 * the bound service is playing the activity's own playlist. A state change is switched on its
 * PlaybackState name to set the play or pause button, start or stop the blinking time, reset the
 * position and adjust the track title. After that the list adapter is told to redraw, so rows
 * reflect the new state. Position broadcasts move the seek bar and time text, now-playing
 * broadcasts set the title, and error broadcasts put the error message in the title.
 */
package com.mivorio.dev260045.app472730;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio103611$AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * Activity handed in by onStart when it registers this receiver; the handlers read and write
     * its package-private fields and call its static helpers.
     */
    final Radio103611 activity;

    public Radio103611$AudioServiceReceiver(Radio103611 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String state;
        String display;
        BaseAdapter adapter;
        String action = intent.getAction();
        // Broadcasts are dropped unless the service is bound and holds a playlist that
        // isSamePlaylist with the activity's, so playback of another list leaves this screen
        // alone.
        if (activity.isServicePlayingPlaylist()) {
            if ("com.mivorio.dev260045.app472730.broadcast.STATE_CHANGED".equals(action)) {
                state = intent.getStringExtra("com.mivorio.dev260045.app472730.extra.STATE");
                intent.getIntExtra("com.mivorio.dev260045.app472730.extra.PLAYER_TYPE", 0);
                // Enum valueOf throws IllegalArgumentException for a name that is not a
                // PlaybackState constant, and NullPointerException when the STATE extra is
                // missing.
                PlaybackState playbackState = PlaybackState.valueOf(state);
                switch (playbackState) {
                    // Preparing is passed as playing, so the pause button shows while the track
                    // loads; the title is taken from the service and the seek bar and time start
                    // again at 0:00.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        Radio103611.setPlayPauseVisibility(activity, true);
                        Radio103611.stopTimeBlink(activity);
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        Radio103611.updateTimeText(activity, "0:00");
                        break;
                    // Stopped shows the play button and resets the seek bar and time to 0:00.
                    case Stopped:
                        Radio103611.resetSeekBar(activity);
                        Radio103611.setPlayPauseVisibility(activity, false);
                        Radio103611.stopTimeBlink(activity);
                        // The title is blanked unless it currently holds the no-track text, which
                        // is kept so the user still sees it.
                        if (activity.statusText != null
                            && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    // updatePlaybackUi sets the time from the service's position and reposts the
                    // once-a-second position updater.
                    case Playing:
                        Radio103611.usesSeekBar();
                        Radio103611.isRadio();
                        activity.updatePlaybackUi();
                        Radio103611.setPlayPauseVisibility(activity, true);
                        Radio103611.stopTimeBlink(activity);
                        break;
                    // Paused shows the play button and blinks the time text until a later
                    // Preparing or Playing state stops it.
                    case Paused:
                        Radio103611.setPlayPauseVisibility(activity, false);
                        Radio103611.startTimeBlink(activity);
                        break;
                    default:
                        break;
                }
                // Rows are redrawn after each state change; the cast requires the list adapter to
                // be a BaseAdapter.
                adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev260045.app472730.broadcast.POSITION_CHANGED".equals(action)) {
                // seekBar is only set once resetSeekBar has looked it up, and onStop clears it
                // again, so without it only the time text follows the SEEK_POSITION extra, which
                // defaults to 0.
                if (activity.seekBar != null) {
                    int positionSecs = intent.getIntExtra("com.mivorio.dev260045.app472730.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(positionSecs);
                    Radio103611.updateTimeText(activity, Radio103611.formatTime(positionSecs));
                }
                else {
                    Radio103611.isRadio();
                    int positionSecs = intent.getIntExtra("com.mivorio.dev260045.app472730.extra.SEEK_POSITION", 0);
                    Radio103611.updateTimeText(activity, Radio103611.formatTime(positionSecs));
                }
            } else if ("com.mivorio.dev260045.app472730.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Radio103611.showsNowPlayingText();
                display = intent.getStringExtra("com.mivorio.dev260045.app472730.extra.NOW_PLAYING_TEXT");
                // A missing or empty text is replaced by the no-track string.
                if (display != null
                    && display.length() != 0) {
                    // A stopped player clears the title unless nothing was showing.
                    if (activity.audioService != null
                        && activity.audioService.getState() == PlaybackState.Stopped
                        && activity.statusText != null
                        && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        display = "";
                    }
                }
                else {
                    display = activity.getString(R.string.no_track);
                }
                activity.setTrackTitle(display);
            } else if (!"com.mivorio.dev260045.app472730.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev260045.app472730.broadcast.ERROR".equals(action)) {
                String error = intent.getStringExtra("com.mivorio.dev260045.app472730.extra.ERROR_MESSAGE");
                if (error != null) {
                    activity.setTrackTitle(error);
                }
            }
        }
    }
}
