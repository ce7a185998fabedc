/*
 * Each run flips currentTimeView between visible (0) and invisible (4), using autoStartPending as
 * the phase flag; nothing happens while the view is null.
 */
package com.mivorio.dev260045.app472730;

final class BlinkRunnable implements Runnable {
	final Radio103530 radio;

	BlinkRunnable(Radio103530 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (this.radio.currentTimeView != null) {
			if (this.radio.autoStartPending) {
				this.radio.currentTimeView.setVisibility(0);
			} else {
				this.radio.currentTimeView.setVisibility(4);
			}
			this.radio.autoStartPending = !this.radio.autoStartPending;
		}
	}
}
