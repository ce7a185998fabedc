/*
 * Public wrapper holding a SafeMediaPlayer reference in a final, package-visible field.
 */
package com.mivorio.dev260045.app472730;

public final class PlayerHandle {
    final SafeMediaPlayer player;

    public PlayerHandle(SafeMediaPlayer player) {
        this.player = player;
    }
}
