/*
 * On cancel, cancels Radio103534's pending task, forgets the pending item and removes dialog 3; it
 * does nothing when no task is pending.
 */
package com.mivorio.dev260045.app472730;

import android.content.DialogInterface;

final class CancelTaskListener2 implements DialogInterface.OnCancelListener
{
	final Radio103534 radio;

	CancelTaskListener2(final Radio103534 radio103534)
	{
		radio = radio103534;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		// The null check makes repeated cancels harmless, and handlers such as
		// ResolveSuccessHandler null pendingTask once the task is done.
		if (radio.pendingTask != null) {
			radio.pendingTask.cancel(true);
			radio.pendingTask = null;
			radio.pendingItem = null;
			radio.removeDialog(3);
		}
	}

}
