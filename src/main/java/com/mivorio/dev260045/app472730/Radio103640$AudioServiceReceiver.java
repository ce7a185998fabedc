/*
 * Turns playback broadcasts from the audio service into updates on the owning activity, through
 * its UI helpers and by writing to its seek bar field directly. Every broadcast is dropped unless
 * the owner's playlist is the one the service is playing, so state from another list never reaches
 * this screen. The state branch ends by refreshing the list adapter so that rows can redraw for
 * the new state.
 */
package com.mivorio.dev260045.app472730;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * This class receives broadcast intents from
 * AudioService and updates the UI in
 * response.
 */
public class Radio103640$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Set once in the constructor; every branch dereferences it without a null check, so it must
     * be non-null.
     */
    final Radio103640 owner;

    public Radio103640$AudioServiceReceiver(Radio103640 owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // This check comes before the action is looked at, so even ERROR broadcasts are ignored
        // while another playlist is playing.
        if (!owner.isPlayingThisPlaylist()) {
            return;
        }
        if ("com.mivorio.dev260045.app472730.broadcast.STATE_CHANGED".equals(action)) {
            final String stateName = intent.getStringExtra("com.mivorio.dev260045.app472730.extra.STATE");
            final int playerType = intent.getIntExtra(Radio103640.EXTRA_PLAYER_TYPE, 0);
            // valueOf throws if the state extra is missing or is not the name of a PlaybackState
            // constant, so the sender must always supply a valid name.
            PlaybackState state = PlaybackState.valueOf(stateName);
            switch (state) {
            // Preparing shows the service's now-playing text, shows the pause button and rewinds
            // the seek bar and time label to zero for the track that is starting.
            case Preparing:
                if (owner.audioService != null) {
                    owner.setTrackTitle(owner.audioService.getNowPlayingText());
                }
                owner.updatePlayPauseButtons(true);
                owner.stopTimeBlink();
                if (owner.seekBar != null) {
                    owner.seekBar.setProgress(0);
                }
                owner.setTimeText("0:00");
                break;

            case Playing:
                owner.refreshNowPlaying();
                owner.updatePlayPauseButtons(true);
                owner.stopTimeBlink();
                break;

            case Paused:
                owner.updatePlayPauseButtons(false);
                owner.startTimeBlink();
                break;

            // Stopped clears the title unless it is null or already the no-track string, so that
            // placeholder stays visible.
            case Stopped:
                owner.resetPosition();
                owner.updatePlayPauseButtons(false);
                owner.stopTimeBlink();
                if (owner.statusText != null
                        && !owner.statusText.equals(
                                owner.getString(R.string.no_track))) {
                    owner.setTrackTitle("");
                }
                break;

            default:
                break;
            }
            // Runs for every state, including ones handled by default, so per-row indicators in
            // the list redraw.
            BaseAdapter adapter = (BaseAdapter) owner.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if ("com.mivorio.dev260045.app472730.broadcast.POSITION_CHANGED".equals(action)) {
            // The seek position defaults to 0 when the extra is absent; both branches format it
            // for the time label, but only the first can move the seek bar.
            if (owner.seekBar != null) {
                int position = intent.getIntExtra("com.mivorio.dev260045.app472730.extra.SEEK_POSITION", 0);
                owner.seekBar.setProgress(position);
                owner.setTimeText(TimeFormat.format(position));
            } else {
                int position = intent.getIntExtra("com.mivorio.dev260045.app472730.extra.SEEK_POSITION", 0);
                owner.setTimeText(TimeFormat.format(position));
            }

        } else if ("com.mivorio.dev260045.app472730.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            String text = intent.getStringExtra("com.mivorio.dev260045.app472730.extra.NOW_PLAYING_TEXT");
            // A missing or empty text shows the no-track string. A non-empty text is blanked when
            // the service is stopped and the title currently shows something other than that
            // string.
            if (text == null || text.length() == 0) {
                text = owner.getString(R.string.no_track);
            } else {
                if (owner.audioService != null
                        && owner.audioService.getState() == PlaybackState.Stopped) {
                    if (owner.statusText != null
                            && !owner.statusText.equals(
                                    owner.getString(R.string.no_track))) {
                        text = "";
                    }
                }
            }
            owner.setTrackTitle(text);
        } else if ("com.mivorio.dev260045.app472730.broadcast.TRACK_CHANGED".equals(action)) {
            // nothing to update for a track change
        } else if ("com.mivorio.dev260045.app472730.broadcast.ERROR".equals(action)) {
            String errorText = intent
                    .getStringExtra("com.mivorio.dev260045.app472730.extra.ERROR_MESSAGE");
            // A missing error message leaves the current title unchanged.
            if (errorText != null) {
                owner.setTrackTitle(errorText);
            }
        }
    }
}
