/*
 * Alternates timeCurrentView between visible and invisible on each run, using trackInfoLoading as
 * the phase. With a null view, nothing changes, including the flag.
 */
package com.mivorio.dev260045.app472730;

import android.view.View;

/**
 * Runnable that blinks the current time view
 */
final class ToggleVisibilityAltRunnable implements Runnable {
	final Radio171488 radio;

	ToggleVisibilityAltRunnable(Radio171488 _radio) {
		radio = _radio;
	}

	public final void run() {
		if (radio.timeCurrentView != null) {
			// Flag false: the view is hidden and the flag becomes true, so the next run shows it
			// again.
			if (radio.trackInfoLoading) {
				radio.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}

			// toggle flag
			radio.trackInfoLoading = !radio.trackInfoLoading;
		}
	}
}
