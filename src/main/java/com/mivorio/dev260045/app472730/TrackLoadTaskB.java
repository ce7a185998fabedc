package com.mivorio.dev260045.app472730;

/**
 * Handles the result for one item, opens dialog 2, and only then saves track info keyed by
 * item.b().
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
		Radio103542.access$3000(radio, item, result);
		radio.showTrackInfoInternal();
		radio.showingTrackInfo = true;
		radio.showDialog(2);
		radio.saveTrackInfo(item.b());
	}

}
