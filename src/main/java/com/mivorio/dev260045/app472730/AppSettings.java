package com.mivorio.dev260045.app472730;

import android.os.Environment;

/**
 * Storage flags of the audio cache, read from the external storage state: cached files can be kept
 * while the storage can be read, and tracks downloaded only while it can be written.
 */
public final class AppSettings {
    private AppSettings() {
    }

    /** The storage is mounted writable, so a download can be stored or a file deleted. */
    public static boolean isStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Downloaded tracks stay usable: the storage is mounted, writable or read-only. */
    public static boolean isCacheEnabled() {
        final String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /** Queued tracks may be downloaded: the storage can be written. */
    public static boolean isAutoDownloadEnabled() {
        return isStorageAvailable();
    }
}
