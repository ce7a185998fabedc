/*
 * Scrolls the given ScrollView to x 0 and the vertical offset in trackInfoScrollY, read when run
 * rather than when constructed.
 */
package com.mivorio.dev260045.app472730;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {
	final Radio103530 radio;
	final ScrollView scrollView;
	ScrollRunnable(Radio103530 radio, ScrollView scrollView) {
	    this.radio = radio;
	    this.scrollView = scrollView;
	}

	@Override
	public final void run() {
	    this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
	}

}
