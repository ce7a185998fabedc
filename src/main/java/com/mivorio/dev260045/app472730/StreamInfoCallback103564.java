/*
 * Passes stream info for one fixed item to radio.showTrackInfo, and on error codes -1 and -3
 * stores the failing URL in lastBadHtml.
 */
package com.mivorio.dev260045.app472730;

/**
 * Radio103564's StreamInfoCallback (several stations create a class of that name).
 */
final class StreamInfoCallback103564 implements PlaybackListener {

	final AudioItem item;
	final Radio103564 radio;

	StreamInfoCallback103564(Radio103564 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void onStreamInfo(StreamInfo info) {
		radio.showTrackInfo(item, info);
	}

	@Override
	public void onError(String url, int code) {
		switch(code) {
			case -3:
			case -1:
				radio.lastBadHtml = url;
				break;
			// Any other code, such as -2 for a timeout, leaves lastBadHtml unchanged.
			default:
				break;
		}
	}
}
