/*
 * When the dialog it is attached to is cancelled, clears Radio103530's showingTrackInfo flag and
 * changes nothing else.
 */
package com.mivorio.dev260045.app472730;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
    final Radio103530 radio;
	DialogCancelListener(Radio103530 radio) {
	    this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialoginterface) {
	    this.radio.showingTrackInfo = false;
	}
}
