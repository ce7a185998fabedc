/*
 * Kinds of source SafeMediaPlayer records; NONE holds before any source is set and after
 * recreatePlayer.
 */
package com.mivorio.dev260045.app472730;

public enum DataSourceType {
    NONE,
    FILE_DESCRIPTOR,
    PATH_OR_URL,
    CONTENT_URI
}
