/*
 * Scrolls the given ScrollView to the radio's saved trackInfoScrollY with x fixed at 0; the field
 * is read when run, not when constructed.
 */
package com.mivorio.dev260045.app472730;

import android.widget.ScrollView;

final class ScrollToPositionTask3 implements Runnable {
    final Radio103632 radio;
    final ScrollView scrollView;

    ScrollToPositionTask3(Radio103632 radio2, ScrollView scrollView2) {
        this.radio = radio2;
        this.scrollView = scrollView2;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
