package com.mivorio.dev260045.app472730;

/**
 * Handler for the loaded meta-data of an audio item.
 */
final class InfoLoadListener103647 implements MetadataListener2
{
    /**
     * Both fields are fixed at construction. The item's title and description are read only when
     * the metadata arrives.
     */
    final Radio103647 activity;
    final AudioItem this_;

    InfoLoadListener103647(Radio103647 paramRadio103647, AudioItem paramAudioItem)
    {
        activity = paramRadio103647;
        this_ = paramAudioItem;
    }

    @Override
    public final void onMetadataLoaded(final TrackInfo info)
    {
        // Remove the loading dialog.
        activity.removeDialog(3);

        // Reset the track info.
        activity.pendingItem = null;

        // Update the track info fields.  If the metadata tags came back, write them
        // as the dialog fields.  If the metadata is missing, empty the fields.
        activity.trackInfoTitle = this_.getTitle();
        if (info != null)
        {
            activity.trackInfoArtist = info.getArtist();
            activity.trackInfoAlbum = info.getAlbum();
            activity.trackInfoYear = info.getYear();
        }
        else
        {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // Shoutcast stays blank even when metadata was loaded.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = this_.getDescription();

        // Refresh the dialog display fields.
        activity.updatePlaybackUi();

        // Show the track info dialog.
        activity.showingTrackInfo = true;
        // Runs after showingTrackInfo is set to true and before showDialog is called.
        activity.infoTask = null;
        activity.showDialog(2);
    }
}
