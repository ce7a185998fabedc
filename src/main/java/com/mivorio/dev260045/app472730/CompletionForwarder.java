/*
 * Relays MediaPlayer completion events to a SafeMediaPlayer. It marks the player
 * PLAYBACK_COMPLETED first and then calls the caller's completion listener if one is set, so that
 * listener already sees the new state.
 */
package com.mivorio.dev260045.app472730;

import android.media.MediaPlayer;

final class CompletionForwarder implements MediaPlayer.OnCompletionListener {
    final SafeMediaPlayer player;

    CompletionForwarder(SafeMediaPlayer safeMediaPlayer) {
        this.player = safeMediaPlayer;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        this.player.setState(PlayerState.PLAYBACK_COMPLETED);
        if (this.player.completionListener != null) {
            this.player.completionListener.onCompletion(mp);
        }
    }
}
