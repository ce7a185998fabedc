/*
 * Clears showingTrackInfo when a button of its dialog is pressed; the button index is not used.
 */
package com.mivorio.dev260045.app472730;

import android.content.DialogInterface;

final class DismissClickListenerCopy implements DialogInterface.OnClickListener
{
    DismissClickListenerCopy(Radio103526 activity)
    {
        radio = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        radio.showingTrackInfo = false;
    }
    final Radio103526 radio;
}
