package com.mivorio.dev260045.app472730;

/**
 * The kind of an AudioItem, read from a station's track_types array: "stream" a live stream,
 * "file" a remote audio file, "asset" a file in the APK's assets (under the playlist's folder),
 * "playlist" a remote .m3u/.pls whose entries PlaylistExpander turns into stream items.
 */
public enum PlaybackType {
    STREAM("stream", true),
    FILE("file", false),
    ASSET("asset", false),
    PLAYLIST("playlist", false);

    private final String typeName;
    private final boolean live;

    PlaybackType(String typeName, boolean live) {
        this.typeName = typeName;
        this.live = live;
    }

    public final boolean isLive() {
        return live;
    }

    /**
     * Returns the type named by a track_types entry (case and surrounding blanks ignored), or null
     * for an unknown name.
     */
    public static PlaybackType fromTypeName(String typeName) {
        if (typeName != null) {
            String name = typeName.trim();
            for (PlaybackType type : values()) {
                if (type.typeName.equalsIgnoreCase(name)) {
                    return type;
                }
            }
        }
        return null;
    }
}
