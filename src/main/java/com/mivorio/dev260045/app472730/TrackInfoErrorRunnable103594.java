package com.mivorio.dev260045.app472730;

/**
 * Radio103594's TrackInfoErrorRunnable (other stations create a class of that name): the asset
 * could not be opened, so dialog 2 shows the item's title and description only.
 */
final class TrackInfoErrorRunnable103594 implements Runnable {
    final Radio103594 radio;
    final AudioItem item;

    TrackInfoErrorRunnable103594(Radio103594 activity, AudioItem audioItem) {
        radio = activity;
        item = audioItem;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Radio103594.clearGettingTrackInfoItem(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio103594.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        Radio103594.clearTrackInfoTask(radio);
        radio.showDialog(2);
    }
}
