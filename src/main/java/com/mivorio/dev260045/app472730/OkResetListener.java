/*
 * A dialog button click clears showingTrackInfo, undoing the flag that ResolveSuccessHandler and
 * TrackLoadedTask set when they open dialog 2.
 */
package com.mivorio.dev260045.app472730;

import android.content.DialogInterface;

final class OkResetListener implements DialogInterface.OnClickListener
{
	final Radio103534 radio;

	OkResetListener(final Radio103534 radio103534)
	{
		radio = radio103534;
	}

	@Override
	public final void onClick(DialogInterface dialog, int val1)
	{
		radio.showingTrackInfo = false;
	}

}
