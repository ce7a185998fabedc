package com.mivorio.dev260045.app472730;

final class TrackInfoCallback4 implements MetadataListener2 {

    final Radio103628 radio;
    final AudioItem item;

    TrackInfoCallback4(Radio103628 radio2, AudioItem audioitem) {
        super();
        radio = radio2;
        item = audioitem;
    }

    /**
     * Title and description always come from the item. Artist, album and year come from info, or
     * are empty strings when info is null. The shoutcast field is always blanked.
     */
    @Override
    public void onMetadataLoaded(TrackInfo info) {
        radio.removeDialog(3);
        radio.pendingItem = null;
        radio.trackInfoTitle = item.getTitle();
        if(info != null) {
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
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.pendingLoader = null;
        radio.showDialog(2);
    }
}
