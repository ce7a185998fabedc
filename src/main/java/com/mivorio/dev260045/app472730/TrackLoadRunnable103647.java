package com.mivorio.dev260045.app472730;

/**
 * Shows the track information dialog with only the item's own title and description.
 */
final class TrackLoadRunnable103647 implements Runnable
{
    final Radio103647 activity;
    final AudioItem this_;

    TrackLoadRunnable103647(Radio103647 paramRadio103647, AudioItem paramAudioItem)
    {
        activity = paramRadio103647;
        this_ = paramAudioItem;
    }

    @Override
    public final void run()
    {
        // Remove the loading dialog.
        activity.removeDialog(3);

        // Reset the track info.
        activity.pendingItem = null;
        // Unlike InfoLoadListener103647, the state is updated before the fields are filled.
        activity.infoTask = null;

        // Build the track info.
        activity.trackInfoTitle = this_.getTitle();
        // No metadata is used here, so artist, album, year and Shoutcast are always blank.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = this_.getDescription();

        // Set the track information fields.
        activity.updatePlaybackUi();

        // Show the track information dialog.
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
