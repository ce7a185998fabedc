/*
 * Moves the held ScrollView to the vertical offset in the activity's trackInfoScrollY, with the
 * horizontal offset fixed at 0.
 */
package com.mivorio.dev260045.app472730;

import android.widget.ScrollView;

final class ScrollToPositionRunnable103643 implements Runnable
{
  final Radio103643 activity;
  final ScrollView this_;

  ScrollToPositionRunnable103643(Radio103643 paramRadio103643, ScrollView paramScrollView)
  {
    activity = paramRadio103643;
    this_ = paramScrollView;
  }

  @Override
  public final void run()
  {
    this_.scrollTo(0, activity.trackInfoScrollY);
  }
}
