/*
 * Toggles timeCurrentView on each run. When initialized is true the view is shown and the flag
 * becomes false. Otherwise the view is hidden with setVisibility(4), which is View.INVISIBLE, and
 * the flag becomes true. Without the view nothing changes.
 */
package com.mivorio.dev260045.app472730;

import android.view.View;

final class ProgressCallback implements Runnable {
    final Radio103550 radio;

    ProgressCallback(final Radio103550 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        boolean visibility = true;
        if (radio.timeCurrentView != null) {
            if (radio.initialized) {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                radio.timeCurrentView.setVisibility(4);
            }
            if (radio.initialized) {
                visibility = false;
            }
            radio.initialized = visibility;
        }
    }
}
