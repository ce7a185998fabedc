/*
 * Scrolls the given view to the vertical offset stored in trackInfoScrollY, keeping the horizontal
 * offset at zero.
 */
package com.mivorio.dev260045.app472730;

import android.widget.ScrollView;

final class ScrollToBottomRunnable implements Runnable
{
    ScrollToBottomRunnable(Radio103522 activity, ScrollView scroll)
    {
        radio = activity;
        scrollView = scroll;
    }

    @Override
    public void run()
    {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }

    final Radio103522 radio;
    final ScrollView scrollView;
}
