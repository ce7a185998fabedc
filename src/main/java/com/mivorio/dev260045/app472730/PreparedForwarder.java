/*
 * Relays MediaPlayer prepared events to a SafeMediaPlayer. It records PREPARED before calling the
 * caller's prepared listener, so that listener already sees the new state, for instance when it
 * calls start().
 */
package com.mivorio.dev260045.app472730;

import android.media.MediaPlayer;

final class PreparedForwarder implements MediaPlayer.OnPreparedListener {
    final SafeMediaPlayer player;

    PreparedForwarder(SafeMediaPlayer safeMediaPlayer) {
        this.player = safeMediaPlayer;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        this.player.setState(PlayerState.PREPARED);
        if (this.player.preparedListener != null) {
            this.player.preparedListener.onPrepared(mp);
        }
    }
}
