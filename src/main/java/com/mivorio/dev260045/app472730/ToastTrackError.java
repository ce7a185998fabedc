/*
 * Removes dialog 3 and shows a long toast, length flag 1, saying the track info could not be
 * fetched.
 */
package com.mivorio.dev260045.app472730;

import android.widget.Toast;

final class ToastTrackError implements Runnable
{
	final Radio103534 radio;

	ToastTrackError(final Radio103534 radio103534)
	{
		radio = radio103534;
	}

	@Override
	public final void run()
	{
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, 1).show();
		return;
	}

}
