package com.mivorio.dev260045.app472730;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a Playlist: where it is (a URL, or for an asset a file name under the playlist's
 * folder), its title, description, kind and tag strings. Items are made by PlaylistExpander and
 * PlaylistStore and never change.
 */
public final class AudioItem implements Parcelable {
    private static final AudioItem EMPTY = new AudioItem("", "", "", PlaybackType.FILE, "", "", "");

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            return new AudioItem(in.readString(), in.readString(), in.readString(),
                    PlaybackType.valueOf(in.readString()), in.readString(), in.readString(), in.readString());
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };

    private final String uri;
    private final String title;
    private final String description;
    private final PlaybackType source;
    private final String artist;
    private final String album;
    private final String year;

    AudioItem(String uri, String title, String description, PlaybackType source,
              String artist, String album, String year) {
        this.uri = uri != null ? uri : "";
        this.title = title != null ? title : "";
        this.description = description != null ? description : "";
        this.source = source != null ? source : PlaybackType.FILE;
        this.artist = artist != null ? artist : "";
        this.album = album != null ? album : "";
        this.year = year != null ? year : "";
    }

    /** The shared "no item" value. */
    public static AudioItem empty() {
        return EMPTY;
    }

    /** Null-safe isSameAs: two nulls are the same, one null is not. */
    public static boolean isSame(AudioItem first, AudioItem second) {
        if (first == second) {
            return true;
        }
        return first != null && first.isSameAs(second);
    }

    /** Same location, title and kind. */
    public boolean isSameAs(AudioItem other) {
        return other != null && uri.equals(other.uri) && title.equals(other.title) && source == other.source;
    }

    public String getUri() {
        return uri;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public PlaybackType getSource() {
        return source;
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

    /** An asset is read from the APK (getAssets().openFd(folder + "/" + getUri())). */
    public boolean isAsset() {
        return source == PlaybackType.ASSET;
    }

    /** The URI is a public URL, so it is appended to the now-playing and share text. */
    public boolean isShowUri() {
        return source != PlaybackType.ASSET;
    }

    /** A remote file that the cache may download; live streams and assets are not. */
    public boolean isDownloadable() {
        return source == PlaybackType.FILE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(uri);
        out.writeString(title);
        out.writeString(description);
        out.writeString(source.name());
        out.writeString(artist);
        out.writeString(album);
        out.writeString(year);
    }
}
