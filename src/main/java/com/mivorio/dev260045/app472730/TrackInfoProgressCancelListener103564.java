/*
 * When progress dialog 3 is cancelled, cancels Radio103564's running track-info task and clears
 * the task and the pending item.
 */
package com.mivorio.dev260045.app472730;

import android.content.DialogInterface;

/**
 * Radio103564's TrackInfoProgressCancelListener (several stations create a class of that name).
 */
final class TrackInfoProgressCancelListener103564 implements DialogInterface.OnCancelListener {

	final Radio103564 radio;

	TrackInfoProgressCancelListener103564(Radio103564 radio) {
		this.radio = radio;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// With no task running, a cancel does nothing here and dialog 3 is not removed.
		if(radio.trackInfoTask != null) {
			radio.trackInfoTask.cancel(true);
			radio.trackInfoTask = null;
			radio.pendingTrackInfoItem = null;
			radio.removeDialog(3);
		}
	}
}
