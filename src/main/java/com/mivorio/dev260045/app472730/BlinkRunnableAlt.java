/*
 * Each run switches timeCurrentView between visible (0) and invisible (4), then inverts resumed so
 * the next run does the opposite; a null view is left alone.
 */
package com.mivorio.dev260045.app472730;

final class BlinkRunnableAlt implements Runnable {
	final Radio103534 radio;

	BlinkRunnableAlt(Radio103534 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (this.radio.timeCurrentView != null) {
			if (this.radio.resumed) {
				this.radio.timeCurrentView.setVisibility(0);
			} else {
				this.radio.timeCurrentView.setVisibility(4);
			}
			this.radio.resumed = !this.radio.resumed;
		}
	}
}
