/*
 * When the dialog is cancelled, clears showingTrackInfo, which ResolveSuccessHandlerB and
 * TrackLoadedTaskB set when they show dialog 2.
 */
package com.mivorio.dev260045.app472730;

import android.content.DialogInterface;

final class CancelResetListenerB implements DialogInterface.OnCancelListener
{
	final Radio103538 radio;

	CancelResetListenerB(final Radio103538 radio103538)
	{
		radio = radio103538;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		radio.showingTrackInfo = false;
	}

}
