/*
 * Applies the stored StreamInfo to Radio103542 through setTrackInfo, resets trackInfoScrollY to 0,
 * and marks the info as showing before dialog 3 is replaced.
 */
package com.mivorio.dev260045.app472730;

/**
 * Handles the result for one item and opens dialog 2.
 */
final class TrackLoadTaskB implements Runnable
{
	final Radio103542 radio;
	final StreamInfo result;
	final AudioItem item;

	TrackLoadTaskB(final Radio103542 radio103542, final AudioItem audioItem, final StreamInfo info)
	{
		radio = radio103542;
		item = audioItem;
		result = info;
	}

	@Override
	public final void run()
	{
		radio.removeDialog(3);
		radio.setTrackInfo(item, result);
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}

}
