/*
 * Runnable that scrolls the given ScrollView to x 0 and y trackInfoScrollY, reading the activity's
 * value when it runs, not when it is constructed.
 */
package com.mivorio.dev260045.app472730;

import android.widget.ScrollView;

final class ScrollRunnable3
    implements Runnable
{

    final Radio103619 activity;
    final ScrollView scrollView;

    ScrollRunnable3(Radio103619 radio, ScrollView scrollview)
    {
        activity = radio;
        scrollView = scrollview;
    }

    @Override
    public void run()
    {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
