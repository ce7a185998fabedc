/*
 * Marker subtype of ContentSource that adds no methods of its own.
 */
package com.mivorio.dev260045.app472730;

public interface PlaybackSource extends ContentSource {
}
