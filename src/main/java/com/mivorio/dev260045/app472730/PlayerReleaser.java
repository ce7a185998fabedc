/*
 * Releases a MediaPlayer once and clears the reference, so running it again does nothing;
 * SafeMediaPlayer runs it on a new thread while preparation is under way.
 */
package com.mivorio.dev260045.app472730;

import android.media.MediaPlayer;

final class PlayerReleaser implements Runnable {
    private MediaPlayer player;

    PlayerReleaser(MediaPlayer player) {
        this.player = player;
    }

    @Override
    public final void run() {
        if (this.player != null) {
            this.player.release();
            this.player = null;
        }
    }
}
