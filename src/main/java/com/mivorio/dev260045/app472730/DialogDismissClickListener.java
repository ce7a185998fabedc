/*
 * Button listener that clears Radio103559's showingTrackInfo flag whichever button is pressed,
 * matching the cancel path.
 */
package com.mivorio.dev260045.app472730;

import android.content.DialogInterface;

final class DialogDismissClickListener implements DialogInterface.OnClickListener {

	final Radio103559 radio;

	DialogDismissClickListener(Radio103559 radio) {
		this.radio = radio;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;
	}
}
