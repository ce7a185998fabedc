/*
 * Package-private enum naming two playback modes; its constants carry no data.
 */
package com.mivorio.dev260045.app472730;

enum PlaybackMode {
    STREAM,
    DOWNLOAD_AND_PLAY
}
