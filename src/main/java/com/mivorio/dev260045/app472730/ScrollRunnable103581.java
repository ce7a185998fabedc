/*
 * Scrolls the given view vertically to the activity's trackInfoScrollY, reading the field when it
 * runs rather than when it is built.
 */
package com.mivorio.dev260045.app472730;

import android.widget.ScrollView;

final class ScrollRunnable103581
    implements Runnable {
    final Radio103581 radio;
    final ScrollView scrollView;

    ScrollRunnable103581(Radio103581 activity, ScrollView view) {
        radio = activity;
        scrollView = view;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
