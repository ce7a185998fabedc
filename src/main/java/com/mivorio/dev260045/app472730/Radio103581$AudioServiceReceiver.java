/*
 * Turns audio service broadcasts into updates of the activity's play and pause buttons, time text,
 * seek bar, track title and list rows. Every broadcast is ignored unless the bound service is
 * playing the activity's own playlist. STATE_CHANGED switches on the PlaybackState named in its
 * extra, POSITION_CHANGED moves the seek bar and time text, and NOW_PLAYING_TEXT_CHANGED and ERROR
 * replace the title. The receiver keeps the activity passed to its constructor and calls that
 * activity's package methods and fields directly, so it only works while that activity's views and
 * service reference are live.
 */
package com.mivorio.dev260045.app472730;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio103581$AudioServiceReceiver extends BroadcastReceiver {
    final Radio103581 radio;

    public Radio103581$AudioServiceReceiver(Radio103581 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // If there is no bound service, no playlist, or the service is playing a different
        // playlist, the broadcast is dropped entirely, so this screen never shows another
        // playlist's progress.
        if (radio.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev260045.app472730.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev260045.app472730.extra.STATE");
                intent.getIntExtra("com.mivorio.dev260045.app472730.extra.PLAYER_TYPE", 0);
                // The STATE extra must be the exact name of a PlaybackState constant; valueOf
                // throws on a null or unknown name.
                PlaybackState state = PlaybackState.valueOf(stateName);
                switch (state) {
                    // Preparing resets the display for a new track: the title is taken from the
                    // service, the pause button shows, blinking stops and the time and seek bar go
                    // back to zero.
                    case Preparing:
                        if (radio.audioService != null) {
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        }
                        radio.updatePlayPauseButtons(true);
                        radio.stopTimeBlink();
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setTimeText("0:00");
                        break;

                    // Playing lets updatePlaybackUi refresh the title, the position and the
                    // one-second time updater; the two static calls before it only return fixed
                    // answers.
                    case Playing:
                        Radio103581.hasSeekBar();
                        Radio103581.hasTimeDisplay();
                        radio.updatePlaybackUi();
                        radio.updatePlayPauseButtons(true);
                        radio.stopTimeBlink();
                        break;

                    // Paused shows the play button and starts the progress timer blinking the time
                    // text until a later state stops it.
                    case Paused:
                        radio.updatePlayPauseButtons(false);
                        radio.startTimeBlink();
                        break;

                    case Stopped:
                        radio.resetSeekBar();
                        radio.updatePlayPauseButtons(false);
                        radio.stopTimeBlink();
                        // A stopped track's title is cleared, but a null status or the no_track
                        // notice is left in place, so a "no track" message survives the stop.
                        if ((radio.statusText == null)
                                || radio.statusText.equals(radio.getString(R.string.no_track))) {
                            ; // allow status text
                        } else {
                            radio.setTrackTitle("");
                        }
                        break;

                    default:
                        break;
                }

                // Rows are redrawn after every state change so their playing indicators follow the
                // service.
                BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            } else if ("com.mivorio.dev260045.app472730.broadcast.POSITION_CHANGED".equals(action)) {
                // Without a seek bar only the time text moves; in both branches a missing
                // SEEK_POSITION extra counts as position 0.
                if (radio.seekBar != null) {
                    // The seek position is formatted with TimeFormat for the time text.
                    int seekPosition = intent.getIntExtra("com.mivorio.dev260045.app472730.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(seekPosition);
                    radio.setTimeText(TimeFormat.format(seekPosition));
                } else {
                    Radio103581.hasTimeDisplay();
                    int seekPosition = intent.getIntExtra("com.mivorio.dev260045.app472730.extra.SEEK_POSITION", 0);
                    radio.setTimeText(TimeFormat.format(seekPosition));
                }
            } else if ("com.mivorio.dev260045.app472730.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Radio103581.showsNowPlayingText();
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev260045.app472730.extra.NOW_PLAYING_TEXT");
                // A null or empty text shows the no_track string. Otherwise, if the service is
                // stopped, real text is blanked unless the current status is null or no_track; for
                // example a stopped service sending "Song" while the title shows "Song" yields "".
                if ((nowPlayingText == null) || (nowPlayingText.length() == 0)) {
                    nowPlayingText = radio.getString(R.string.no_track);

                } else if ((radio.audioService != null)
                        && (radio.audioService.getState() == PlaybackState.Stopped)) {
                    // the audio service is stopped, so replace its text
                    if ((radio.statusText == null)
                            || radio.statusText.equals(radio.getString(R.string.no_track))) {
                        ; // allow status text
                    } else {
                        nowPlayingText = "";
                    }
                }
                radio.setTrackTitle(nowPlayingText);

            } else if ("com.mivorio.dev260045.app472730.broadcast.TRACK_CHANGED".equals(action)) {
                // Track changes need no handling here; the following STATE_CHANGED and
                // NOW_PLAYING_TEXT_CHANGED broadcasts update the screen.
                ; // nothing to do
            } else if ("com.mivorio.dev260045.app472730.broadcast.ERROR".equals(action)) {
                String msg = intent.getStringExtra("com.mivorio.dev260045.app472730.extra.ERROR_MESSAGE");
                // An ERROR broadcast without a message leaves the current title alone.
                if ((msg != null)) {
                    radio.setTrackTitle(msg);
                }
            }
        }
    }
}
