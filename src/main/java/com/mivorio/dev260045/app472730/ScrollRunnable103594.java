package com.mivorio.dev260045.app472730;

import android.widget.ScrollView;

/**
 * Radio103594's ScrollRunnable (several stations create a class of that name).
 */
final class ScrollRunnable103594
    implements Runnable {
    final Radio103594 radio;
    final ScrollView scrollView;

    ScrollRunnable103594(Radio103594 activity, ScrollView view) {
        radio = activity;
        scrollView = view;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
