/*
 * Scrolls the given scroll view to the left edge at the activity's trackInfoScrollY, which is read
 * when the runnable runs.
 */
package com.mivorio.dev260045.app472730;

import android.widget.ScrollView;

final class DescriptionScrollRunnable implements Runnable {

	final Radio103564 radio;

	final ScrollView scrollView;

	DescriptionScrollRunnable(Radio103564 radio, ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public void run() {
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
