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
		radio.normalToastMode();
		radio.trackInfoTitle = item.c();
		// A null info still opens the dialog; artist, album and year are blanked so values from an
		// earlier track never show.
		if (info != null) {
			radio.trackInfoArtist = info.c();
			radio.trackInfoAlbum = info.d();
			radio.trackInfoYear = info.e();
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		radio.trackInfoShoutcast = "";
		radio.trackInfoUrl = item.d();
		radio.showTrackInfoInternal();
		radio.showingTrackInfo = true;
		radio.updateShowHideMenuItem();
		radio.showDialog(2);
	}

}
