/*
 * Toggles the visibility of Radio103607's time text on each run, so repeated runs make it blink.
 */
package com.mivorio.dev260045.app472730;

import android.view.View;

final class BlinkRunnable4 implements Runnable {

    final Radio103607 activity;

    BlinkRunnable4(final Radio103607 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // When the time text view is absent, nothing changes, not even the flag.
        if (this.activity.timeText != null) {
            if (this.activity.blinkVisible) {
                this.activity.timeText.setVisibility(View.VISIBLE);
            } else {
                this.activity.timeText.setVisibility(View.INVISIBLE);
            }
            // The flag holds the state applied on this run and is then inverted, so successive
            // runs give visible, invisible, visible.
            this.activity.blinkVisible = !this.activity.blinkVisible;
        }
    }
}
