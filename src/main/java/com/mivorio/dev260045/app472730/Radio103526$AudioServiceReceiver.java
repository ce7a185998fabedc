/*
 * Turns broadcasts from the audio service into updates of the list activity's play and pause
 * buttons, seek bar, time text and title line. Every broadcast is ignored unless the activity's
 * playlist is the one the service holds, as isPlayingPlaylist reports. STATE_CHANGED is mapped to
 * a PlaybackState that switches button visibility and time blinking, then redraws the list.
 * POSITION_CHANGED moves the seek bar and time text, and NOW_PLAYING_TEXT_CHANGED and ERROR set
 * the title line. The receiver reads and writes the activity's package-private fields directly, so
 * it only works with the activity it was built with.
 */
package com.mivorio.dev260045.app472730;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio103526$AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * Activity whose views, fields and service handle this receiver updates; set once in the
     * constructor.
     */
    final Radio103526 activity;

    public Radio103526$AudioServiceReceiver(final Radio103526 activity)
    {
        this.activity = activity;
    }
    
    @Override 
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // Checked once per broadcast. While another playlist owns the service, none of the
        // branches below touch the UI.
        boolean isPlayingPlaylist = activity.isPlayingPlaylist();

        if (isPlayingPlaylist)
        {
            if ("com.mivorio.dev260045.app472730.broadcast.STATE_CHANGED".equals(action))
            {
                String stateString = intent.getStringExtra("com.mivorio.dev260045.app472730.extra.STATE");
                intent.getIntExtra("com.mivorio.dev260045.app472730.extra.PLAYER_TYPE", 0);
                // The STATE extra must name a PlaybackState constant; valueOf throws if it is null
                // or unknown.
                PlaybackState state = PlaybackState.valueOf(stateString);
                // The STATE extra must name a PlaybackState constant, or valueOf throws before any
                // view is changed.
                switch (state)
                {
                    // Stopped rewinds the seek bar and time to 0:00, shows the play button and
                    // keeps the time text steady. The title is blanked unless it already reads
                    // no_track, so that message stays on screen.
                    case Stopped:
                        Radio103526.resetSeekBar(activity);
                        Radio103526.showPlayPauseButtons(activity, false);
                        Radio103526.stopTimeBlink(activity);
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                        {
                            activity.setTrackTitle("");
                        }
                        break;
                    // Paused swaps pause for play and starts blinking the current time.
                    case Paused:
                        Radio103526.showPlayPauseButtons(activity, false);
                        Radio103526.startTimeBlink(activity);
                        break;
                    // Preparing takes the title from the service and resets progress to zero
                    // before any position update for the new track is shown.
                    case Preparing:
                        if (activity.audioService != null)
                        {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        Radio103526.showPlayPauseButtons(activity, true);
                        Radio103526.stopTimeBlink(activity);
                        if (activity.seekBar != null)
                        {
                            activity.seekBar.setProgress(0);
                        }
                        Radio103526.showTimeText(activity, "0:00");
                        break;
                    // Playing lets updateNowPlaying refresh the time and reschedule the one-second
                    // progress poll, then shows the pause button and stops any blinking left from
                    // a pause.
                    case Playing:
                        Radio103526.hasSeekBar();
                        Radio103526.isStreamPlayer();
                        activity.updateNowPlaying();
                        Radio103526.showPlayPauseButtons(activity, true);
                        Radio103526.stopTimeBlink(activity);
                        break;
                    default:
                        break;
                }

                // The list is redrawn after every state change so its rows can reflect the new
                // state. The cast requires the list adapter to be a BaseAdapter.
                BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
                if (listAdapter != null)
                {
                    listAdapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev260045.app472730.broadcast.POSITION_CHANGED".equals(action))
            {
                // With a seek bar, both the bar and the time text follow SEEK_POSITION. Without
                // one, only the text does. A missing extra counts as position 0.
                if (activity.seekBar != null)
                {
                    int seekPos = intent.getIntExtra("com.mivorio.dev260045.app472730.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPos);
                    String timeText = Radio103526.formatTime(seekPos);
                    Radio103526.showTimeText(activity, timeText);
                }
                else
                {
                    Radio103526.isStreamPlayer();
                    int seekPos = intent.getIntExtra("com.mivorio.dev260045.app472730.extra.SEEK_POSITION", 0);
                    String timeText = Radio103526.formatTime(seekPos);
                    Radio103526.showTimeText(activity, timeText);
                }
            }
            else if ("com.mivorio.dev260045.app472730.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                Radio103526.showsNowPlayingText();
                String trackTitle = intent.getStringExtra("com.mivorio.dev260045.app472730.extra.NOW_PLAYING_TEXT");
                // An empty or missing text falls back to no_track. A real text arriving while the
                // service is Stopped is replaced by an empty title, unless the title line
                // currently shows no_track or nothing is recorded yet, in which case the incoming
                // text is shown.
                if (trackTitle == null || trackTitle.length() == 0)
                {
                    trackTitle = activity.getString(R.string.no_track);
                }
                else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped)
                {
                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                    {
                        trackTitle = "";
                    }
                }

                activity.setTrackTitle(trackTitle);
            }
            else if (!"com.mivorio.dev260045.app472730.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev260045.app472730.broadcast.ERROR".equals(action))
            {
                // TRACK_CHANGED passes through without effect. ERROR writes its message to the
                // title line only when the ERROR_MESSAGE extra is present.
                String message = intent.getStringExtra("com.mivorio.dev260045.app472730.extra.ERROR_MESSAGE");
                if (message != null)
                {
                    activity.setTrackTitle(message);
                }
            }
        }
    }
}
