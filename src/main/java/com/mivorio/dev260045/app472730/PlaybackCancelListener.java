package com.mivorio.dev260045.app472730;

import android.content.DialogInterface;

final class PlaybackCancelListener implements DialogInterface.OnCancelListener {

	final Radio103559 radio;

	PlaybackCancelListener(Radio103559 radio) {
		this.radio = radio;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// We can only cancel if we have a task running.
		if(radio.pendingTask != null) {
			// Nothing is cleared when there is no pending task. cancel(true) may interrupt the
			// running worker.
			radio.pendingTask.cancel(true);
			radio.pendingTask = null;
			radio.pendingItem = null;
			radio.removeDialog(3);
		}
	}
}
