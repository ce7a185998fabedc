package com.mivorio.dev260045.app472730;

import android.os.Environment;

/**
 * App-wide settings and states read without a Context.
 */
public final class AppSettings {
    private AppSettings() {
    }

    /** True when external storage is mounted for reading and writing. */
    public static boolean isStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
