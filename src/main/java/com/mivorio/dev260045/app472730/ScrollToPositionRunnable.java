/*
 * Restores the track info ScrollView to radio.trackInfoScrollY, reading that value when run rather
 * than when constructed.
 */
package com.mivorio.dev260045.app472730;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable {

	final Radio103559 radio;

	final ScrollView scrollView;

	ScrollToPositionRunnable(Radio103559 radio, ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public void run() {
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
