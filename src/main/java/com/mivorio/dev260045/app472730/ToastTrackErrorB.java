/*
 * Takes down dialog 3 and shows a long toast, length flag 1, reporting that the track info was
 * unavailable.
 */
package com.mivorio.dev260045.app472730;

import android.widget.Toast;

final class ToastTrackErrorB implements Runnable
{
	final Radio103538 radio;

	ToastTrackErrorB(final Radio103538 radio103538)
	{
		radio = radio103538;
	}

	@Override
	public final void run()
	{
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, 1).show();
		return;
	}

}
