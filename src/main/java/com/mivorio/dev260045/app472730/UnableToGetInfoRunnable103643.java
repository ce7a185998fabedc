/*
 * Closes loading dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.mivorio.dev260045.app472730;

import android.widget.Toast;

final class UnableToGetInfoRunnable103643 implements Runnable
{
  final Radio103643 activity;

  UnableToGetInfoRunnable103643(Radio103643 paramRadio103643)
  {
    activity = paramRadio103643;
  }

  @Override
  public final void run()
  {
    activity.removeDialog(3);
    Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
