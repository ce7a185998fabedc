/*
 * Each run toggles Radio103559's current-time view between visible and invisible, using
 * trackInfoLoaded as the blink phase and flipping it afterwards; a null view skips everything.
 */
package com.mivorio.dev260045.app472730;

import android.view.View;

final class BlinkRunnable3 implements Runnable {

	final Radio103559 radio;

	BlinkRunnable3(Radio103559 radio) {
		this.radio = radio;
	}

	@Override
	public void run() {
		if(radio.timeCurrentView != null) {
			if(radio.trackInfoLoaded) {
				radio.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			radio.trackInfoLoaded = !radio.trackInfoLoaded;
		}
	}
}
