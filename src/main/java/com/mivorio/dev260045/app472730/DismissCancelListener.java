/*
 * Clears showingTrackInfo when the dialog it is attached to is cancelled, such as by the back key.
 */
package com.mivorio.dev260045.app472730;

import android.content.DialogInterface;

final class DismissCancelListener implements DialogInterface.OnCancelListener
{
    DismissCancelListener(Radio103522 activity)
    {
        radio = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        radio.showingTrackInfo = false;
    }
    
    final Radio103522 radio;
}
