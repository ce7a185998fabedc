/*
 * Replaces dialog 3 with dialog 2 for one item. applyTrackInfo fills the fields from the item and
 * its resolved StreamInfo. The scroll offset is reset to 0 and showingTrackInfo set before
 * showDialog(2).
 */
package com.mivorio.dev260045.app472730;

final class PrepareTrackRunnable implements Runnable {
	final Radio103530 radio;
	final AudioItem item;
	final StreamInfo resolved;

	PrepareTrackRunnable(Radio103530 radio103530, AudioItem audioItem, StreamInfo trackMetadata) {
		this.radio = radio103530;
		this.item = audioItem;
		this.resolved = trackMetadata;
	}

	@Override
	public final void run() {
		this.radio.removeDialog(3);
		this.radio.applyTrackInfo(this.item, this.resolved);
		this.radio.trackInfoScrollY = 0;
		this.radio.showingTrackInfo = true;
		this.radio.showDialog(2);
	}
}
