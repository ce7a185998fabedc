/*
 * Blinks Radio103615's current-time view. Each run shows or hides it according to stateFlag, then
 * inverts the flag, so alternate runs flip visibility. It posts nothing itself, and without the
 * view even the flag stays unchanged.
 */
package com.mivorio.dev260045.app472730;

import android.view.View;

final class ProgressListener implements Runnable {
    final Radio103615 radio;


    ProgressListener(Radio103615 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if ( this.radio.currentTimeView != null ) {
            if ( this.radio.stateFlag ) {
                this.radio.currentTimeView.setVisibility( View.VISIBLE );
            } else {
                this.radio.currentTimeView.setVisibility( View.INVISIBLE );
            }
            // Example: true makes the view visible now and leaves false, so the next run hides it.
            boolean z = this.radio.stateFlag;
            if ( !z ) {
                z = true;
            } else {
                z = false;
            }
            this.radio.stateFlag = z;
        }
    }
}
