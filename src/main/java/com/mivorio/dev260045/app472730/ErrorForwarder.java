/*
 * Relays MediaPlayer errors to a SafeMediaPlayer. It sets the player's state to ERROR, then
 * returns the caller's error listener result, or false when no listener is set; under
 * MediaPlayer's contract, false lets the completion listener run next.
 */
package com.mivorio.dev260045.app472730;

import android.media.MediaPlayer;

final class ErrorForwarder implements MediaPlayer.OnErrorListener {
    final SafeMediaPlayer player;

    ErrorForwarder(SafeMediaPlayer safeMediaPlayer) {
        this.player = safeMediaPlayer;
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        this.player.setState(PlayerState.ERROR);
        return this.player.errorListener != null ? this.player.errorListener.onError(mp, what, extra) : false;
    }
}
