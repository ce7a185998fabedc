package com.mivorio.dev260045.app472730;

import android.content.DialogInterface;

final class DismissDialogListener
    implements android.content.DialogInterface.OnClickListener
{

    final Radio103619 activity;

    DismissDialogListener(Radio103619 radio)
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
