/*
 * A dialog button click clears showingTrackInfo, undoing the flag that ResolveSuccessHandlerB and
 * TrackLoadedTaskB set when they open dialog 2.
 */
package com.mivorio.dev260045.app472730;

import android.content.DialogInterface;

final class OkResetListenerB implements DialogInterface.OnClickListener
{
	final Radio103538 radio;

	OkResetListenerB(final Radio103538 radio103538)
	{
		radio = radio103538;
	}

	@Override
	public final void onClick(DialogInterface dialog, int val1)
	{
		radio.showingTrackInfo = false;
	}

}
