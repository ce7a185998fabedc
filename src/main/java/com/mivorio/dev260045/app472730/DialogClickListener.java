/*
 * Any button click, whatever its index, clears Radio103530's showingTrackInfo flag and leaves the
 * dialog itself alone.
 */
package com.mivorio.dev260045.app472730;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
    final Radio103530 radio;
	DialogClickListener(Radio103530 radio) {
	    this.radio = radio;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
	    this.radio.showingTrackInfo = false;
	}
}
