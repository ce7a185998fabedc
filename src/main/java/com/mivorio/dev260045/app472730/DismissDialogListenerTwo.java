/*
 * Button click listener that sets the Radio103623 activity's showingTrackInfo flag to false,
 * whichever button index i was pressed.
 */
package com.mivorio.dev260045.app472730;

import android.content.DialogInterface;

final class DismissDialogListenerTwo
    implements android.content.DialogInterface.OnClickListener
{

    final Radio103623 activity;

    DismissDialogListenerTwo(Radio103623 radio)
    {
        activity = radio;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        activity.showingTrackInfo = false;
    }
}
