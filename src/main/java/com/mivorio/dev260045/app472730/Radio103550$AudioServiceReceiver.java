/*
 * Mirrors audio service broadcasts onto the activity's controls, but only while that service is
 * playing the activity's own playlist. onReceive switches on the action. State changes set the
 * buttons, blinking time, progress and title, then redraw the list. Position changes move the seek
 * bar and time text, and now-playing text and error messages go to the title. The receiver reaches
 * straight into the activity's package-private members, which register it in onStart and
 * unregister it in onStop.
 */
package com.mivorio.dev260045.app472730;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio103550$AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * Set once by the constructor; every branch reads views, the bound service and the status text
     * through it.
     */
    final Radio103550 activity;

    public Radio103550$AudioServiceReceiver(Radio103550 target)
    {
        activity = target;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        final String action = intent.getAction();

        // Every action is dropped unless the bound service holds the same playlist as the
        // activity; isServicePlayingPlaylist also returns false while the service or the playlist
        // is null.
        if (activity.isServicePlayingPlaylist())
        {
            if ("com.mivorio.dev260045.app472730.broadcast.STATE_CHANGED".equals(action))
            {
                final String stateStr = intent.getStringExtra("com.mivorio.dev260045.app472730.extra.STATE");
                intent.getIntExtra("com.mivorio.dev260045.app472730.extra.PLAYER_TYPE", 0);

                // The STATE extra must be the exact name of a PlaybackState constant; Enum.valueOf
                // throws for an unknown name and for a missing, null one.
                switch (PlaybackState.valueOf(stateStr))
                {
                case Playing:
                    activity.refreshPlaybackState();
                    activity.updatePlayPauseButtons(true);
                    activity.stopTimeBlink();

                    break;

                // Preparing starts a new track from scratch: the title comes from the service, and
                // the bar and time are zeroed before any position broadcast arrives.
                case Preparing:
                    if (activity.audioService != null)
                    {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }

                    activity.updatePlayPauseButtons(true);
                    activity.stopTimeBlink();

                    if (activity.seekBar != null)
                    {
                        activity.seekBar.setProgress(0);
                    }

                    activity.setTimeText("0:00");

                    break;

                case Paused:
                    activity.updatePlayPauseButtons(false);
                    activity.startTimeBlink();

                    break;

                case Stopped:
                    activity.resetProgress();
                    activity.updatePlayPauseButtons(false);
                    activity.stopTimeBlink();

                    // The title is cleared only when it is not already the no_track placeholder,
                    // so that placeholder stays visible after a stop.
                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                    {
                        activity.setTrackTitle("");
                    }

                    break;

                default:
                    break;
                }

                // Redrawn after every state broadcast, including states the switch ignores, so the
                // list rows follow the new state.
                final BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev260045.app472730.broadcast.POSITION_CHANGED".equals(action))
            {
                // The seek bar is null after onStop until resetProgress looks it up again; the
                // time text is still set from the same SEEK_POSITION extra, which defaults to 0.
                if (activity.seekBar != null)
                {
                    final int newPosition = intent.getIntExtra("com.mivorio.dev260045.app472730.extra.SEEK_POSITION", 0);

                    activity.seekBar.setProgress(newPosition);
                    activity.setTimeText(TimeFormat.format(newPosition));
                }
                else
                {
                    final int newPosition = intent.getIntExtra("com.mivorio.dev260045.app472730.extra.SEEK_POSITION", 0);

                    activity.setTimeText(TimeFormat.format(newPosition));
                }
            }
            else if ("com.mivorio.dev260045.app472730.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev260045.app472730.extra.NOW_PLAYING_TEXT");

                // A missing or empty text shows the no_track placeholder instead of a blank title.
                if (nowPlayingText == null || nowPlayingText.length() == 0)
                {
                    nowPlayingText = activity.getString(R.string.no_track);
                }
                else
                {
                    if (activity.audioService != null &&
                        activity.audioService.getState() == PlaybackState.Stopped &&
                        activity.statusText != null &&
                        !activity.statusText.equals(activity.getString(R.string.no_track)))
                    {
                        // Keep the title cleared while playback is stopped.
                        nowPlayingText = "";
                    }
                }

                activity.setTrackTitle(nowPlayingText);
            }
            else if ("com.mivorio.dev260045.app472730.broadcast.TRACK_CHANGED".equals(action))
            {
            }
            else if ("com.mivorio.dev260045.app472730.broadcast.ERROR".equals(action))
            {
                // A null message leaves the current title in place.
                final String errorMessage = intent.getStringExtra("com.mivorio.dev260045.app472730.extra.ERROR_MESSAGE");

                if (errorMessage != null)
                {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
