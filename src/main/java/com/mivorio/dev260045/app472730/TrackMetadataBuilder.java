/*
 * Collects the text metadata fields of one track for a TrackInfo. Each setter turns a null
 * argument into an empty string and returns the builder for chaining. build passes the builder to
 * TrackInfo's package constructor, which reads the fields as they stand at that moment.
 */
package com.mivorio.dev260045.app472730;

public final class TrackMetadataBuilder {
    /**
     * Every field starts empty, so a field that is never set also reads as an empty string, never
     * null.
     */
    String title = "";
    String artist = "";
    String album = "";
    String year = "";
    String duration = "";
    String genre = "";

    public final TrackInfo build() {
        return new TrackInfo(this, (byte) 0);
    }

    public final TrackMetadataBuilder setTitle(String title) {
        this.title = title != null ? title : "";
        return this;
    }

    public final TrackMetadataBuilder setArtist(String artist) {
        this.artist = artist != null ? artist : "";
        return this;
    }

    public final TrackMetadataBuilder setAlbum(String album) {
        this.album = album != null ? album : "";
        return this;
    }

    public final TrackMetadataBuilder setYear(String year) {
        this.year = year != null ? year : "";
        return this;
    }

    public final TrackMetadataBuilder setDuration(String duration) {
        this.duration = duration != null ? duration : "";
        return this;
    }

    public final TrackMetadataBuilder setGenre(String genre) {
        this.genre = genre != null ? genre : "";
        return this;
    }
}
