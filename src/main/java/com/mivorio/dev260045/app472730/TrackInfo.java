package com.mivorio.dev260045.app472730;

/**
 * The tags of an audio file (read with MediaMetadataRetriever), built by TrackMetadataBuilder;
 * the track-info dialog shows its artist, album and year. No field is ever null.
 */
public final class TrackInfo {
    private static final TrackInfo EMPTY = new TrackMetadataBuilder().build();

    private final String artist;
    private final String album;
    private final String year;

    TrackInfo(TrackMetadataBuilder builder, byte unused) {
        this.artist = builder.artist;
        this.album = builder.album;
        this.year = builder.year;
    }

    /** The shared "no tags" value, returned when the tags cannot be read. */
    public static TrackInfo empty() {
        return EMPTY;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getYear() {
        return year;
    }
}
