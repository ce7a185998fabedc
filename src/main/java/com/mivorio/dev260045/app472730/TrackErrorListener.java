/*
 * Playback callback bound to one item. Stream info is forwarded to startTrackInfo along with that
 * item. Errors with code -3 or -1 store the message in lastBadHtml, and other codes change
 * nothing.
 */
package com.mivorio.dev260045.app472730;

final class TrackErrorListener implements PlaybackListener {

	final AudioItem item;
	final Radio103559 radio;

	TrackErrorListener(Radio103559 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void onStreamInfo(StreamInfo channelInfo) {
		radio.startTrackInfo(item, channelInfo);
	}

	@Override
	public void onError(String msg, int code) {
		final String message = "onError: " + code + " for: " + msg;
		switch(code){
			case -3:
			case -1:
				radio.lastBadHtml = msg;
				break;
			default:
				break;
		}
	}
}
