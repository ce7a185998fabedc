/*
 * Scrolls the given ScrollView to Radio103550's saved offset trackInfoScrollY. The offset is read
 * when the runnable runs, and an offset of 0 puts the view at the top.
 */
package com.mivorio.dev260045.app472730;

import android.widget.ScrollView;

final class ScrollToEndRunnable implements Runnable {
    final Radio103550 radio;

    final ScrollView scrollView;

    ScrollToEndRunnable(final Radio103550 radio, final ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
