/*
 * Dialog button listener for Radio103619 that resets the showingTrackInfo flag set before dialog 2
 * is shown, whenever a button is clicked.
 */
package com.mivorio.dev260045.app472730;

import android.content.DialogInterface;

final class InfoOkListener2
    implements android.content.DialogInterface.OnClickListener
{

    final Radio103619 activity;

    InfoOkListener2(Radio103619 radio)
    {
        activity = radio;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        // Clears showingTrackInfo whichever button index i was pressed.
        activity.showingTrackInfo = false;
    }
}
