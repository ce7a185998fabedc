/*
 * Each run flips the current time view's visibility, so reposting it makes the label blink;
 * loadingFlag holds which state comes next.
 */
package com.mivorio.dev260045.app472730;

final class CurrentTimeBlinker
    implements Runnable {
    final Radio103594 radio;

    CurrentTimeBlinker(Radio103594 activity) {
        radio = activity;
    }

    @Override
    public final void run() {
        if(radio.currentTimeView != null) {
            if(radio.loadingFlag) {
                // 0 and 4 are View.VISIBLE and View.INVISIBLE; INVISIBLE keeps the label's space,
                // so the layout does not shift.
                radio.currentTimeView.setVisibility(0);
            } else {
                radio.currentTimeView.setVisibility(4);
            }
            radio.loadingFlag = !radio.loadingFlag;
        }
    }
}
