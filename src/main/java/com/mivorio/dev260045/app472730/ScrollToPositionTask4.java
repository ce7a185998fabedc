/*
 * Scrolls the given ScrollView to x 0 and Radio103636's trackInfoScrollY, read when run rather
 * than when constructed.
 */
package com.mivorio.dev260045.app472730;

import android.widget.ScrollView;

final class ScrollToPositionTask4 implements Runnable {
    final Radio103636 radio;
    final ScrollView view;

    ScrollToPositionTask4(Radio103636 radio2, ScrollView view2) {
        this.radio = radio2;
        this.view = view2;
    }

    public final void run() {
        this.view.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
