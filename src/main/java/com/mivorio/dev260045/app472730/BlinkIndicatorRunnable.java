/*
 * Each run sets currentTimeView visible or invisible from autoPlay, then flips autoPlay so
 * repeated runs alternate. It does nothing while the view is null.
 */
package com.mivorio.dev260045.app472730;

import android.view.View;

final class BlinkIndicatorRunnable implements Runnable {
    final Radio103640 radio;

    BlinkIndicatorRunnable(Radio103640 radio2) {
        this.radio = radio2;
    }

    public final void run() {
        if (this.radio.currentTimeView != null) {
            if (this.radio.autoPlay) {
                this.radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.radio.autoPlay = !this.radio.autoPlay;
        }
    }
}
