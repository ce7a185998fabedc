package com.mivorio.dev260045.app472730;

/**
 * Shows the track-info dialog with only title and URL; every other field is blanked so nothing
 * from an earlier track remains.
 */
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
		radio.normalToastMode();
		radio.updateShowHideMenuItem();
		radio.trackInfoTitle = item.c();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoUrl = item.d();
		radio.showTrackInfoInternal();
		radio.showingTrackInfo = true;
		radio.showDialog(2);
		return;
	}

}
