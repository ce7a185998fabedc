package com.mivorio.dev260045.app472730;

import android.content.DialogInterface;

/**
 * Radio103564's TrackInfoOkListener (several stations create a class of that name).
 */
final class TrackInfoOkListener103564 implements DialogInterface.OnClickListener {

	final Radio103564 radio;

	TrackInfoOkListener103564(Radio103564 radio) {
		this.radio = radio;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;
	}
}
