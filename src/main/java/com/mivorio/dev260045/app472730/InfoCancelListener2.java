/*
 * Cancel listener that sets the Radio103619 activity's showingTrackInfo flag to false once the
 * dialog it is attached to is cancelled.
 */
package com.mivorio.dev260045.app472730;

import android.content.DialogInterface;

final class InfoCancelListener2
    implements android.content.DialogInterface.OnCancelListener
{

    final Radio103619 activity;

    InfoCancelListener2(Radio103619 radio)
    {
        activity = radio;
    }

    @Override
    public void onCancel(DialogInterface dialoginterface)
    {
        activity.showingTrackInfo = false;
    }
}
