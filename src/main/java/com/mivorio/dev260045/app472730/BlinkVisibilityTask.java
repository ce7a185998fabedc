/*
 * Flips radio.timeCurrentView between visible and invisible on each run, using hasHeader as the
 * phase flag and inverting it afterwards; with a null view neither the view nor the flag changes.
 */
package com.mivorio.dev260045.app472730;

import android.view.View;

final class BlinkVisibilityTask implements Runnable {
    final Radio103636 radio;

    BlinkVisibilityTask(Radio103636 radio2) {
        this.radio = radio2;
    }

    @Override
    public final void run() {
        if (this.radio.timeCurrentView != null) {
            if (this.radio.hasHeader) {
                this.radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            this.radio.hasHeader = !this.radio.hasHeader;
        }
    }
}
