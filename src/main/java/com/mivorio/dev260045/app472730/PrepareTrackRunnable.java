package com.mivorio.dev260045.app472730;

/**
 * Replaces dialog 3 with dialog 2 filled from resolved metadata. The showing flag is set before
 * the dialog appears.
 */
final class PrepareTrackRunnable implements Runnable {
	final Radio103530 radio;
	final AudioItem item;
	final TrackMetadata resolved;

	PrepareTrackRunnable(Radio103530 radio103530, AudioItem audioItem, TrackMetadata trackMetadata) {
		this.radio = radio103530;
		this.item = audioItem;
		this.resolved = trackMetadata;
	}

	@Override
	public final void run() {
		this.radio.removeDialog(3);
		Radio103530.deliverMetadata(this.radio, this.item, this.resolved);
		Radio103530.refreshTrackInfo(this.radio);
		this.radio.showingTrackInfo = true;
		this.radio.showDialog(2);
		Radio103530.setTrackTitle(this.radio, this.item.getUrl());
	}
}
