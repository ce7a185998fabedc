/*
 * Toggles timeView on each run. When isLoaded is true the view is shown and the flag becomes
 * false. Otherwise the view is hidden with setVisibility(4), which is View.INVISIBLE, and the flag
 * becomes true. Without a timeView nothing changes.
 */
package com.mivorio.dev260045.app472730;

import android.view.View;

final class BlinkRunnable1 implements Runnable {
    final Radio103542 radio;

    BlinkRunnable1(final Radio103542 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        boolean visibility = true;
        if (radio.timeView != null) {
            if (radio.isLoaded) {
                radio.timeView.setVisibility(View.VISIBLE);
            } else {
                radio.timeView.setVisibility(4);
            }
            if (radio.isLoaded) {
                visibility = false;
            }
            radio.isLoaded = visibility;
        }
    }
}
