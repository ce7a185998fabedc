/*
 * Turns the audio service's broadcasts into screen updates on a Radio103559 activity. State
 * changes drive the play and pause buttons, seek bar, elapsed time, title and blinking progress
 * indicator; position broadcasts move the seek bar and time; text and error broadcasts replace the
 * title. It reads and writes the activity's package-visible fields directly, and every view it
 * touches is null-checked because the activity clears some of them or looks them up lazily.
 * Broadcasts are acted on only while the service is playing the activity's own playlist.
 */
package com.mivorio.dev260045.app472730;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio103559$AudioServiceReceiver extends BroadcastReceiver {

    final Radio103559 activity;

    public Radio103559$AudioServiceReceiver(Radio103559 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // isPlayingOwnPlaylist is also false while audioService is null, so broadcasts that arrive
        // then, or while another playlist plays, leave the screen untouched.
        if(activity.isPlayingOwnPlaylist()) {
            if("com.mivorio.dev260045.app472730.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev260045.app472730.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev260045.app472730.extra.PLAYER_TYPE", 0);
                // The state extra must hold the exact name of a PlaybackState constant, since
                // valueOf throws on a null or unknown name.
                PlaybackState state = PlaybackState.valueOf(stateName);

                switch(state) {
                    // While playing, updateNowPlaying sets the time, the pause button replaces
                    // play, and the indicator stops blinking so the time shows steadily.
                    case Playing:
                        activity.updateNowPlaying();

                        activity.updatePlayButtons(true);
                        if(activity.progressIndicator != null && activity.timeCurrentView != null) {
                            activity.progressIndicator.stopBlinking();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }

                        break;
                    case Stopped:
                        // The activity's onStop nulls seekBar, so it is looked up again here
                        // before being reset to the start.
                        if(activity.seekBar == null) {
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        if(activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        activity.updatePlayButtons(false);
                        if(activity.progressIndicator != null && activity.timeCurrentView != null) {
                            activity.progressIndicator.stopBlinking();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }

                        // Only set the Title to empty if Stopping set the title; otherwise leave it alone
                        if(activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    // Paused keeps the last position on screen and starts the indicator blinking
                    // until a later Playing, Stopped or Preparing stops it.
                    case Paused:
                        activity.updatePlayButtons(false);
                        if(activity.progressIndicator != null) {
                            activity.progressIndicator.startBlinking();
                        }
                        break;
                    case Preparing:
                        // Preparing shows the service's now-playing text and zeroes the seek bar
                        // and time so the previous track's position is not left on screen.
                        if(activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }

                        activity.updatePlayButtons(true);
                        if(activity.progressIndicator != null && activity.timeCurrentView != null) {
                            activity.progressIndicator.stopBlinking();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if(activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        break;
                    // Other states change no views, though the list below is still redrawn.
                    default:
                        break;
                }
                // Refresh the list so the track states are redrawn
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if("com.mivorio.dev260045.app472730.broadcast.POSITION_CHANGED".equals(action)) {
                // Both branches format the same position into the time text, with 0 when the extra
                // is missing; the seek bar moves only when it has already been looked up.
                if(activity.seekBar != null) {
                    int currentPosition = intent.getIntExtra("com.mivorio.dev260045.app472730.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(currentPosition);
                    activity.setTimeText(TimeFormat.format(currentPosition));
                }
                else {
                    int currentPosition = intent.getIntExtra("com.mivorio.dev260045.app472730.extra.SEEK_POSITION", 0);
                    activity.setTimeText(TimeFormat.format(currentPosition));
                }
            }
            else if("com.mivorio.dev260045.app472730.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Empty or missing text shows no_track. Otherwise, while the service is stopped,
                // the incoming text is blanked unless the title is unset or already reads
                // no_track. For example, a stopped service sending "Song" over the title "Old"
                // yields "", but over a no_track title it yields "Song".
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev260045.app472730.extra.NOW_PLAYING_TEXT");
                if(nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = activity.getString(R.string.no_track);
                }
                else if(activity.audioService != null) {
                    if(activity.audioService.getState() == PlaybackState.Stopped) {
                        // While stopped, blank the text unless it already shows 'no track'
                        if(activity.statusText == null || activity.statusText.equals(activity.getString(R.string.no_track))) {
                            // leave it alone
                        }
                        else {
                            nowPlayingText = "";
                        }
                    }
                }
                activity.setTrackTitle(nowPlayingText);
            }
            else if(!"com.mivorio.dev260045.app472730.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev260045.app472730.broadcast.ERROR".equals(action)) {
                // TRACK_CHANGED matches no branch and is not acted on; an ERROR broadcast puts its
                // message in the title, and a missing message leaves the title unchanged.
                String errorMessage = intent.getStringExtra("com.mivorio.dev260045.app472730.extra.ERROR_MESSAGE");
                if(errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
