/*
 * Callback that receives the TrackInfo a TrackMetadataTask produced once the task completes.
 */
package com.mivorio.dev260045.app472730;

public interface TrackMetadataListener {
    void onMetadataLoaded(TrackInfo track);
}
