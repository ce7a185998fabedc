package com.mivorio.dev260045.app472730;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the given files on a background thread and tells its callback whether all are gone.
 */
final class FileDeleteTask extends AsyncTask<String, Void, Boolean> {
    private final FileDeleteCallback callback;

    FileDeleteTask(final FileDeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(final String... paths) {
        boolean deleted = true;
        for (String path : paths) {
            final File file = new File(path);
            deleted &= (file.delete() || !file.exists());
        }
        return deleted;
    }

    @Override
    protected void onPostExecute(final Boolean deleted) {
        callback.onFileDeleted(deleted);
    }
}
