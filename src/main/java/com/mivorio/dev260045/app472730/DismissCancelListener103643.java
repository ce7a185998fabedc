/*
 * Sets the activity's showingTrackInfo flag to false when the attached dialog is cancelled rather
 * than closed with a button.
 */
package com.mivorio.dev260045.app472730;

import android.content.DialogInterface;

final class DismissCancelListener103643 implements DialogInterface.OnCancelListener
{
  final Radio103643 activity;

  DismissCancelListener103643(Radio103643 paramRadio103643)
  {
    activity = paramRadio103643;
  }

  @Override
  public final void onCancel(DialogInterface paramDialogInterface)
  {
    activity.showingTrackInfo = false;
  }
}
