/*
 * Scrolls the given ScrollView to the activity's saved vertical offset, trackInfoScrollY. The
 * value is read when the task runs, not when it is built.
 */
package com.mivorio.dev260045.app472730;

import android.widget.ScrollView;

final class ScrollToPositionTask2 implements Runnable {

    public void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }

    final Radio103628 radio;
    final ScrollView scrollView;

    ScrollToPositionTask2(Radio103628 radio2, ScrollView scrollview) {
        super();
        radio = radio2;
        scrollView = scrollview;
    }
}
