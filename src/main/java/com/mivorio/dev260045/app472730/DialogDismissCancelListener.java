/*
 * Cancel listener that clears Radio103559's showingTrackInfo flag, so the screen no longer records
 * the track info dialog as shown.
 */
package com.mivorio.dev260045.app472730;

import android.content.DialogInterface;

final class DialogDismissCancelListener implements DialogInterface.OnCancelListener {

	final Radio103559 radio;

	DialogDismissCancelListener(Radio103559 radio) {
		this.radio = radio;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
