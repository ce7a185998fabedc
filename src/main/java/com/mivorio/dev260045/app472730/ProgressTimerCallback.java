/*
 * Each run flips the time label's visibility, so reposting it makes the label blink; the paused
 * field serves as the toggle, with true showing the label and false hiding it.
 */
package com.mivorio.dev260045.app472730;

import android.view.View;

final class ProgressTimerCallback implements Runnable {
    final Radio103581 radio;

    ProgressTimerCallback(Radio103581 activity) {
        radio = activity;
    }

    @Override
    public final void run() {
        if(radio.timeCurrentView != null) {
            if(radio.paused) {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            radio.paused = !radio.paused;
        }
    }
}
