/*
 * Sets the activity's showingTrackInfo flag to false when any button of the attached dialog is
 * clicked. The button index is ignored.
 */
package com.mivorio.dev260045.app472730;

import android.content.DialogInterface;

final class DialogClickListener103643 implements DialogInterface.OnClickListener
{
  final Radio103643 activity;

  DialogClickListener103643(Radio103643 paramRadio103643)
  {
    activity = paramRadio103643;
  }

  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    activity.showingTrackInfo = false;
  }
}
