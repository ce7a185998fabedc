/*
 * Scrolls the given ScrollView to x 0 and the saved offset trackInfoScrollY, read when run rather
 * than when constructed.
 */
package com.mivorio.dev260045.app472730;

import android.widget.ScrollView;

final class ScrollToPositionRunnable2 implements Runnable {
    final Radio103640 radio;
    final ScrollView view;

    ScrollToPositionRunnable2(Radio103640 radio2, ScrollView view2) {
        this.radio = radio2;
        this.view = view2;
    }

    public final void run() {
        this.view.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
