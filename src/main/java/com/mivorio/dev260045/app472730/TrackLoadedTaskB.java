/*
 * Opens the track-info dialog using only the item's own title and description, with artist, album,
 * year and shoutcast empty. It removes dialog 3, clears pendingItem and pendingTask so
 * CancelTaskListenerB becomes a no-op, resets scrollY to 0, and sets showingTrackInfo.
 */
package com.mivorio.dev260045.app472730;

final class TrackLoadedTaskB implements Runnable
{
	final Radio103538 radio;
	final AudioItem item;

	TrackLoadedTaskB(final Radio103538 radio103538, final AudioItem val)
	{
		radio = radio103538;
		item = val;
	}

	@Override
	public final void run()
	{
		radio.removeDialog(3);
		radio.pendingItem = null;
		radio.pendingTask = null;
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.scrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
		return;
	}

}
