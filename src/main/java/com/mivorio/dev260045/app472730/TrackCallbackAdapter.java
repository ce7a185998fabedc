/*
 * Ties playback callbacks to one AudioItem. Stream info goes to deliverMetadata together with that
 * item. Error codes -3 and -1 store the html in lastBadHtml, and any other code is ignored.
 */
package com.mivorio.dev260045.app472730;

final class TrackCallbackAdapter implements PlaybackListener {
	final Radio103530 radio;
	final AudioItem item;

	TrackCallbackAdapter(Radio103530 radio103530, AudioItem audioItem) {
		this.radio = radio103530;
		this.item = audioItem;
	}

	@Override
	public final void onStreamInfo(StreamInfo metadata) {
		this.radio.deliverMetadata(this.item, metadata);
	}

	@Override
	public final void onError(String html, int errorCode) {
		String message = "onError: " + errorCode + " for: " + html;
		switch (errorCode) {
			case -3:
			case -1:
				this.radio.lastBadHtml = html;
				break;
		}
	}
}
