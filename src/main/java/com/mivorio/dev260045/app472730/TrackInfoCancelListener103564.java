package com.mivorio.dev260045.app472730;

import android.content.DialogInterface;

/**
 * Radio103564's TrackInfoCancelListener (several stations create a class of that name).
 */
final class TrackInfoCancelListener103564 implements DialogInterface.OnCancelListener {

	final Radio103564 radio;

	TrackInfoCancelListener103564(Radio103564 radio) {
		this.radio = radio;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
