package com.mivorio.dev260045.app472730;

import android.view.View;

/**
 * Toggles the visibility of the current time view, making it blink when run repeatedly.
 */
final class BlinkRunnable103647 implements Runnable
{
  final Radio103647 activity;

  BlinkRunnable103647(Radio103647 paramRadio103647)
  {
    activity = paramRadio103647;
  }

  @Override
  public final void run()
  {
    if (activity.timeCurrent != null)
    {
      if (activity.trackInfoOpen)
      {
        activity.timeCurrent.setVisibility(View.VISIBLE);
      }
      else
      {
        activity.timeCurrent.setVisibility(View.INVISIBLE);
      }
      // The flag flips on every run, so successive runs alternate between shown and hidden. With
      // no view, the flag stays put.
      activity.trackInfoOpen = !activity.trackInfoOpen;
    }
  }
}
