package com.mivorio.dev260045.app472730;

/**
 * Handles the result for one item: fills the track info fields and opens dialog 2.
 */
final class TrackLoadTask implements Runnable
{
	final Radio103538 radio;
	final StreamInfo result;
	final AudioItem item;

	TrackLoadTask(final Radio103538 radio103538, final AudioItem audioItem, final StreamInfo info)
	{
		radio = radio103538;
		item = audioItem;
		result = info;
	}

	@Override
	public final void run()
	{
		radio.removeDialog(3);
		Radio103538.setTrackInfo(radio, item, result);
		radio.scrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}

}
