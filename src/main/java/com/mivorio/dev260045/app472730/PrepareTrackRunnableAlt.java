/*
 * Removes dialog 3, fills Radio103534's track fields through the static setTrackInfo from the item
 * and its resolved StreamInfo, resets scrollY to 0, sets showingTrackInfo and then calls
 * showDialog(2).
 */
package com.mivorio.dev260045.app472730;

final class PrepareTrackRunnableAlt implements Runnable {
	final Radio103534 radio;
	final AudioItem item;
	final StreamInfo resolved;

	PrepareTrackRunnableAlt(Radio103534 radio103534, AudioItem audioItem, StreamInfo trackMetadata) {
		this.radio = radio103534;
		this.item = audioItem;
		this.resolved = trackMetadata;
	}

	@Override
	public final void run() {
		this.radio.removeDialog(3);
		Radio103534.setTrackInfo(this.radio, this.item, this.resolved);
		this.radio.scrollY = 0;
		this.radio.showingTrackInfo = true;
		this.radio.showDialog(2);
	}
}
