/*
 * When metadata for one item arrives, fills Radio103534's track-info fields, removes dialog 3 and
 * shows dialog 2. It clears pendingItem and pendingTask, so CancelTaskListener2 has nothing left
 * to cancel.
 */
package com.mivorio.dev260045.app472730;

final class ResolveSuccessHandler implements MetadataListener2
{
	final Radio103534 radio;
	final AudioItem item;

	ResolveSuccessHandler(final Radio103534 radio103534, final AudioItem val)
	{
		radio = radio103534;
		item = val;
	}

	@Override
	public final void onMetadataLoaded(final TrackInfo info)
	{
		radio.removeDialog(3);
		radio.pendingItem = null;
		radio.trackInfoTitle = item.getTitle();
		// A null info leaves artist, album and year as empty strings, while title and description
		// always come from the item.
		if (info != null) {
			radio.trackInfoArtist = info.getArtist();
			radio.trackInfoAlbum = info.getAlbum();
			radio.trackInfoYear = info.getYear();
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		// Resetting scrollY makes ScrollRunnable2 open the new text at the top.
		radio.scrollY = 0;
		radio.showingTrackInfo = true;
		radio.pendingTask = null;
		radio.showDialog(2);
	}

}
