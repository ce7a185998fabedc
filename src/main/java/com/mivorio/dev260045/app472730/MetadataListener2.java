package com.mivorio.dev260045.app472730;

/**
 * Receives the loaded tags from MetadataLoadTask. It is TrackMetadataListener under the name the
 * stations' callbacks use, so one callback serves both the asset task and TrackMetadataTask.
 */
public interface MetadataListener2 extends TrackMetadataListener {
}
