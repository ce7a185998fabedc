/*
 * On cancel, stops Radio103538's pending task, drops the pending item and removes dialog 3; once
 * pendingTask is null, it does nothing.
 */
package com.mivorio.dev260045.app472730;

import android.content.DialogInterface;

final class CancelTaskListenerB implements DialogInterface.OnCancelListener
{
	final Radio103538 radio;

	CancelTaskListenerB(final Radio103538 radio103538)
	{
		radio = radio103538;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		// pendingTask is nulled here and by ResolveSuccessHandlerB and TrackLoadedTaskB, so a
		// later cancel finds nothing to stop.
		if (radio.pendingTask != null) {
			radio.pendingTask.cancel(true);
			radio.pendingTask = null;
			radio.pendingItem = null;
			radio.removeDialog(3);
		}
	}

}
