/*
 * Scrolls the given ScrollView to Radio103542's saved offset trackInfoScrollY. The offset is read
 * at run time, and an offset of 0 puts the view at the top.
 */
package com.mivorio.dev260045.app472730;

import android.widget.ScrollView;

final class TrackInfoScrollRunnable1 implements Runnable {
    final Radio103542 radio;

    final ScrollView scrollView;

    TrackInfoScrollRunnable1(final Radio103542 radio, final ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
