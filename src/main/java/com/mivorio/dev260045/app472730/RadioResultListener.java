/*
 * Forwards stream info for its item to Radio103534.showTrackInfo, and on error codes -3 or -1
 * stores the failing url in lastHtml; other codes are ignored.
 */
package com.mivorio.dev260045.app472730;

final class RadioResultListener implements PlaybackListener
{
	final Radio103534 radio;
	final AudioItem item;

	RadioResultListener(final Radio103534 agent, final AudioItem audioItem)
	{
		radio = agent;
		item = audioItem;
	}

	@Override
	public final void onStreamInfo(StreamInfo streamInfo)
	{
		radio.showTrackInfo(item, streamInfo);
	}

	@Override
	public final void onError(String url, int error)
	{
		String status = "onError: " + error + " for: " + url;
		switch (error) {
			case -3:
			case -1:
				radio.lastHtml = url;
				break;
			default:
				break;
		}
	}

}
