/*
 * Runs file downloads as a started service and keeps one AsyncTask per source URI in a map, so a
 * second request for a URI that is still running is ignored. onStartCommand either cancels a task
 * or starts one. Each task broadcasts its start on the main thread, copies the stream in the
 * background and then reports how it ended. It then removes itself from the map, and the service
 * stops once the map is empty. Only the main thread touches the map: onStartCommand and the task
 * callbacks run there.
 */
package com.mivorio.dev260045.app472730;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Downloads FROM_URI to the file TO_PATH, one download after the other, sending ACCEPT_HEADER as
 * the Accept header. An answer whose MIME type is in UNACCEPTABLE_MIME_TYPES is refused. Without
 * OVERWRITE, an existing file counts as downloaded. The action CANCEL stops the download of
 * FROM_URI. Reports DOWNLOADING, DOWNLOADED (with AUTOPLAY), CANCELLED and ERROR (with
 * ERROR_MESSAGE) as broadcasts to the app's own package.
 */
public class FileDownloader extends Service {
    /**
     * Keyed by FROM_URI; an entry lives from its start request until onPostExecute or onCancelled
     * calls finish.
     */
    private final HashMap<String, Download> downloads = new HashMap<>();

    @Override
    public IBinder onBind(final Intent intent) {
        // Binding is not supported, so clients drive the service only by starting it with intents.
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        final String fromUri = intent.getStringExtra("com.mivorio.dev260045.app472730.extra.FROM_URI");
        // A cancel for a URI that has no running download, or that has no URI at all, changes
        // nothing.
        if ("com.mivorio.dev260045.app472730.FileDownloader.action.CANCEL".equals(intent.getAction())) {
            final Download download = downloads.get(fromUri);
            if (download != null) {
                // Passing false lets a blocking read finish; the copy loop checks isCancelled
                // between reads, and onCancelled then runs instead of onPostExecute.
                download.cancel(false);
            }
        } else if ((fromUri != null) && !downloads.containsKey(fromUri)) {
            // A start request without FROM_URI, or for a URI already in the map, is dropped.
            final Download download = new Download(intent);
            // The task is stored before execute, so a later request for the same URI is dropped
            // while this one runs.
            downloads.put(fromUri, download);
            download.execute();
        }
        // Stops the service when nothing is running, for example after a dropped request or a
        // cancel for an unknown URI; stopSelf(startId) is ignored if a newer start request has
        // arrived.
        if (downloads.isEmpty()) {
            stopSelf(startId);
        }
        // The service is not recreated after being killed, so interrupted downloads are not
        // resumed.
        return START_NOT_STICKY;
    }

    private void broadcast(final String what, final Download download, final String errorMessage) {
        // The action is this prefix plus the state name, for example the prefix followed by
        // DOWNLOADED.
        final Intent intent = new Intent("com.mivorio.dev260045.app472730.FileDownloader.broadcast." + what);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setPackage(getPackageName());
        intent.putExtra("com.mivorio.dev260045.app472730.extra.FROM_URI", download.fromUri);
        intent.putExtra("com.mivorio.dev260045.app472730.extra.TO_PATH", download.toPath);
        intent.putExtra("com.mivorio.dev260045.app472730.extra.AUTOPLAY", download.autoPlay);
        // Only the ERROR broadcast passes a message, so only ERROR carries this extra.
        if (errorMessage != null) {
            intent.putExtra("com.mivorio.dev260045.app472730.extra.ERROR_MESSAGE", errorMessage);
        }
        sendBroadcast(intent);
    }

    private void finish(final Download download) {
        downloads.remove(download.fromUri);
        if (downloads.isEmpty()) {
            stopSelf();
        }
    }

    /**
     * Result: null when the file is complete, else the error message. A cancelled or failed
     * download leaves no file behind.
     */
    private final class Download extends AsyncTask<Void, Void, String> {
        final String fromUri;
        final String toPath;
        final String accept;
        final boolean autoPlay;
        final boolean overwrite;
        final ArrayList<String> unacceptable;

        Download(final Intent intent) {
            fromUri = intent.getStringExtra("com.mivorio.dev260045.app472730.extra.FROM_URI");
            toPath = intent.getStringExtra("com.mivorio.dev260045.app472730.extra.TO_PATH");
            accept = intent.getStringExtra("com.mivorio.dev260045.app472730.extra.ACCEPT_HEADER");
            autoPlay = intent.getBooleanExtra("com.mivorio.dev260045.app472730.extra.AUTOPLAY", false);
            overwrite = intent.getBooleanExtra("com.mivorio.dev260045.app472730.extra.OVERWRITE", false);
            final ArrayList<String> types = intent.getStringArrayListExtra("com.mivorio.dev260045.app472730.extra.UNACCEPTABLE_MIME_TYPES");
            // A missing list becomes an empty one, so no MIME type is refused.
            unacceptable = (types != null) ? types : new ArrayList<String>();
        }

        @Override
        protected void onPreExecute() {
            broadcast("DOWNLOADING", this, null);
        }

        @Override
        protected String doInBackground(final Void... params) {
            final File file = new File(toPath);
            // When OVERWRITE is off and the file already exists, nothing is fetched and DOWNLOADED
            // is still broadcast.
            if (!overwrite && file.exists()) {
                return null;
            }
            try {
                final URLConnection connection = new URL(fromUri).openConnection();
                if (accept != null) {
                    connection.setRequestProperty("Accept", accept);
                }
                // getResponseCode sends the request; a status of 400 or more ends the download
                // before any file is opened. Connections that are not HTTP skip this check.
                if ((connection instanceof HttpURLConnection) && (((HttpURLConnection) connection).getResponseCode() >= 400)) {
                    return "HTTP " + ((HttpURLConnection) connection).getResponseCode() + " for " + fromUri;
                }
                final String type = connection.getContentType();
                if (type != null) {
                    // Parameters after ';' are dropped, so "text/html; charset=utf-8" is compared
                    // as "text/html", ignoring case.
                    final String mimeType = type.split(";")[0].trim();
                    for (String refused : unacceptable) {
                        if (refused.equalsIgnoreCase(mimeType)) {
                            return "Unacceptable MIME type " + mimeType + " for " + fromUri;
                        }
                    }
                }
                final InputStream in = connection.getInputStream();
                final OutputStream out;
                try {
                    out = new FileOutputStream(file);
                } catch (IOException e) {
                    in.close();
                    throw e;
                }
                try {
                    final byte[] buffer = new byte[8192];
                    int count;
                    // Reads at most 8192 bytes at a time; cancellation is checked before each
                    // read, so a cancel takes effect after the current read.
                    while (!isCancelled() && ((count = in.read(buffer)) != -1)) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    out.close();
                    in.close();
                }
                // A cancelled copy deletes its partial file; the null result is never delivered,
                // because onCancelled runs instead.
                if (isCancelled()) {
                    file.delete();
                }
                return null;
            } catch (IOException e) {
                // Any IOException, from connecting through copying, deletes the file at TO_PATH
                // and returns the exception's text as the message.
                file.delete();
                return e.toString();
            }
        }

        @Override
        protected void onPostExecute(final String errorMessage) {
            if (errorMessage == null) {
                broadcast("DOWNLOADED", this, null);
            } else {
                broadcast("ERROR", this, errorMessage);
            }
            // Runs after either broadcast, so the same URI can be requested again.
            finish(this);
        }

        @Override
        protected void onCancelled() {
            // Called in place of onPostExecute for a cancelled task.
            broadcast("CANCELLED", this, null);
            finish(this);
        }
    }
}
