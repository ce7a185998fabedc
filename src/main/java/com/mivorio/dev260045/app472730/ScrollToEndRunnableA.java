/*
 * Scrolls the given ScrollView to Radio103611's saved trackInfoScrollY, keeping x at 0.
 */
package com.mivorio.dev260045.app472730;

import android.widget.ScrollView;

final class ScrollToEndRunnableA implements Runnable {
    final Radio103611 radio;
    final ScrollView view;


    ScrollToEndRunnableA(Radio103611 radio, ScrollView view) {
        this.radio = radio;
        this.view = view;
    }

    @Override
    public void run() {
        this.view.scrollTo( 0, this.radio.trackInfoScrollY );
    }
}
