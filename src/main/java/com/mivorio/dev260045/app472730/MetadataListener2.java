package com.mivorio.dev260045.app472730;

/**
 * Receives the loaded tags from MetadataLoadTask, which never passes null.
 */
public interface MetadataListener2 {
    void onMetadataLoaded(TrackInfo track);
}
