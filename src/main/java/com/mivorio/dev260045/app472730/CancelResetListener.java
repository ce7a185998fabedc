/*
 * When the dialog is cancelled, clears showingTrackInfo, which ResolveSuccessHandler and
 * TrackLoadedTask set when they show dialog 2.
 */
package com.mivorio.dev260045.app472730;

import android.content.DialogInterface;

final class CancelResetListener implements DialogInterface.OnCancelListener
{
	final Radio103534 radio;

	CancelResetListener(final Radio103534 radio103534)
	{
		radio = radio103534;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		radio.showingTrackInfo = false;
	}

}
