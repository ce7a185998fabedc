/*
 * Scrolls the given ScrollView vertically to Radio103607's trackInfoScrollY, keeping x at 0. The
 * offset is read when the runnable runs, not when it is built.
 */
package com.mivorio.dev260045.app472730;

import android.widget.ScrollView;

final class ScrollRunnable4 implements Runnable {

    final Radio103607 activity;
    final ScrollView scrollView;

    ScrollRunnable4(final Radio103607 activity, final ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
