/*
 * When run, scrolls the held ScrollView to x 0 and y trackInfoScrollY. The offset is read from the
 * activity at run time, not at construction.
 */
package com.mivorio.dev260045.app472730;

import android.widget.ScrollView;

final class ScrollToPositionRunnable103647 implements Runnable
{
    final Radio103647 activity;
    final ScrollView this_;

    ScrollToPositionRunnable103647(Radio103647 paramRadio103647, ScrollView paramScrollView)
    {
        activity = paramRadio103647;
        this_ = paramScrollView;
    }

    @Override
    public final void run()
    {
        this_.scrollTo(0, activity.trackInfoScrollY);
    }
}
