/*
 * Each run toggles Radio103564's current-time view between visible and invisible, using
 * showingDialog as the blink phase and flipping it afterwards; a null view skips everything.
 */
package com.mivorio.dev260045.app472730;

import android.view.View;

final class ProgressIndicatorListener implements Runnable {

	final Radio103564 radio;

	ProgressIndicatorListener(Radio103564 radio) {
		this.radio = radio;
	}

	@Override
	public void run() {
		if(radio.timeCurrentView != null) {
			if(radio.showingDialog) {
				radio.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			radio.showingDialog = !radio.showingDialog;
		}
	}
}
