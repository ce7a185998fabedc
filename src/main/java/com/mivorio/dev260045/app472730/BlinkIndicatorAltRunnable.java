package com.mivorio.dev260045.app472730;

import android.view.View;

final class BlinkIndicatorAltRunnable implements Runnable {
    final Radio103643 radio;

    BlinkIndicatorAltRunnable(Radio103643 radio2) {
        this.radio = radio2;
    }

    public final void run() {
        if (this.radio.timeCurrentView != null) {
            if (this.radio.trackInfoOpen) {
                this.radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            // trackInfoOpen is the blink phase. Each run shows or hides the view, then flips the
            // flag, so repeated runs alternate.
            this.radio.trackInfoOpen = !this.radio.trackInfoOpen;
        }
    }
}
