/*
 * Runnable that scrolls the given ScrollView to x 0 and y trackInfoScrollY, using the activity's
 * value at run time rather than at construction.
 */
package com.mivorio.dev260045.app472730;

import android.widget.ScrollView;

final class ScrollToPositionTaskTwo
    implements Runnable
{

    final Radio103623 activity;
    final ScrollView scrollView;

    ScrollToPositionTaskTwo(Radio103623 radio, ScrollView scrollview)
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
